/*
 * Callback set for the close and purchase actions of a screen.
 */
package unnamed;

/**
 * Receives the clicks of TemplateThirdFragment.
 */
public interface ThirdTemplateListener
{
    void onCloseClick();

    void onPurchaseClick();
}
