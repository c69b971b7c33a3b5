/*
 * Runs the device camera app once per page, storing each photo as a new JPEG under the app's pages
 * folder and showing the count on screen. Each capture writes to pendingPath: a successful result
 * adds that path to pages, and a failed one deletes the file. Done hands the pages back: a single
 * page through ScanApplication's current image and path, several as JSON in the result. Both
 * fields survive recreation through the saved state.
 */
package document.scanner.whale.view.camera;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.gson.Gson;

import document.scanner.whale.R;
import document.scanner.whale.ScanApplication;
import document.scanner.whale.model.Document;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Takes pages through the device's camera app. One page becomes the current image; several are
 * returned with flags 1 as a JSON list of page Documents under "DocumentArray". Result 5: nothing taken.
 */
public class CameraActivity extends AppCompatActivity
{
    private static final int CAPTURE_REQ_CODE = 1;
    /**
     * Absolute paths of the captured pages in capture order; on recreation the whole list is
     * replaced by the saved one.
     */
    private ArrayList<String> pages = new ArrayList<>();
    /**
     * Path the camera app is writing to now. It is saved with the state because the result may
     * arrive at a new instance of this screen.
     */
    private String pendingPath;
    private TextView countText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        countText = (TextView) findViewById(R.id.tv_page_count);
        findViewById(R.id.btn_add_page).setOnClickListener(v -> capture());
        findViewById(R.id.btn_done).setOnClickListener(v -> done());
        // Only a fresh start opens the camera at once; a recreated screen is already waiting for,
        // or past, the capture it started.
        if(savedInstanceState == null)
            capture();
        else
        {
            pages = savedInstanceState.getStringArrayList("pages");
            pendingPath = savedInstanceState.getString("pendingPath");
        }
        countText.setText(pages.size() + " pages");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("pages", pages);
        outState.putString("pendingPath", pendingPath);
    }

    void capture()
    {
        File dir = new File(getFilesDir(), "pages");
        dir.mkdirs();
        // A random name for each capture, so a retake never overwrites an earlier page.
        File file = new File(dir, UUID.randomUUID() + ".jpg");
        pendingPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes through a content Uri from FileProvider; getUriForFile throws when
        // the authority names no declared provider.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "document.scanner.whale.provider", file));
        // These grants let the camera app write to the private file behind the Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, CAPTURE_REQ_CODE);
    }

    /**
     * A cancelled or empty capture ends the screen with result 5 only when no page was taken yet.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode != CAPTURE_REQ_CODE)
            return;
        File file = new File(pendingPath);
        // A missing file also has length 0, so an OK result that wrote nothing counts as a cancel.
        if(resultCode == RESULT_OK && file.length() > 0)
        {
            pages.add(pendingPath);
            countText.setText(pages.size() + " pages");
        }
        else
        {
            // Example: with two pages taken, a cancelled third capture deletes its file and leaves
            // the screen open showing 2 pages; with none taken, the screen ends with result 5.
            file.delete();
            if(pages.isEmpty())
            {
                setResult(5);
                finish();
            }
        }
    }

    void done()
    {
        // Zero pages also takes the else branch and returns an empty JSON list.
        if(pages.size() == 1)
        {
            ScanApplication.setCurrentImagePath(pages.get(0));
            ScanApplication.setCurrentBitmap(BitmapFactory.decodeFile(pages.get(0)));
            // DocFragment reads the flags of the result, so it carries an Intent without them.
            setResult(RESULT_OK, new Intent());
        }
        else
        {
            List<Document> documents = new ArrayList<>();
            for(String path : pages)
            {
                // Pages are built with parentId "" and pageIndex 0; only imagePath is set from the
                // capture.
                Document page = new Document("");
                page.imagePath = path;
                documents.add(page);
            }
            // The JSON holds every public field of each Document, including its newly made id and
            // createDate.
            setResult(RESULT_OK, new Intent().setFlags(1).putExtra("DocumentArray", new Gson().toJson(documents)));
        }
        finish();
    }
}
