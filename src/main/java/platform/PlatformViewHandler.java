/*
 * Views are named by integer id across calls. Creation comes in two forms: hybrid creation returns
 * nothing, and plain creation returns a long. Resize reports the new size through the callback it
 * is given.
 */
package platform;

/**
 * The host's platform-view controller, implemented by the caller.
 */
public interface PlatformViewHandler {
    void createHybridView(ViewCreationRequest request);

    long createView(ViewCreationRequest request);

    void offset(int viewId, double top, double left);

    void resize(ViewResizeRequest request, ResizeCallback callback);

    void clearFocus(int viewId);

    void synchronizeToNativeViewHierarchy(boolean synchronize);

    void onTouch(ViewTouch touch);

    void setDirection(int viewId, int direction);

    void dispose(int viewId);
}
