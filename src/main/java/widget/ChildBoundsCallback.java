/*
 * Reports child view offsets, the item count, the remaining extent, and views by position.
 */
package widget;

import android.view.View;

public interface ChildBoundsCallback {
    int getStartOffset(View view);

    int getEndOffset(View view);

    int getItemCount();

    int getRemainingExtent();

    View getViewAt(int position);
}
