/*
 * Keeps the billing updates listener it was given and an in-memory subscribed flag that other code
 * sets and reads. The flag starts false and lasts only as long as this object.
 */
package unnamed;

import android.content.Context;

/**
 * Holds the billing listener and, in memory only, whether the user is subscribed, as the billing
 * results last said.
 */
public class SubscriptionHelper
{
    private final BillingManager.BillingUpdatesListener billingListener;
    private boolean subscribed;

    public SubscriptionHelper(Context context, BillingManager.BillingUpdatesListener billingListener)
    {
        this.billingListener = billingListener;
    }

    public BillingManager.BillingUpdatesListener getBillingListener()
    {
        return billingListener;
    }

    public boolean isSubscribed()
    {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed)
    {
        this.subscribed = subscribed;
    }
}
