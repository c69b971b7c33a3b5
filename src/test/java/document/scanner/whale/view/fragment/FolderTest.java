/*
 * Robolectric tests of folder handling on the home screen: each test seeds the document database
 * with save, starts the screen, then drives it through the create button, the name dialog, row
 * popup menus and the select bar. Results are checked in three places: the grid adapter, the
 * toasts and started intents, and the database itself. The expected name lists always put folders
 * ahead of documents, which is the order the home list keeps.
 */
package document.scanner.whale.view.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import document.scanner.whale.R;
import document.scanner.whale.model.Document;
import document.scanner.whale.view.activity.FolderActivity;
import document.scanner.whale.view.activity.GridModeActivity;
import om.base.helper.templateUI.third.TemplateThirdFragment;
import unnamed.DocumentDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Create, rename, open, delete and move folders and documents.
 */
public class FolderTest extends AppTest
{
    @Test
    public void createFolderSavesItShowsItFirstAndOpensIt()
    {
        // One plain document is saved first, so the new folder must be placed ahead of an existing
        // row, as the shown-names check expects.
        save("", "doc", 5, false);
        start();
        click(R.id.btn_create_folder);
        answerName("");
        // An empty name is refused with this toast and nothing is stored, which the folder count
        // of 0 confirms.
        assertEquals("Folder name can not be empty!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DocumentDatabase.getInstance().getFolderCount());

        click(R.id.btn_create_folder);
        answerName("Tax");
        // The new folder is listed first, ahead of the document saved before it.
        assertEquals(Arrays.asList("Tax", "doc"), shownNames());
        // Creating also opens the folder at once: the next started activity is FolderActivity,
        // with the folder's name and, as "parent", the id of grid item 0, which is the new folder.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Tax", intent.getStringExtra("name"));
        assertEquals(((Document) fragment.gridView.getAdapter().getItem(0)).id, intent.getStringExtra("parent"));
        assertEquals(1, DocumentDatabase.getInstance().getFolderCount());
    }

    @Test
    public void freeUserGetsPaywallInsteadOfSixthFolder()
    {
        // Four folders leave room for one more, so the fifth create succeeds and the count reaches
        // 5.
        for(int i = 0; i < 4; i++)
            save("", "folder " + i, i, true);
        start();
        click(R.id.btn_create_folder);
        answerName("fifth");
        assertEquals(5, DocumentDatabase.getInstance().getFolderCount());

        // With five folders and no purchase, the next create shows the TemplateThirdFragment
        // paywall instead of the name dialog, and the count stays 5.
        click(R.id.btn_create_folder);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("TemplateThirdFragment") instanceof TemplateThirdFragment);
        assertEquals(5, DocumentDatabase.getInstance().getFolderCount());
    }

