// Stand-in for the Google Play billing service, which is not rebuilt here: it has no product
// details and takes no payment, so the user stays unpaid unless a test adds a purchase.
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers on the main thread, after the call that asked has returned, as the real service does.
 */
public class BillingManager
{
    private static final String TAG = "BillingManager";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BillingUpdatesListener listener;
    private final List<PurchaseInfo> purchases = new ArrayList<>();

    public interface BillingUpdatesListener
    {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<PurchaseInfo> purchases);
    }

    public BillingManager(Activity activity, BillingUpdatesListener listener, String base64PublicKey)
    {
        this.listener = listener;
        handler.post(listener::onBillingClientSetupFinished);
        postPurchases();
    }

    public void querySkuDetails(String type, List<String> skus, SkuInfoResponseListener responseListener)
    {
        handler.post(() -> responseListener.onResponse(0, new ArrayList<>()));
    }

    public void initiatePurchaseFlow(String sku, String type)
    {
        Log.i(TAG, "No payment in the stand-in: purchase of " + sku);
        postPurchases();
    }

    public void initiateUpgradeFlow(String sku, List<String> oldSkus, String type)
    {
        Log.i(TAG, "No payment in the stand-in: upgrade from " + oldSkus + " to " + sku);
        postPurchases();
    }

    /**
     * Only tests call this, to play a completed purchase; nothing in the app does.
     */
    public void addPurchase(String sku)
    {
        purchases.add(new PurchaseInfo(sku));
        postPurchases();
    }

    private void postPurchases()
    {
        List<PurchaseInfo> copy = new ArrayList<>(purchases);
        handler.post(() -> listener.onPurchasesUpdated(copy));
    }
}
