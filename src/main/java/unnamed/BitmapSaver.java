/*
 * Writes a bitmap as a JPEG at quality 90 into the files/images folder, under a random UUID name
 * so no save overwrites another.
 */
package unnamed;

import android.graphics.Bitmap;

import document.scanner.whale.ScanApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Saves a bitmap as a new JPEG file in the app's images folder.
 */
public class BitmapSaver
{
    /**
     * Returns the saved file's absolute path, or null (after logging) when writing fails.
     */
    public static String save(Bitmap bitmap)
    {
        // Uses ScanApplication.getInstance, so it works only after the application's onCreate has
        // run.
        File dir = new File(ScanApplication.getInstance().getFilesDir(), "images");
        dir.mkdirs();
        File file = new File(dir, UUID.randomUUID() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The path is computed before the stream closes, and a failure while closing still
            // lands in the catch and yields null.
            return file.getAbsolutePath();
        }
        catch (IOException e)
        {
            ErrorLogger.log(e);
            return null;
        }
    }
}
