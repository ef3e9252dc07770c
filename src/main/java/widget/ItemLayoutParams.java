package widget;

import android.graphics.Rect;
import android.view.ViewGroup;

/**
 * Margins plus the insets that item decorations add around a child.
 */
public class ItemLayoutParams extends ViewGroup.MarginLayoutParams {
    public final Rect decorInsets = new Rect();

    public ItemLayoutParams(int width, int height) {
        super(width, height);
    }
}
