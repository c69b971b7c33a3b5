/*
 * Immutable holder for the absolute path of an image that GalleryPicker.getResult has copied.
 */
package unnamed;

/**
 * The file path of an image picked through GalleryPicker.
 */
public class PickedImage
{
    private final String path;

    public PickedImage(String path)
    {
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }
}
