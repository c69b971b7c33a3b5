package unnamed;

import android.support.v7.app.AppCompatDelegate;

/**
 * Switches AppCompat's vector drawable support for resources.
 */
public class CompatDelegate
{
    public static void setCompatVectorFromResourcesEnabled(boolean enabled)
    {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(enabled);
    }
}
