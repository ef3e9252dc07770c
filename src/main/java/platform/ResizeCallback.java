package platform;

import java.util.HashMap;

import reply.ReplyResult;

/**
 * Called by the view controller once a view is resized; answers the resize call with the new size.
 */
public class ResizeCallback {
    private final ReplyResult result;

    public ResizeCallback(ReplyResult result, int kind) {
        this.result = result;
    }

    public void run(double width, double height) {
        HashMap<String, Object> size = new HashMap<>();
        size.put("width", width);
        size.put("height", height);
        result.success(size);
    }
}
