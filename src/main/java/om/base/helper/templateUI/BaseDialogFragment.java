/*
 * Gives paywall dialogs one way to carry their content. withArguments packs three parallel arrays
 * (texts, drawable ids and colours) into the fragment's arguments, and the bind helpers look each
 * entry up by index while the view is built. Because the values live in the arguments Bundle, they
 * are restored with the fragment after recreation. Subclasses call withArguments from their
 * factory and the bind helpers in onCreateView; an index past an array's end throws.
 */
package om.base.helper.templateUI;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Full-screen untitled dialog that the paywall templates extend. Its arguments hold the texts,
 * drawable ids and colours a template shows, each read by its index.
 */
public abstract class BaseDialogFragment extends DialogFragment
{
    private static final String TEXTS = "texts";
    private static final String ICONS = "icons";
    private static final String COLORS = "colors";

    /**
     * Generic, so each factory gets its own subclass type back without a cast.
     */
    protected static <T extends BaseDialogFragment> T withArguments(T fragment, String[] texts, int[] icons, int[] colors)
    {
        Bundle args = new Bundle();
        args.putStringArray(TEXTS, texts);
        args.putIntArray(ICONS, icons);
        args.putIntArray(COLORS, colors);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before the dialog is created, so the full-screen theme applies to
        // it.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    /**
     * Colours are packed ARGB ints, passed straight to the views.
     */
    protected int color(int index)
    {
        return getArguments().getIntArray(COLORS)[index];
    }

    protected TextView bindText(View root, int viewId, int textIndex, int colorIndex)
    {
        TextView view = root.findViewById(viewId);
        view.setText(getArguments().getStringArray(TEXTS)[textIndex]);
        view.setTextColor(color(colorIndex));
        return view;
    }

    /**
     * Binds a text with its icon drawn at its start, 24dp square.
     */
    protected void bindRow(View root, int viewId, int textIndex, int colorIndex, int iconIndex)
    {
        TextView view = bindText(root, viewId, textIndex, colorIndex);
        Drawable icon = AppCompatResources.getDrawable(getContext(), getArguments().getIntArray(ICONS)[iconIndex]);
        // 24dp in pixels: at density 2.0 the icon is 48px square and the gap to the text is 24px.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        // Bounds must be set because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
        // draws the drawable at the bounds it already has.
        icon.setBounds(0, 0, size, size);
        view.setCompoundDrawables(icon, null, null, null);
        view.setCompoundDrawablePadding(size / 2);
    }

    /**
     * Returns the view so callers can attach a click listener.
     */
    protected ImageView bindImage(View root, int viewId, int iconIndex)
    {
        ImageView view = root.findViewById(viewId);
        view.setImageResource(getArguments().getIntArray(ICONS)[iconIndex]);
        return view;
    }
}
