/*
 * Holds one target object, set at construction and replaceable later.
 */
package holder;

public class TargetHolder {
    public Object target;

    public TargetHolder(Object target) {
        this.target = target;
    }
}
