/*
 * Copies the content behind a Uri into a new file in the app's private pages folder, then stores
 * two DocumentDatabase records that both point at that file: a root document and its single page.
 * importPreHoneycomb and importPreKitKat both hand straight to importFromUri. When the copy
 * throws, the error is logged and nothing is stored.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import document.scanner.whale.model.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Imports the image behind a Uri as a new root document with one page.
 */
public class FileImporter
{
    public static void importPreHoneycomb(Context context, Uri uri)
    {
        importFromUri(context, uri);
    }

    public static void importPreKitKat(Context context, Uri uri)
    {
        importFromUri(context, uri);
    }

    public static void importFromUri(Context context, Uri uri)
    {
        try
        {
            String path = copyToFile(context, uri);
            // An empty parent id makes this a root document, and the page below takes the new
            // document's id as its parent.
            Document doc = new Document("");
            doc.name = "PDF File " + StringHelper.formatDate(doc.createDate);
            doc.imagePath = path;
            Document page = new Document(doc.id);
            // Page numbers start at 1, so the imported image becomes the first page.
            page.pageIndex = 1;
            page.imagePath = path;
            DocumentDatabase.getInstance().insert(page);
            DocumentDatabase.getInstance().insert(doc);
        }
        catch (IOException e)
        {
            ErrorLogger.log(e);
        }
    }

    /**
     * Copies the content behind the Uri into a new file in getFilesDir()/pages and returns its path.
     */
    public static String copyToFile(Context context, Uri uri) throws IOException
    {
        File dir = new File(context.getFilesDir(), "pages");
        dir.mkdirs();
        // A random UUID name keeps repeated imports from overwriting each other. The .jpg suffix
        // is given whatever the content's real type.
        File file = new File(dir, UUID.randomUUID() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file))
        {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream, and each pass writes only the count of
            // bytes actually read, so a short final read writes no stale buffer bytes.
            while((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
        }
        return file.getAbsolutePath();
    }
}
