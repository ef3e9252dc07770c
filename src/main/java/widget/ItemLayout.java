package widget;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A list's item container. Its layout manager places the children; this view only keeps its own
 * laid-out width.
 */
public class ItemLayout extends ViewGroup {
    public int width;

    public ItemLayout(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        width = right - left;
    }
}
