/*
 * Builds the second, scrolling paywall from fourteen texts, eight drawable ids and eight colours
 * that newInstance packs by position for onCreateView to read back. One loop binds the three
 * feature, description and item rows by offsets from fixed base indexes. The close icon dismisses
 * and then calls ThirdTemplateListener; the purchase button only calls onPurchaseClick and leaves
 * dismissal to the listener.
 */
package om.base.helper.templateUI.third;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import document.scanner.whale.R;
import om.base.helper.templateUI.BaseDialogFragment;
import unnamed.ThirdTemplateListener;

/**
 * Second paywall, scrolling: a top picture, title, price, three features with icons and
 * descriptions, three items with icons, a purchase button, a restore text and an info text.
 */
public class TemplateThirdFragment extends BaseDialogFragment
{
    private ThirdTemplateListener listener;

    /**
     * Colours: background, button text, button background, title, price, features, descriptions,
     * and items with the restore and info texts.
     */
    public static TemplateThirdFragment newInstance(String title, String price, String feature1, String feature2,
            String feature3, String description1, String description2, String description3, String item1,
            String item2, String item3, String buttonText, String restoreText, String info, int topPicture,
            int closeIcon, int icon1, int icon2, int icon3, int icon4, int icon5, int icon6, int backgroundColor,
            int buttonTextColor, int buttonBackgroundColor, int titleColor, int priceColor, int featureColor,
            int descriptionColor, int itemColor)
    {
        // Text indexes: 0 title, 1 price, 2-4 features, 5-7 descriptions, 8-10 items, 11 button,
        // 12 restore, 13 info. Icon 0 is the top picture and icon 1 the close icon, so feature
        // icons start at 2 and item icons at 5.
        return withArguments(new TemplateThirdFragment(),
                new String[] { title, price, feature1, feature2, feature3, description1, description2, description3,
                        item1, item2, item3, buttonText, restoreText, info },
                new int[] { topPicture, closeIcon, icon1, icon2, icon3, icon4, icon5, icon6 },
                new int[] { backgroundColor, buttonTextColor, buttonBackgroundColor, titleColor, priceColor,
                        featureColor, descriptionColor, itemColor });
    }

    public void setListener(ThirdTemplateListener listener)
    {
        this.listener = listener;
    }

    /**
     * A dialog restored by the system has no listener; its buttons then only close it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_template_third, container, false);
        root.setBackgroundColor(color(0));
        bindImage(root, R.id.iv_top, 0);
        bindText(root, R.id.tv_title, 0, 3);
        bindText(root, R.id.tv_price, 1, 4);
        // The three arrays run in step, so index i picks the i-th feature, description and item
        // view.
        int[] features = { R.id.tv_feature1, R.id.tv_feature2, R.id.tv_feature3 };
        int[] descriptions = { R.id.tv_description1, R.id.tv_description2, R.id.tv_description3 };
        int[] items = { R.id.tv_item1, R.id.tv_item2, R.id.tv_item3 };
        for (int i = 0; i < 3; i++)
        {
            // For i = 1: feature text 3 with icon 3, description text 6, and item text 9 with icon
            // 6; features use colour 5, descriptions 6 and items 7.
            bindRow(root, features[i], 2 + i, 5, 2 + i);
            bindText(root, descriptions[i], 5 + i, 6);
            bindRow(root, items[i], 8 + i, 7, 5 + i);
        }
        // Restore and info have no colour of their own; both reuse entry 7.
        bindText(root, R.id.tv_restore, 12, 7);
        bindText(root, R.id.tv_info, 13, 7);
        bindImage(root, R.id.iv_close, 1).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onCloseClick();
        });
        // The button's text uses colour 1 and its background colour 2, the two entries after the
        // background.
        TextView button = bindText(root, R.id.btn_purchase, 11, 1);
        button.setBackgroundColor(color(2));
        button.setOnClickListener(v -> {
            if (listener != null) listener.onPurchaseClick();
        });
        return root;
    }
}
