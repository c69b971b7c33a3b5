/*
 * Immutable pair of texts for one share option, held in public final fields.
 */
package unnamed;

/**
 * One share option: a title and a description.
 */
public class ShareItem
{
    public final String title;
    public final String description;

    public ShareItem(String title, String description)
    {
        this.title = title;
        this.description = description;
    }
}
