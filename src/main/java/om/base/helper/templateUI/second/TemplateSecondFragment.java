/*
 * Builds the first paywall dialog from the values given to newInstance, which stores eight texts,
 * four icons and eight colours by position; onCreateView reads them back by the same positions.
 * Clicks go to a SecondTemplateListener set after construction. Only the close icon also dismisses
 * the dialog, so continue and restore leave closing to the listener.
 */
package om.base.helper.templateUI.second;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import document.scanner.whale.R;
import om.base.helper.templateUI.BaseDialogFragment;
import unnamed.SecondTemplateListener;

/**
 * First paywall: title, price, three features with icons, a continue button, a restore link and
 * an info text, each in its own colour on a coloured background.
 */
public class TemplateSecondFragment extends BaseDialogFragment
{
    private SecondTemplateListener listener;

    /**
     * Array order is the index contract with onCreateView: texts run from 0 (title) to 7 (info);
     * icon 0 is close and icons 1 to 3 are the features; colours run from 0 (background) to 7
     * (info).
     */
    public static TemplateSecondFragment newInstance(String title, String price, String feature1, String feature2,
            String feature3, String continueText, String restoreText, String info, int closeIcon, int featureIcon1,
            int featureIcon2, int featureIcon3, int backgroundColor, int titleColor, int priceColor, int featureColor,
            int continueTextColor, int continueBackgroundColor, int restoreColor, int infoColor)
    {
        return withArguments(new TemplateSecondFragment(),
                new String[] { title, price, feature1, feature2, feature3, continueText, restoreText, info },
                new int[] { closeIcon, featureIcon1, featureIcon2, featureIcon3 },
                new int[] { backgroundColor, titleColor, priceColor, featureColor, continueTextColor,
                        continueBackgroundColor, restoreColor, infoColor });
    }

    public void setListener(SecondTemplateListener listener)
    {
        this.listener = listener;
    }

    /**
     * A dialog restored by the system has no listener; its buttons then only close it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_template_second, container, false);
        root.setBackgroundColor(color(0));
        bindText(root, R.id.tv_title, 0, 1);
        bindText(root, R.id.tv_price, 1, 2);
        // The features share colour 3; text 2 pairs with icon 1 because icon 0 is the close
        // button.
        bindRow(root, R.id.tv_feature1, 2, 3, 1);
        bindRow(root, R.id.tv_feature2, 3, 3, 2);
        bindRow(root, R.id.tv_feature3, 4, 3, 3);
        bindText(root, R.id.tv_info, 7, 7);
        bindImage(root, R.id.iv_close, 0).setOnClickListener(v -> {
            // Dismissed before the listener runs, so the dialog is already closing when
            // onCloseClick is called.
            dismiss();
            if (listener != null) listener.onCloseClick();
        });
        // The button's text uses colour 4, and its background uses the separate entry 5.
        TextView continueButton = bindText(root, R.id.btn_continue, 5, 4);
        continueButton.setBackgroundColor(color(5));
        // Continue does not dismiss, so whether the dialog stays is up to the listener.
        continueButton.setOnClickListener(v -> {
            if (listener != null) listener.onContinueClick();
        });
        bindText(root, R.id.tv_restore, 6, 6).setOnClickListener(v -> {
            if (listener != null) listener.onRestoreClick();
        });
        return root;
    }
}
