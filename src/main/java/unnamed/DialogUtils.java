/*
 * Shows a dialog fragment through the activity's support fragment manager, tagged with the
 * dialog's simple class name.
 */
package unnamed;

import android.support.v7.app.AppCompatActivity;

import om.base.helper.templateUI.BaseDialogFragment;

/**
 * Shows dialog fragments in an activity.
 */
public class DialogUtils
{
    public static void show(AppCompatActivity activity, BaseDialogFragment dialog)
    {
        dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }
}
