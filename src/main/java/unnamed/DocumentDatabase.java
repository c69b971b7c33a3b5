/*
 * Keeps folders, documents and pages in one SQLite table, where parentId links each row to its
 * container and "" marks the root. init, called from ScanApplication, makes the static instance
 * that getInstance returns, so init must run before any caller. Each load method appends matching
 * rows to the caller's list through the shared query helper, which maps columns onto a new
 * Document; insert and update write fields through toValues.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import document.scanner.whale.model.Document;

/**
 * The SQLite store of folders, documents and pages, all in one table linked by parentId.
 */
public class DocumentDatabase extends SQLiteOpenHelper
{
    private static final String TABLE = "documents";
    /**
     * Rows shown in lists: root rows and the documents inside folders, never pages.
     */
    private static final String NOT_PAGE = "(parentId = '' OR parentId IN (SELECT id FROM documents WHERE isFolder = 1))";
    private static DocumentDatabase instance;

    private DocumentDatabase(Context context)
    {
        super(context, "documents.db", null, 1);
    }

    public static void init(Context context)
    {
        instance = new DocumentDatabase(context);
    }

    public static DocumentDatabase getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Booleans are stored as INTEGER 0 or 1. The marked column has no Document field and
        // toValues never writes it, so an insert leaves it at its default 0 and an update keeps
        // its current value.
        db.execSQL("CREATE TABLE documents (id TEXT PRIMARY KEY, parentId TEXT NOT NULL, name TEXT, imagePath TEXT,"
                + " content TEXT, createDate INTEGER, pageIndex INTEGER, sourceType INTEGER, filterType INTEGER,"
                + " rotation INTEGER, isFolder INTEGER, isLocked INTEGER, marked INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public void loadByCreateDateAsc(List<Document> out, String parentId, boolean folders)
    {
        // folders picks one kind under one parent: "1" lists only folders, "0" only non-folders.
        query(out, "parentId = ? AND isFolder = ?", "createDate ASC", parentId, folders ? "1" : "0");
    }

    public void loadByCreateDateDesc(List<Document> out, String parentId, boolean folders)
    {
        query(out, "parentId = ? AND isFolder = ?", "createDate DESC", parentId, folders ? "1" : "0");
    }

    public void loadByName(List<Document> out, String parentId, boolean folders)
    {
        // NOCASE folds only ASCII letters, so "apple" sorts before "Banana".
        query(out, "parentId = ? AND isFolder = ?", "name COLLATE NOCASE ASC", parentId, folders ? "1" : "0");
    }

    /**
     * Documents the user has marked, wherever they are.
     */
    public void loadMarked(List<Document> out)
    {
        // No arguments are bound; an empty varargs array suits a selection with no placeholders.
        query(out, "marked = 1 AND isFolder = 0 AND " + NOT_PAGE, "createDate DESC");
    }

    /**
     * A folder's documents, newest first, or a document's pages in page order.
     */
    public void loadChildren(List<Document> out, String parentId)
    {
        // Rows that keep the default pageIndex 0 tie on it, so createDate DESC orders them; pages
        // numbered 1, 2, 3 sort by number first.
        query(out, "parentId = ?", "pageIndex ASC, createDate DESC", parentId);
    }

    /**
     * Folders and documents, not pages, whose name holds the text; folders first.
     */
    public void search(List<Document> out, String text, boolean markedOnly)
    {
        // The text is bound as a parameter and joined to the wildcards inside SQL, so quotes in it
        // cannot break the statement; SQLite LIKE ignores ASCII case, so "rec" finds "Receipt".
        query(out, "name LIKE '%' || ? || '%' AND " + NOT_PAGE + (markedOnly ? " AND marked = 1" : ""),
                "isFolder DESC, createDate DESC", text);
    }

    /**
     * Rows named key.
     */
    public void findDocuments(List<Document> out, String key)
    {
        // An exact match under SQLite's default binary comparison, so case matters.
        query(out, "name = ?", "createDate ASC", key);
    }

    public int getFolderCount()
    {
        // Counts folders at every level, not just at the root.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "isFolder = 1");
    }

    public int countDocuments(String parentId)
    {
        // Under a document, this counts its pages.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "parentId = ? AND isFolder = 0",
                new String[] { parentId });
    }

    public void insert(Document document)
    {
        getWritableDatabase().insert(TABLE, null, toValues(document));
    }

    public void update(Document document)
    {
        // Rows are matched by id, so a Document with no stored row changes nothing.
        getWritableDatabase().update(TABLE, toValues(document), "id = ?", new String[] { document.id });
    }

    /**
     * Removes the row and its direct children (a document's pages).
     */
    public void delete(Document document)
    {
        // Only one level down is matched: for a folder, this removes its documents but not their
        // pages.
        getWritableDatabase().delete(TABLE, "id = ? OR parentId = ?", new String[] { document.id, document.id });
    }

    private void query(List<Document> out, String selection, String orderBy, String... args)
    {
        // A null column list selects every column, so each getColumnIndexOrThrow below finds its
        // name.
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null, orderBy);
        while(cursor.moveToNext())
        {
            // The constructor's random id and current time are overwritten with the stored values
            // right after.
            Document doc = new Document(cursor.getString(cursor.getColumnIndexOrThrow("parentId")));
            doc.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
            doc.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            doc.imagePath = cursor.getString(cursor.getColumnIndexOrThrow("imagePath"));
            doc.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
            doc.createDate = cursor.getLong(cursor.getColumnIndexOrThrow("createDate"));
            doc.pageIndex = cursor.getInt(cursor.getColumnIndexOrThrow("pageIndex"));
            doc.sourceType = cursor.getInt(cursor.getColumnIndexOrThrow("sourceType"));
            doc.filterType = cursor.getInt(cursor.getColumnIndexOrThrow("filterType"));
            doc.rotation = cursor.getInt(cursor.getColumnIndexOrThrow("rotation"));
            // Fields with no column (isNew, isSelected, hideCheckbox) keep the constructor
            // defaults false, false and true.
            doc.isFolder = cursor.getInt(cursor.getColumnIndexOrThrow("isFolder")) == 1;
            doc.isLocked = cursor.getInt(cursor.getColumnIndexOrThrow("isLocked")) == 1;
            out.add(doc);
        }
        cursor.close();
    }

    private ContentValues toValues(Document document)
    {
        ContentValues values = new ContentValues();
        values.put("id", document.id);
        values.put("parentId", document.parentId);
        values.put("name", document.name);
        values.put("imagePath", document.imagePath);
        values.put("content", document.content);
        values.put("createDate", document.createDate);
        values.put("pageIndex", document.pageIndex);
        values.put("sourceType", document.sourceType);
        values.put("filterType", document.filterType);
        values.put("rotation", document.rotation);
        // The boolean is stored by SQLite as 1 or 0, which query compares with 1.
        values.put("isFolder", document.isFolder);
        values.put("isLocked", document.isLocked);
        return values;
    }
}
