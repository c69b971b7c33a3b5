/*
 * Opens the Uri through the ContentResolver and decodes the stream into a bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the image behind a file:// or content:// Uri.
 */
public class BitmapLoader
{
    public static Bitmap load(Context context, Uri uri) throws IOException
    {
        // try-with-resources closes the stream even when decoding throws; decodeStream returns
        // null for data that is not an image.
        try (InputStream in = context.getContentResolver().openInputStream(uri))
        {
            return BitmapFactory.decodeStream(in);
        }
    }
}