    @Test
    public void renameFromRowMenuSavesNewName()
    {
        Document doc = save("", "Scan", 1, false);
        start();
        row(0).findViewById(R.id.btn_document_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Popup item 0 acts as rename; the dialog's text field must start out holding the current
        // name.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        assertEquals("Scan", ((android.widget.EditText) latestAlert().findViewById(R.id.txt_create_folder)).getText().toString());
        answerName("");
        // An empty file name has its own toast text, distinct from the one for folders.
        assertEquals("File name can not be empty!", ShadowToast.getTextOfLatestToast());

        // This time the popup is skipped: calling onRenameClicked(0) directly opens the same
        // dialog for row 0.
        fragment.onRenameClicked(0);
        answerName("Receipts");
        assertEquals(Arrays.asList("Receipts"), shownNames());
        // children("") reads the root rows, so the new name is checked in storage as well as in
        // the grid.
        assertEquals("Receipts", children("").get(0).name);
    }

    @Test
    public void tapOpensFolderOrDocumentAndLockedOnlyToasts()
    {
        Document folder = save("", "Tax", 1, true);
        save(folder.id, "in folder", 2, false);
        Document doc = save("", "Scan", 3, false);
        // Pages are saved in reverse, so the test expects the page grid ordered by the second
        // argument, not by insertion.
        page(doc.id, 2, "/two.jpg");
        page(doc.id, 1, "/one.jpg");
        Document locked = save("", "Secret", 0, false);
        // The locked flag is written through update on the saved row before start, so the screen
        // must pick it up from the database.
        locked.isLocked = true;
        DocumentDatabase.getInstance().update(locked);
        start();

        // Root order is Tax, Scan, Secret: the folder first, then documents by descending third
        // argument (3, then 0). "in folder" belongs to Tax and is not a root row.
        tap(0);
        // The started intent is opened as a real FolderActivity to check that the folder screen
        // lists the folder's own child.
        FolderActivity folderScreen = open(FolderActivity.class, shadowOf(activity).getNextStartedActivity());
        GridView folderGrid = (GridView) folderScreen.findViewById(R.id.grid_documents);
        assertEquals("in folder", ((Document) folderGrid.getAdapter().getItem(0)).name);

        tap(1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(doc.id, started.getStringExtra("parent"));
        GridModeActivity grid = open(GridModeActivity.class, started);
        GridView pages = (GridView) grid.findViewById(R.id.grid_documents);
        assertEquals("/one.jpg", ((Document) pages.getAdapter().getItem(0)).imagePath);
        assertEquals("/two.jpg", ((Document) pages.getAdapter().getItem(1)).imagePath);
        // "Later" is saved while the page screen is open, so it only appears if returning from
        // that screen reloads the list. With 6 it lands at index 1, after the folder and ahead of
        // Scan.
        save("", "Later", 6, false);
        returnResult(grid, activity, started);
        assertEquals("Later", shownNames().get(1));

        // After the reload the order is Tax, Later, Scan, Secret, so index 3 is the locked row.
        // Tapping it only toasts and starts nothing.
        tap(3);
        assertEquals("Locked file", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deleteRemovesSelectedFolderWithItsDocuments()
    {
        Document folder = save("", "Tax", 1, true);
        Document inFolder = save(folder.id, "in folder", 2, false);
        save("", "selected", 3, false);
        save("", "kept", 4, false);
        start();
        // Root order is Tax, kept (4), selected (3). The long press selects the folder and enters
        // select mode, and tap(2) then adds "selected".
        longPress(0);
        tap(2);
        click(R.id.btn_bar_delete);
        // The confirm dialog's positive button runs the delete.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("kept"), shownNames());
        // Deleting the folder removes its child too: the folder has no children, the folder count
        // is 0 and a name search no longer finds "in folder".
        assertEquals(0, children(folder.id).size());
        assertEquals(0, DocumentDatabase.getInstance().getFolderCount());
        List<Document> found = new ArrayList<>();
        DocumentDatabase.getInstance().findDocuments(found, inFolder.name);
        assertEquals(0, found.size());
    }

    @Test
    public void moveSelectedToExistingOrNewFolder()
    {
        Document tax = save("", "Tax", 1, true);
        save("", "a", 2, false);
        save("", "b", 3, false);
        save("", "c", 4, false);
        start();
        // Root order is Tax, c, b, a, so the long press selects c and the tap adds b.
        longPress(1);
        tap(2);
        // In the folder list, position 1 is the existing Tax. Position 0 starts a new folder, as
        // the second half shows by then asking for a name.
        click(R.id.btn_bar_to_folder);
        ((ListView) latestAlert().findViewById(R.id.list_folders)).performItemClick(null, 1, 1);
        idle();
        // Tax receives c then b, in their grid order, and the root keeps only Tax and a.
        assertEquals(Arrays.asList("c", "b"), names(children(tax.id)));
        assertEquals(Arrays.asList("Tax", "a"), shownNames());

        // Roots are now Tax, a, so index 1 is a. Choosing position 0 and answering "Work" makes a
        // new folder that receives it.
        longPress(1);
        click(R.id.btn_bar_to_folder);
        ((ListView) latestAlert().findViewById(R.id.list_folders)).performItemClick(null, 0, 0);
        idle();
        answerName("Work");
        List<Document> work = new ArrayList<>();
        // The new folder is found by a name search, and its id is then used to read its children.
        DocumentDatabase.getInstance().findDocuments(work, "Work");
        assertEquals(Arrays.asList("a"), names(children(work.get(0).id)));
    }

    /**
     * Maps documents to their names in list order, so the assertions compare order as well as
     * contents.
     */
    private static List<String> names(List<Document> documents)
    {
        List<String> names = new ArrayList<>();
        for(Document doc : documents)
            names.add(doc.name);
        return names;
    }
}
