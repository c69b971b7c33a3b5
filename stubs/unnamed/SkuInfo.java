// Stand-in for the billing service's product details, which are not rebuilt here.
package unnamed;

/**
 * One product's details.
 */
public class SkuInfo
{
    private final String sku, title, price, description, priceCurrencyCode;

    public SkuInfo(String sku, String title, String price, String description, String priceCurrencyCode)
    {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku()
    {
        return sku;
    }

    public String getTitle()
    {
        return title;
    }

    public String getPrice()
    {
        return price;
    }

    public String getDescription()
    {
        return description;
    }

    public String getPriceCurrencyCode()
    {
        return priceCurrencyCode;
    }
}
