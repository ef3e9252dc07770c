/*
 * The target width and height for the platform view with the given id.
 */
package platform;

public class ViewResizeRequest {
    public final int viewId;
    public final double width;
    public final double height;

    public ViewResizeRequest(int viewId, double width, double height) {
        this.viewId = viewId;
        this.width = width;
        this.height = height;
    }
}
