/*
 * Builds a "Move to folder" dialog around a layout view that the caller supplies and that must
 * contain list_folders. It loads the folders from DocumentDatabase, lists "New folder" first and
 * the folder names after it, and on a tap reports the choice through Listener.onFolderChosen, then
 * dismisses. The caller then calls show.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import document.scanner.whale.R;
import document.scanner.whale.model.Document;

/**
 * "Move to folder" dialog: lists "New folder" and then the root folders by name; a tap tells the
 * listener the chosen key and closes the dialog.
 */
public class MoveFolderDialog
{
    public interface Listener
    {
        void onFolderChosen(String key);
        void onMoveTo(Document toDocument);
    }

    private final AlertDialog dialog;

    public MoveFolderDialog(Context context, View view, Listener listener)
    {
        ArrayList<Document> folders = new ArrayList<>();
        DocumentDatabase.getInstance().loadByName(folders, "", true);
        ArrayList<String> names = new ArrayList<>();
        names.add("New folder");
        for(Document folder : folders)
            names.add(folder.name);

        ListView list = (ListView)view.findViewById(R.id.list_folders);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        // The dialog is created before the click listener is set, because the listener dismisses
        // it through this field.
        dialog = new AlertDialog.Builder(context).setTitle("Move to folder").setView(view)
                .setNegativeButton("Cancel", null).create();
        list.setOnItemClickListener((parent, row, position, id) ->
        {
            // Row 0 is the "New folder" entry, so row n maps to folders[n - 1]. For example,
            // tapping row 2 reports the second folder's name, and row 0 reports the key
            // new_folder.
            listener.onFolderChosen(position == 0 ? "new_folder" : folders.get(position - 1).name);
            dialog.dismiss();
        });
    }

    public void show()
    {
        dialog.show();
    }
}
