/*
 * Wraps a "Sort by" dialog around a supplied view. It first checks the radio button for the
 * current sort type; a later change calls the matching listener method and dismisses the dialog.
 * The caller then calls show.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioGroup;

import document.scanner.whale.R;
import document.scanner.whale.common.Constant;

/**
 * "Sort by" dialog over the sort_listview radio buttons: checking an order tells the listener and
 * closes the dialog.
 */
public class SortDialog
{
    public interface Listener
    {
        void onSortCreateUp();
        void onSortCreateDown();
        void onSortNameAZ();
    }

    private final AlertDialog dialog;

    public SortDialog(Context context, View view, Listener listener, Constant.SORT_TYPE current)
    {
        RadioGroup group = (RadioGroup)view.findViewById(R.id.rg_sort);
        // The initial check happens before the change listener is attached, so it triggers no
        // callback. Any type other than CREATE_UP or CREATE_DOWN selects the name button.
        if(current == Constant.SORT_TYPE.CREATE_UP)
            group.check(R.id.sort_create_up);
        else if(current == Constant.SORT_TYPE.CREATE_DOWN)
            group.check(R.id.sort_create_down);
        else
            group.check(R.id.sort_name);

        dialog = new AlertDialog.Builder(context).setTitle("Sort by").setView(view).create();
        group.setOnCheckedChangeListener((radioGroup, checkedId) ->
        {
            // Any checked id other than the two create-date buttons counts as name A-Z.
            if(checkedId == R.id.sort_create_up)
                listener.onSortCreateUp();
            else if(checkedId == R.id.sort_create_down)
                listener.onSortCreateDown();
            else
                listener.onSortNameAZ();
            dialog.dismiss();
        });
    }

    public void show()
    {
        dialog.show();
    }
}
