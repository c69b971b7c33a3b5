// Stand-in for the ad service's loader, which is not rebuilt here: it loads no ads.
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Loads nothing, so its callback is never called.
 */
public class AdManager
{
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance()
    {
        return instance;
    }

    public void setCallback(AdCallback callback)
    {
    }

    public void load(Context context, boolean showWhenLoaded)
    {
        Log.i("AdManager", "No ads loaded");
    }
}
