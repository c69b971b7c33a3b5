/*
 * Starts the system content picker for any image type from a fragment. When a result with the same
 * request code comes back, getResult copies the picked image through FileImporter.copyToFile and
 * returns its path as a PickedImage. The caller must pass its onActivityResult arguments to
 * getResult.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import document.scanner.whale.ScanApplication;

import java.io.IOException;

/**
 * Asks the system picker for an image and copies the picked image into the app's pages folder.
 */
public class GalleryPicker
{
    /**
     * getResult matches results by this code, so another request using the same number would be
     * taken for a pick.
     */
    public static final int REQUEST_CODE = 1009;

    public static void open(Fragment fragment)
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Null unless this is a successful pick of our own request, or when the copy fails.
     */
    public static PickedImage getResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return null;
        try
        {
            // The copy goes through the application context, not the fragment.
            return new PickedImage(FileImporter.copyToFile(ScanApplication.getInstance(), data.getData()));
        }
        catch (IOException e)
        {
            ErrorLogger.log(e);
            return null;
        }
    }
}
