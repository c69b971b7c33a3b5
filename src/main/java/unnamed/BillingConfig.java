/*
 * Answers which product ids exist for a billing type and holds the premium flag in a static field,
 * so the flag lasts only as long as the process.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * The product the app sells and the premium flag that the billing results set.
 */
public class BillingConfig
{
    public static boolean isPremium;

    /**
     * The one monthly subscription for type "subs"; no other type has products.
     */
    public static List<String> getSkuList(String type)
    {
        if ("subs".equals(type))
            return Collections.singletonList("document.scanner.whale.monthly_subscription");
        return Collections.emptyList();
    }
}
