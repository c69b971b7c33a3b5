/*
 * Sets up the application: onCreate records the instance and opens the DocumentDatabase singleton
 * before any screen runs. The class also passes one image between screens in static fields:
 * CameraActivity sets the bitmap and its file path, and CropActivity reads both.
 */
package document.scanner.whale;

import android.app.Application;
import android.graphics.Bitmap;

import unnamed.DocumentDatabase;

/**
 * Opens the document database and holds the image that the crop screen shows next.
 */
public class ScanApplication extends Application
{
    private static ScanApplication instance;
    /**
     * Static, so the image lives only in memory and is lost if the process is restarted.
     */
    private static Bitmap currentBitmap;
    private static String currentImagePath;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        DocumentDatabase.init(this);
    }

    public static ScanApplication getInstance()
    {
        return instance;
    }

    /**
     * Keeps a copy, since callers may recycle the bitmap they pass in.
     */
    public static void setCurrentBitmap(Bitmap bitmap)
    {
        currentBitmap = bitmap.copy(bitmap.getConfig(), false);
    }

    /**
     * Returns the stored copy itself, so every caller shares that one bitmap.
     */
    public static Bitmap getCurrentBitmap()
    {
        return currentBitmap;
    }

    public static void setCurrentImagePath(String path)
    {
        currentImagePath = path;
    }

    public static String getCurrentImagePath()
    {
        return currentImagePath;
    }
}
