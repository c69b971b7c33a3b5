/*
 * Robolectric tests of the paywalls and the premium state. The update button opens the
 * TemplateSecondFragment paywall, whose continue button starts a purchase that never completes;
 * closing it leads to the TemplateThirdFragment paywall and then to the permission request. A
 * purchase added through the billing manager's addPurchase makes the user premium.
 */
package document.scanner.whale.view.fragment;

import android.Manifest;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import document.scanner.whale.R;
import unnamed.BillingConfig;
import unnamed.DocumentDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paywalls, the billing stand-in that stays unpaid, and a purchase that a test adds.
 */
public class SubscriptionTest extends AppTest
{
    private View paywall(String tag)
    {
        // Paywalls are DialogFragments looked up by tag, so this throws NullPointerException if
        // that paywall is not showing.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    @Test
    public void paywallsStartPurchaseButUserStaysUnpaid()
    {
        start();
        click(R.id.btn_update);
        View second = paywall("TemplateSecondFragment");
        assertEquals("Try 3 Days", ((TextView) second.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("4.99$/month", ((TextView) second.findViewById(R.id.tv_price)).getText().toString());

        second.findViewById(R.id.btn_continue).performClick();
        idle();
        // The analytics event is checked through the log, because logEvent writes every event
        // under the "FirebaseAnalytics" tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("share_image"));
        assertFalse(fragment.isSubscribed());
        // The purchase flow adds nothing, so the user stays unsubscribed and the sub banner stays
        // visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sub).getVisibility());

        second.findViewById(R.id.iv_close).performClick();
        idle();
        paywall("TemplateThirdFragment").findViewById(R.id.iv_close).performClick();
        idle();
        // Closing the second paywall shows the third; closing that asks for camera and storage
        // permissions in one request, in that order.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void purchaseHidesBannerAndLiftsFolderLimit()
    {
        for(int i = 0; i < 5; i++)
            save("", "folder " + i, i, true);
        start();
        assertFalse(BillingConfig.isPremium);
        // The billing manager posts its purchase callback to the main looper, so idle() must run
        // before the subscribed state and the hidden banner can be seen.
        fragment.getBillingManager().addPurchase("document.scanner.whale.monthly_subscription");
        idle();
        assertTrue(fragment.isSubscribed());
        assertEquals(View.GONE, activity.findViewById(R.id.sub).getVisibility());
        // After the purchase the five-folder limit no longer applies: the sixth name is accepted
        // and counted.
        click(R.id.btn_create_folder);
        answerName("sixth");
        assertEquals(6, DocumentDatabase.getInstance().getFolderCount());
    }
}
