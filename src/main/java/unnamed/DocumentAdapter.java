/*
 * Adapts a caller-owned List<Document> to a grid. The adapter keeps the list by reference, so
 * callers change the list and then notify the adapter. getView fills a recycled or new
 * item_document view from one Document. It draws a folder icon or a downsampled thumbnail of
 * imagePath, shows the checkbox by hideCheckbox and isSelected, and shows a row menu only when
 * menuListener is set.
 */
package unnamed;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.List;

import document.scanner.whale.R;
import document.scanner.whale.model.Document;

/**
 * Grid rows over the caller's own list: picture, name, checkbox and, when a menuListener is set, a
 * row menu.
 */
public class DocumentAdapter extends BaseAdapter
{
    /**
     * Receives the adapter position of the row whose Rename item was picked.
     */
    public interface MenuListener
    {
        void onRenameClicked(int position);
    }

    /**
     * Public and read at bind time, so set it before the rows are drawn, or notify the adapter
     * afterwards.
     */
    public MenuListener menuListener;
    private final Activity activity;
    private final List<Document> documents;

    public DocumentAdapter(Activity activity, List<Document> documents)
    {
        this.activity = activity;
        this.documents = documents;
    }

    @Override
    public int getCount()
    {
        return documents.size();
    }

    @Override
    public Object getItem(int position)
    {
        return documents.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they do not stay attached to a row when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Recycled views keep their old state, so every part below is set on each call, visibility
        // included.
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.item_document, parent, false);
        Document doc = documents.get(position);
        ((TextView) view.findViewById(R.id.tv_document_name)).setText(doc.name);

        ImageView picture = (ImageView) view.findViewById(R.id.iv_document);
        if(doc.isFolder)
            picture.setImageResource(R.drawable.ic_folder);
        else
        {
            // Thumbnails only: a quarter of the page's width and height.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 4 keeps every fourth pixel in each direction: a 2000x3000 page decodes
            // to 500x750, one sixteenth of the memory.
            options.inSampleSize = 4;
            picture.setImageBitmap(BitmapFactory.decodeFile(doc.imagePath, options));
        }

        ImageView checkbox = (ImageView) view.findViewById(R.id.iv_document_check);
        checkbox.setVisibility(doc.hideCheckbox ? View.GONE : View.VISIBLE);
        checkbox.setImageResource(doc.isSelected ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox);

        View menuButton = view.findViewById(R.id.btn_document_menu);
        menuButton.setVisibility(menuListener == null ? View.GONE : View.VISIBLE);
        // Each bind sets a new listener that captures this call's position, so a recycled view's
        // menu reports the row it now shows.
        menuButton.setOnClickListener(v ->
        {
            PopupMenu menu = new PopupMenu(activity, v);
            menu.getMenu().add("Rename");
            menu.setOnMenuItemClickListener(item ->
            {
                // Only one item is added, so any click means Rename.
                menuListener.onRenameClicked(position);
                return true;
            });
            menu.show();
        });
        return view;
    }
}
