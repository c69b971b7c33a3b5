package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * An alert dialog: wraps the support library's AlertDialog.
 */
public class AppDialog
{
    private final AlertDialog dialog;

    private AppDialog(AlertDialog dialog)
    {
        this.dialog = dialog;
    }

    public void show()
    {
        dialog.show();
    }

    public boolean isShowing()
    {
        return dialog.isShowing();
    }

    public void dismiss()
    {
        dialog.dismiss();
    }

    /**
     * Sets up the dialog's title, message, view and buttons, then creates or shows it.
     */
    public static class Builder
    {
        private final AlertDialog.Builder builder;

        public Builder(Context context)
        {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(String title)
        {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(int messageId)
        {
            builder.setMessage(messageId);
            return this;
        }

        public Builder setView(View view)
        {
            builder.setView(view);
            return this;
        }

        public Builder setCancelable(boolean cancelable)
        {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener)
        {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener)
        {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setPositiveButtonRes(int textId, DialogInterface.OnClickListener listener)
        {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        public Builder setNegativeButtonRes(int textId, DialogInterface.OnClickListener listener)
        {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        public AppDialog create()
        {
            return new AppDialog(builder.create());
        }

        public AppDialog show()
        {
            AppDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
