/*
 * Lists the children of one parent row in a grid and opens the tapped one in GridModeActivity,
 * passing its id and name under the same extras this screen was started with. The list is filled
 * once in onCreate and handed to DocumentAdapter, which draws from that same list object.
 */
package document.scanner.whale.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import document.scanner.whale.R;
import document.scanner.whale.model.Document;
import unnamed.DocumentAdapter;
import unnamed.DocumentDatabase;

/**
 * The documents of the folder given by the extras "parent" (its id) and "name"; a tap opens one in
 * grid mode.
 */
public class FolderActivity extends AppCompatActivity
{
    protected final List<Document> documents = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        // loadChildren appends to the list before the adapter is made, so the first layout shows
        // the rows; nothing reloads them while the screen stays open.
        DocumentDatabase.getInstance().loadChildren(documents, getIntent().getStringExtra("parent"));
        GridView gridView = (GridView) findViewById(R.id.grid_documents);
        gridView.setAdapter(new DocumentAdapter(this, documents));
        // The position indexes the same list the adapter draws from, so the tapped row and the
        // Document match.
        gridView.setOnItemClickListener((parent, view, position, id) -> onDocumentClicked(documents.get(position)));
    }

    /**
     * Protected so a subclass can change what a tap does; GridModeActivity makes it do nothing.
     */
    protected void onDocumentClicked(Document doc)
    {
        Intent intent = new Intent(this, GridModeActivity.class);
        intent.putExtra("parent", doc.id);
        intent.putExtra("name", doc.name);
        startActivity(intent);
    }
}
