/*
 * Base class for the app's Robolectric scenario tests. setUp clears FileProvider's cached roots
 * and pauses the Choreographer; start builds MainActivity and finds its DocFragment in the
 * container. The UI helpers drive the screen by view clicks, menu items, grid taps and long
 * presses, each followed by idle so queued work runs before assertions. The data helpers seed
 * DocumentDatabase with documents and pages and read children back; others answer name dialogs,
 * open screens from started intents, hand their results back and write real JPEG files. The shared
 * database is closed after every test.
 */
package document.scanner.whale.view.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import document.scanner.whale.R;
import document.scanner.whale.model.Document;
import document.scanner.whale.view.activity.MainActivity;
import unnamed.DocumentDatabase;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does: MainActivity with DocFragment, taps on its views, and the other
 * screens built from the intents the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    /**
     * controller, activity and fragment are set by start and stay null until a test calls it.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected DocFragment fragment;

    @Before
    public void setUp() throws ReflectiveOperationException
    {
        // FileProvider keeps each authority's roots for good; every test has new app folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private, so access is opened through reflection before it is cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Frames wait for the clock, as on a device: the empty screen's camera button blinks forever.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void closeDatabase()
    {
        // @After runs whether the test passed or failed, so the database is always closed here.
        DocumentDatabase.getInstance().close();
    }

    protected void start()
    {
        // setup runs create, start, postCreate, resume and visible, leaving the screen ready for
        // clicks.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // DocFragment must be the fragment in R.id.container, or this cast throws.
        fragment = (DocFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        idle();
    }

    /**
     * Runs what is due and the next frames, which lay out the views and lift the barrier that a
     * layout request puts in the main queue.
     */
    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * createDate is set after the constructor, so tests fix the creation order themselves, for
     * example when checking sort by date.
     */
    protected static Document save(String parentId, String name, long createDate, boolean isFolder)
    {
        Document doc = new Document(parentId);
        doc.name = name;
        doc.createDate = createDate;
        doc.isFolder = isFolder;
        DocumentDatabase.getInstance().insert(doc);
        return doc;
    }

    /**
     * Page documents take the parent's id, an index starting at 1 and an image path, the same
     * shape FileImporter stores.
     */
    protected static Document page(String parentId, int pageIndex, String imagePath)
    {
        Document page = new Document(parentId);
        page.pageIndex = pageIndex;
        page.imagePath = imagePath;
        DocumentDatabase.getInstance().insert(page);
        return page;
    }

    protected static List<Document> children(String parentId)
    {
        List<Document> out = new ArrayList<>();
        // loadChildren fills the given list. An empty parentId lists root entries, as the tests
        // use children("").
        DocumentDatabase.getInstance().loadChildren(out, parentId);
        return out;
    }

    protected List<String> shownNames()
    {
        List<String> names = new ArrayList<>();
        // Names come straight from the grid's adapter in displayed order, so they reflect the
        // current sort and folder.
        for(int i = 0; i < fragment.gridView.getAdapter().getCount(); i++)
            names.add(((Document) fragment.gridView.getAdapter().getItem(i)).name);
        return names;
    }

    protected void click(int id)
    {
        activity.findViewById(id).performClick();
        idle();
    }

    protected void clickMenu(int id)
    {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    protected View row(int position)
    {
        // Builds a fresh row view with no recycled view, only to pass to the click listeners.
        return fragment.gridView.getAdapter().getView(position, null, fragment.gridView);
    }

    protected void tap(int position)
    {
        // performItemClick passes the position as the row id too.
        fragment.gridView.performItemClick(row(position), position, position);
        idle();
    }

    protected void longPress(int position)
    {
        // The long-click listener is called directly, not through a touch event, with the position
        // reused as the id.
        fragment.gridView.getOnItemLongClickListener().onItemLongClick(fragment.gridView, row(position), position, position);
        idle();
    }

    protected static AlertDialog latestAlert()
    {
        // The latest shown dialog must be an AlertDialog, or this cast throws.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Types the text into the name dialog that shows and presses OK.
     */
    protected static void answerName(String text)
    {
        AlertDialog dialog = latestAlert();
        ((EditText) dialog.findViewById(R.id.txt_create_folder)).setText(text);
        // The text is set before the positive button is pressed, so the dialog's handler reads the
        // typed name.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent)
    {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Hands a screen's result back to the activity that started it.
     */
    protected static void returnResult(Activity from, Activity to, Intent started)
    {
        // The result code and data are whatever the finished screen set, taken from its shadow.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    protected static void writeImage(OutputStream out, int width, int height) throws IOException
    {
        // A blank bitmap compressed as JPEG at quality 90 gives a small but valid image. The
        // stream is closed here, so each call needs a fresh stream.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * A real JPEG in the app's cache folder.
     */
    protected static File imageFile(String name, int width, int height) throws IOException
    {
        // Files go in the cache folder of the current test's application.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        writeImage(new FileOutputStream(file), width, height);
        return file;
    }
}
