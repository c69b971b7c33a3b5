/*
 * Callback set for the close, continue and restore actions of a screen.
 */
package unnamed;

/**
 * Receives the clicks of TemplateSecondFragment.
 */
public interface SecondTemplateListener
{
    void onCloseClick();

    void onContinueClick();

    void onRestoreClick();
}
