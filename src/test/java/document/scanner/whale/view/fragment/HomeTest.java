/*
 * Robolectric tests of the home list: the empty state with its blinking camera, row order with
 * folders ahead of documents, and select mode through a long press or the select button. Also
 * covered are the sort dialog, the search box, and the database search behind it. Every test but
 * the last seeds rows with save before start; the last saves after start and works on the database
 * directly.
 */
package document.scanner.whale.view.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import document.scanner.whale.R;
import document.scanner.whale.model.Document;
import unnamed.DocumentDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The home list, its sort, search and select mode.
 */
public class HomeTest extends AppTest
{
    @Test
    public void emptyHomeShowsPictureAndBlinksCamera()
    {
        start();
        // Nothing is saved before start, so the empty state must be on: both of its views show and
        // the static blinkAnimator has been started.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivEmptyBG).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textnothing).getVisibility());
        assertTrue(DocFragment.blinkAnimator.isStarted());
    }

    @Test
    public void savedRowsShowFoldersFirstThenNewestFirst()
    {
        save("", "old doc", 3, false);
        save("", "new doc", 4, false);
        // The inner save returns the folder, whose id becomes the parent, so "inside a folder" is
        // not a root row and must not be listed.
        save(save("", "old folder", 1, true).id, "inside a folder", 5, false);
        save("", "new folder", 2, true);
        start();
        // Folders come first, and each group runs from the largest third argument down: new folder
        // 2, old folder 1, then new doc 4, old doc 3.
        assertEquals(Arrays.asList("new folder", "old folder", "new doc", "old doc"), shownNames());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textnothing).getVisibility());
        assertFalse(DocFragment.emptyVisible);
    }

    /**
     * Finds the select bar's counter by scanning its direct children for the TextView whose text
     * ends with "Selected". It gives null if there is none, which fails the equality checks.
     */
    private String selectedText()
    {
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.multi_select_bar);
        for(int i = 0; i < bar.getChildCount(); i++)
        {
            if(bar.getChildAt(i) instanceof TextView && ((TextView) bar.getChildAt(i)).getText().toString().endsWith("Selected"))
                return ((TextView) bar.getChildAt(i)).getText().toString();
        }
        return null;
    }

    @Test
    public void longPressSelectsRowThenSelectAllNoneAndBack()
    {
        save("", "a", 1, false);
        save("", "b", 2, false);
        start();
        // Row order is b, a. The long press on row 1 selects a and shows the check mark on every
        // row, including the unselected row 0.
        longPress(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.multi_select_bar).getVisibility());
        assertEquals("1 Selected", selectedText());
        assertTrue(((Document) fragment.gridView.getAdapter().getItem(1)).isSelected);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_document_check).getVisibility());

        click(R.id.btn_bar_select_all);
        assertEquals("2 Selected", selectedText());
        // Select all toggles: the first press selects both rows, and the second clears them all
        // while staying in select mode.
        click(R.id.btn_bar_select_all);
        assertEquals("0 Selected", selectedText());

        // Back leaves select mode and hides the bar (INVISIBLE) and the row checks (GONE).
        click(R.id.btn_bar_back);
        assertFalse(fragment.isSelectMode());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.multi_select_bar).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.iv_document_check).getVisibility());

        // The select button enters select mode with nothing selected, so a plain tap then selects
        // the row instead of opening it.
        click(R.id.btn_select);
        assertTrue(fragment.isSelectMode());
        tap(0);
        assertEquals("1 Selected", selectedText());
    }

    @Test
    public void sortByNameOrOldestFirstKeepsFoldersFirst()
    {
        save("", "beta", 1, false);
        save("", "Gamma", 2, false);
        save("", "Alpha", 3, false);
        save("", "Zed", 0, true);
        start();
        // Default order: the folder Zed first, then newest first by third argument: Alpha 3, Gamma
        // 2, beta 1.
        assertEquals(Arrays.asList("Zed", "Alpha", "Gamma", "beta"), shownNames());

        clickMenu(R.id.action_soft);
        latestAlert().findViewById(R.id.sort_name).performClick();
        idle();
        // The name sort ignores case, so beta falls between Alpha and Gamma; plain String order
        // would put lowercase beta after Gamma. The dialog also closes once a sort is picked.
        assertEquals(Arrays.asList("Zed", "Alpha", "beta", "Gamma"), shownNames());
        assertFalse(latestAlert().isShowing());

        clickMenu(R.id.action_soft);
        latestAlert().findViewById(R.id.sort_create_up).performClick();
        idle();
        // Oldest first by third argument gives beta 1, Gamma 2, Alpha 3, with Zed still first.
        assertEquals(Arrays.asList("Zed", "beta", "Gamma", "Alpha"), shownNames());

        // The order already chosen reloads nothing.
        save("", "Delta", 4, false);
        fragment.onSortCreateUp();
        // Delta was saved after the list loaded, so a count still at 4 shows that no reload
        // happened.
        assertEquals(4, shownNames().size());
    }

    @Test
    public void searchListsMatchesAndEmptyTextOrCloseRestores()
    {
        save("", "Tax 2024", 1, false);
        save("", "Receipt", 2, false);
        // "taxes" is a folder, so it must lead the matches.
        save("", "taxes", 3, true);
        start();
        clickMenu(R.id.action_search);
        ViewGroup searchView = (ViewGroup) activity.findViewById(R.id.search_view);
        assertEquals(View.VISIBLE, searchView.getVisibility());
        // The text field is reached by position: the first child of the box's first child.
        EditText field = (EditText) ((ViewGroup) searchView.getChildAt(0)).getChildAt(0);

        field.setText("tax");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Matching ignores case ("tax" finds "Tax 2024" and "taxes"), and the folder still comes
        // first.
        assertEquals(Arrays.asList("taxes", "Tax 2024"), shownNames());

        field.setText("");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Submitting empty text restores all three root rows instead of matching nothing.
        assertEquals(3, shownNames().size());

        field.setText("receipt");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("Receipt"), shownNames());
        ((ViewGroup) searchView.getChildAt(0)).getChildAt(1).performClick();
        // The close button, the row's second child, hides the box and restores the full list
        // without another submit.
        assertEquals(View.GONE, searchView.getVisibility());
        assertEquals(3, shownNames().size());
    }

    @Test
    public void databaseSearchSkipsPagesAndFindsDocumentsInFolders()
    {
        start();
        Document folder = save("", "Bills", 1, true);
        save(folder.id, "tax in folder", 2, false);
        Document doc = save("", "tax at root", 3, false);
        save(doc.id, "tax page", 4, false);
        List<Document> found = new ArrayList<>();
        // "TAX" matches regardless of case. It finds the root document and the one inside the
        // folder, but not "tax page", whose parent is a document; the root document comes first.
        DocumentDatabase.getInstance().search(found, "TAX", false);
        assertEquals(2, found.size());
        assertEquals("tax at root", found.get(0).name);

        // Deleting a document also deletes its pages, while the folder's count of its own child
        // stays 1.
        DocumentDatabase.getInstance().delete(doc);
        assertEquals(0, children(doc.id).size());
        assertEquals(1, DocumentDatabase.getInstance().countDocuments(folder.id));
    }
}
