/*
 * Shows the image CameraActivity left in ScanApplication. Save writes two rows, both using the
 * current image path: a page pointing at the document, and the document itself at root level. The
 * document arrives serialized in the Intent, so its id is already fixed and can serve as the
 * page's parentId before the document row exists.
 */
package document.scanner.whale.view.crop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import document.scanner.whale.R;
import document.scanner.whale.ScanApplication;
import document.scanner.whale.model.Document;

import unnamed.DocumentDatabase;

/**
 * Shows the current image; Save stores it as page 1 of the new root document from the "document"
 * extra and returns that document's id and name as "mParent" and "mName".
 */
public class CropActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        ((ImageView) findViewById(R.id.iv_crop)).setImageBitmap(ScanApplication.getCurrentBitmap());
        findViewById(R.id.btn_crop_done).setOnClickListener(v -> save());
    }

    void save()
    {
        Document doc = (Document) getIntent().getSerializableExtra("document");
        String path = ScanApplication.getCurrentImagePath();
        Document page = new Document(doc.id);
        page.pageIndex = 1;
        page.imagePath = path;
        // Whatever parent the extra carried, the saved document goes to the root and takes its
        // first page's image as its own picture.
        doc.parentId = "";
        doc.imagePath = path;
        doc.isNew = false;
        DocumentDatabase.getInstance().insert(page);
        DocumentDatabase.getInstance().insert(doc);
        setResult(RESULT_OK, new Intent().putExtra("mParent", doc.id).putExtra("mName", doc.name));
        finish();
    }
}
