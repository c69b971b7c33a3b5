/*
 * An ArrayAdapter over ShareItem rows that uses the platform's one-line list layout. Each row
 * shows only the title; the description is not shown.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each share option's title in a simple list row.
 */
public class ShareItemAdapter extends ArrayAdapter<ShareItem>
{
    public ShareItemAdapter(Context context, ArrayList<ShareItem> items)
    {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The base class inflates or reuses the row, and simple_list_item_1 is a single TextView,
        // so the cast holds. The text is then replaced, because the base class would otherwise
        // show the item's toString().
        TextView row = (TextView)super.getView(position, convertView, parent);
        row.setText(getItem(position).title);
        return row;
    }
}
