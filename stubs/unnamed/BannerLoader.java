// Stand-in for the ad service's banner, which is not rebuilt here: it shows no banner.
package unnamed;

import android.util.Log;

/**
 * Shows nothing and logs the request.
 */
public class BannerLoader
{
    private final String id;

    public BannerLoader(String id)
    {
        this.id = id;
    }

    public void load()
    {
        Log.i("BannerLoader", "No banner shown for " + id);
    }
}
