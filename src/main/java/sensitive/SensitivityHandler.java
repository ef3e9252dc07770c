package sensitive;

/**
 * The host's content sensitivity setting, implemented by the caller.
 */
public interface SensitivityHandler {
    int getContentSensitivity();

    void setContentSensitivity(int sensitivity);
}
