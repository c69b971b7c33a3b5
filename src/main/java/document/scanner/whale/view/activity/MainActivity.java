/*
 * Hosts DocFragment, creating it on first launch and otherwise taking back the instance the
 * fragment manager restored into the container. The activity owns the menu but hands the image
 * import to the fragment. The back key first closes search, then leaves select mode, and only then
 * finishes.
 */
package document.scanner.whale.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import document.scanner.whale.R;
import document.scanner.whale.view.fragment.DocFragment;

/**
 * The launcher: the toolbar, search box and select bar that DocFragment looks up, with the fragment
 * below them.
 */
public class MainActivity extends AppCompatActivity
{
    private DocFragment docFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // On recreation the system has already re-added the fragment, so adding another here would
        // stack two in the container.
        if(savedInstanceState == null)
        {
            docFragment = new DocFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, docFragment).commit();
        }
        else
            docFragment = (DocFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The file import goes through the fragment, whose onActivityResult handles request 1008; the
     * other items are the fragment's.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.action_import)
        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            docFragment.startActivityForResult(intent, 1008);
            return true;
        }
        // Unknown items return the base result, false, which lets the fragment manager offer the
        // item to the fragment.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        MaterialSearchView searchView = (MaterialSearchView) findViewById(R.id.search_view);
        // Each back press undoes one layer: first the search box, then select mode; the activity
        // finishes only when both are closed.
        if(searchView.isSearchOpen())
            searchView.closeSearch();
        else if(docFragment.isSelectMode())
            docFragment.setSelectMode(false);
        else
            super.onBackPressed();
    }
}
