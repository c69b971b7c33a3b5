// Stand-in for the ad service's interstitial display, which is not rebuilt here: it shows no ads.
package unnamed;

import android.app.Activity;
import android.util.Log;

/**
 * Shows nothing and logs the request.
 */
public class AdDisplayHelper
{
    public static void showAd(Activity activity, int delay, String adUnit)
    {
        Log.i("AdDisplayHelper", "No ad shown for " + adUnit);
    }

    public static String getDefaultAd()
    {
        return "default";
    }
}
