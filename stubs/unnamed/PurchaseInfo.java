// Stand-in for the billing service's purchase record, which is not rebuilt here.
package unnamed;

/**
 * One current purchase.
 */
public class PurchaseInfo
{
    private final String sku;

    public PurchaseInfo(String sku)
    {
        this.sku = sku;
    }

    public String getSku()
    {
        return sku;
    }
}
