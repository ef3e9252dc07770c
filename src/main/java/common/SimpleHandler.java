/*
 * Holds only an integer kind, fixed at construction.
 */
package common;

public class SimpleHandler {
    public final int kind;

    public SimpleHandler(int kind) {
        this.kind = kind;
    }
}
