/*
 * Writes the images at the given paths into one PDF at outPath with the com.lowagie PDF library.
 * For each image it sets the page size, opens the first page or starts the next one, draws the
 * image at the origin and tells the listener how many pages are done. The library's
 * DocumentException is rethrown as an IOException, so callers handle a single exception type.
 */
package unnamed;

import android.content.Context;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Writes a PDF with one page per image, in order, each page exactly the size of its image.
 */
public class PdfCreator
{
    public interface ProgressListener
    {
        void onProgress(int pagesDone);
    }

    public static void create(Context context, List<String> imagePaths, String outPath, ProgressListener listener) throws IOException
    {
        Document document = new Document();
        // With zero margins and a page the size of the image, the image fills its page edge to
        // edge.
        document.setMargins(0, 0, 0, 0);
        // try-with-resources closes the output file even when reading an image fails partway.
        try (FileOutputStream out = new FileOutputStream(outPath))
        {
            PdfWriter.getInstance(document, out);
            for(int i = 0; i < imagePaths.size(); i ++)
            {
                Image image = Image.getInstance(imagePaths.get(i));
                // A new page size applies from the next page that opens.
                document.setPageSize(new Rectangle(image.getWidth(), image.getHeight()));
                // The document opens only after the first size is set, so page one takes the first
                // image's size. Each later page starts with newPage after its own size is set.
                if(i == 0)
                    document.open();
                else
                    document.newPage();
                image.setAbsolutePosition(0, 0);
                document.add(image);
                // Counts pages from 1, so the last call reports imagePaths.size(); for three
                // images the listener gets 1, 2 and 3.
                listener.onProgress(i + 1);
            }
            document.close();
        }
        catch (DocumentException e)
        {
            throw new IOException(e);
        }
    }
}
