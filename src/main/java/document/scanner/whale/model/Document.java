/*
 * Holds one row of the documents table in public fields; one type stands for folders, documents
 * and pages. It is Serializable, so a whole Document can travel in an Intent extra, as
 * CropActivity reads it.
 */
package document.scanner.whale.model;

import java.io.Serializable;
import java.util.UUID;

/**
 * A folder, a document or a page. Root rows have parentId ""; a folder's children are documents and
 * a document's children are its pages, numbered from 1 by pageIndex.
 */
public class Document implements Serializable
{
    public String id;
    public String parentId;
    public String name = "";
    public String imagePath = "";
    public String content = "";
    public long createDate;
    public int pageIndex;
    public int sourceType;
    public int filterType;
    public int rotation;
    public boolean isFolder;
    /**
     * isNew, isSelected and hideCheckbox have no column, so DocumentDatabase neither saves nor
     * restores them, and rows read back get the defaults declared here.
     */
    public boolean isNew;
    public boolean isLocked;
    public boolean isSelected;
    public boolean hideCheckbox = true;

    /**
     * The id exists from construction, so children can point at a parent before it is saved.
     */
    public Document(String parentId)
    {
        this.id = UUID.randomUUID().toString();
        this.parentId = parentId;
        this.createDate = System.currentTimeMillis();
    }
}
