/*
 * A GradientDrawable for rounded, outlined backgrounds. Radius and stroke width are given in dp
 * and converted with the context's display metrics, and the stroke always uses colorAccent. It
 * also reports a fixed padding to the view it backs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import document.scanner.whale.R;

/**
 * A rounded, outlined background drawable; sizes are given in dp.
 */
public class CornerRounder extends GradientDrawable
{
    private final Context context;
    private final Rect padding = new Rect();

    public CornerRounder(Context context)
    {
        this.context = context;
    }

    public void setRadius(int radius)
    {
        setCornerRadius(dp(radius));
    }

    public void setStrokeWidth(int width)
    {
        setStroke(dp(width), context.getResources().getColor(R.color.colorAccent));
    }

    public void setPadding(int left, int top, int right, int bottom)
    {
        // Padding is stored as given, in pixels, and is not converted from dp like the other
        // sizes.
        padding.set(left, top, right, bottom);
    }

    @Override
    public boolean getPadding(Rect out)
    {
        // Returning true tells the view to apply this padding.
        out.set(padding);
        return true;
    }

    private int dp(int value)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
