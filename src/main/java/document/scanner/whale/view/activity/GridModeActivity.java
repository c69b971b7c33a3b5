/*
 * Reuses FolderActivity's grid to show a document's pages, which loadChildren orders by pageIndex;
 * taps on a page open nothing.
 */
package document.scanner.whale.view.activity;

import android.os.Bundle;

import document.scanner.whale.model.Document;

/**
 * The pages of the document given by the extras "parent" (its id) and "name", in page order. It
 * returns RESULT_OK, so the screen that opened it reloads.
 */
public class GridModeActivity extends FolderActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set in onCreate, so even an immediate back press returns RESULT_OK.
        setResult(RESULT_OK);
    }

    @Override
    protected void onDocumentClicked(Document page)
    {
    }
}
