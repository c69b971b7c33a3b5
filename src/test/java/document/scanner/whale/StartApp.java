/*
 * A runnable entry point that runs its one Robolectric test through JUnit. The test builds
 * MainActivity through its full startup lifecycle, lets the main looper run 50 ms of clock, then
 * prints the toolbar title, each grid entry marked as folder or document, and the text of
 * whichever empty-state views are visible. main prints failure traces to stderr.
 */
package document.scanner.whale;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import document.scanner.whale.model.Document;
import document.scanner.whale.view.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric stands in for the device, builds the launcher activity with the real
 * ScanApplication and prints what the home screen shows. Exits non-zero when it cannot start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    public static void main(String[] args)
    {
        Result result = JUnitCore.runClasses(StartApp.class);
        for(Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        // Exits 0 only when exactly one test ran and passed, so a run in which no test executed
        // also fails.
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    @Test
    public void showHomeScreen()
    {
        // Frames wait for the clock, as on a device: the empty screen's camera button blinks forever.
        ShadowChoreographer.setPaused(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Moving the clock 50 ms runs posted work and the next frames, so the views are laid out
        // before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        GridView grid = (GridView) activity.findViewById(R.id.document_list);
        // Reads the entries from the grid's adapter, in the order the grid shows them.
        System.out.println("Rows: " + grid.getAdapter().getCount());
        for(int i = 0; i < grid.getAdapter().getCount(); i++)
        {
            Document doc = (Document) grid.getAdapter().getItem(i);
            System.out.println("  " + (doc.isFolder ? "[folder] " : "[document] ") + doc.name);
        }
        // Each of these three views is printed only when visible, so the output shows which
        // empty-state parts the home screen displays.
        for(int id : new int[] { R.id.textnothing, R.id.taphere, R.id.btn_update })
        {
            TextView text = (TextView) activity.findViewById(id);
            if(text.getVisibility() == View.VISIBLE)
                System.out.println("Shows: " + text.getText());
        }
    }
}
