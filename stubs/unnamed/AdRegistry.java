// Stand-in for the ad service's ad unit registry, which is not rebuilt here.
package unnamed;

/**
 * Gives a banner loader for an ad unit id.
 */
public class AdRegistry
{
    private static final AdRegistry instance = new AdRegistry();

    public static AdRegistry getInstance()
    {
        return instance;
    }

    public BannerLoader getBanner(String id)
    {
        return new BannerLoader(id);
    }
}
