/*
 * Shows or hides the soft keyboard for a view through the system InputMethodManager.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a text field.
 */
public class KeyboardHelper
{
    public static void show(Context context, View view)
    {
        // Focus comes first because the input method shows for the focused view.
        view.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hiding targets the window that the view belongs to, found through its window token.
     */
    public static void hide(Context context, View view)
    {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
