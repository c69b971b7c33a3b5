// Stand-in for the ad service's callback, which is not rebuilt here; no ad ever closes.
package unnamed;

/**
 * Told when an ad closes.
 */
public interface AdCallback
{
    void onAdClosed();
}
