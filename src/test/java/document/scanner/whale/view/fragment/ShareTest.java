/*
 * Robolectric tests of sharing the selection. Share option 0 writes one PDF per document and
 * option 1 sends every page image; both arrive as a chooser wrapping a send intent with
 * FileProvider URIs. The last test calls PdfCreator directly and reads its output back with
 * PdfReader to check the page count, page sizes and progress calls.
 */
package document.scanner.whale.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.lowagie.text.pdf.PdfReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import document.scanner.whale.R;
import document.scanner.whale.model.Document;
import unnamed.PdfCreator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share the selection as PDF files or as images, through the FileProvider.
 */
public class ShareTest extends AppTest
{
    /**
     * Makes AsyncTasks run inline so their files exist before the chooser is checked. It then
     * picks the given position in the share list and unwraps the send intent carried by the
     * chooser.
     */
    private Intent share(int option)
    {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(R.id.btn_bar_share);
        ((ListView) latestAlert().findViewById(R.id.listView1)).performItemClick(null, option, option);
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Saves a document with two pages whose image files are named after the document, so that
     * documents never share an image file.
     */
    private static Document twoPageDocument(String parentId, String name) throws IOException
    {
        Document doc = save(parentId, name, 1, false);
        page(doc.id, 1, imageFile(name + "1.jpg", 40, 30).getPath());
        page(doc.id, 2, imageFile(name + "2.jpg", 30, 40).getPath());
        return doc;
    }

    /**
     * Reads a written PDF back from the QuickScannerPlus folder on external storage and counts its
     * pages.
     */
    private static int pageCount(String fileName) throws IOException
    {
        return new PdfReader(new File(Environment.getExternalStorageDirectory(), "QuickScannerPlus/" + fileName).getPath()).getNumberOfPages();
    }

    @Test
    public void sharePdfWritesOneFilePerDocument() throws IOException
    {
        twoPageDocument("", "Scan");
        Document folder = save("", "Tax", 2, true);
        twoPageDocument(folder.id, "A");
        twoPageDocument(folder.id, "B");
        start();
        click(R.id.btn_select);
        click(R.id.btn_bar_select_all);
        Intent send = share(0);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("application/pdf", send.getType());
        List<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Select all picks Scan and the folder Tax. The folder makes no file of its own, but each
        // of its documents does, named folder-document, giving Scan.pdf, Tax-A.pdf and Tax-B.pdf.
        assertEquals(3, files.size());
        // The URIs carry the app's FileProvider authority rather than file paths.
        assertEquals("document.scanner.whale.provider", files.get(0).getAuthority());
        assertEquals(2, pageCount("Scan.pdf"));
        assertEquals(2, pageCount("Tax-A.pdf"));
        assertEquals(2, pageCount("Tax-B.pdf"));
    }

    @Test
    public void shareImagesSendsEveryPage() throws IOException
    {
        twoPageDocument("", "Scan");
        start();
        longPress(0);
        Intent send = share(1);
        assertEquals("image/*", send.getType());
        // One document of two pages gives two image URIs.
        assertEquals(2, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void pdfCreatorMakesOnePagePerImageInOrder() throws IOException
    {
        start();
        File out = new File(activity.getCacheDir(), "out.pdf");
        List<Integer> progress = new ArrayList<>();
        PdfCreator.create(activity, Arrays.asList(imageFile("wide.jpg", 40, 30).getPath(), imageFile("tall.jpg", 30, 50).getPath()),
                out.getPath(), progress::add);
        PdfReader reader = new PdfReader(out.getPath());
        assertEquals(2, reader.getNumberOfPages());
        // Each page takes its image's size: the wide image gives a page 40 wide, and the tall one
        // a page 50 high.
        assertEquals(40, reader.getPageSize(1).getWidth(), 0.1);
        assertEquals(50, reader.getPageSize(2).getHeight(), 0.1);
        // Progress is reported once per page, counting up from 1.
        assertEquals(Arrays.asList(1, 2), progress);
    }
}
