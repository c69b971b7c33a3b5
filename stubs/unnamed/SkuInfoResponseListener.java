// Stand-in for the billing service's product details callback, which is not rebuilt here.
package unnamed;

import java.util.List;

/**
 * Receives product details; responseCode 0 means success.
 */
public interface SkuInfoResponseListener
{
    void onResponse(int responseCode, List<SkuInfo> skuDetailsList);
}
