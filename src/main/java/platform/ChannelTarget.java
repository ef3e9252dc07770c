package platform;

import android.view.PointerIcon;
import android.view.View;

/**
 * Holds the object a channel role works on: the spell checker, or the view whose mouse cursor the
 * cursor channel sets.
 */
public class ChannelTarget {
    public Object handler;

    public ChannelTarget(Object handler) {
        this.handler = handler;
    }

    public void activateSystemCursor(String kind) {
        View view = (View) handler;
        view.setPointerIcon(PointerIcon.getSystemIcon(view.getContext(), cursorType(kind)));
    }

    // Any kind not in the table shows the arrow.
    private static int cursorType(String kind) {
        switch (kind) {
            case "click":
                return PointerIcon.TYPE_HAND;
            case "text":
                return PointerIcon.TYPE_TEXT;
            case "grab":
                return PointerIcon.TYPE_GRAB;
            case "grabbing":
                return PointerIcon.TYPE_GRABBING;
            case "precise":
                return PointerIcon.TYPE_CROSSHAIR;
            case "wait":
                return PointerIcon.TYPE_WAIT;
            case "none":
                return PointerIcon.TYPE_NULL;
            default:
                return PointerIcon.TYPE_ARROW;
        }
    }
}
