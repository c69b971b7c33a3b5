/*
 * Reports whether the running Android version is API level 12 or newer.
 */
package unnamed;

import android.os.Build;

/**
 * API level checks.
 */
public class SdkCheck
{
    /**
     * View.animate() exists from API 12 on.
     */
    public static boolean canAnimateViews()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
}
