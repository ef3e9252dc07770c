// Stand-in for the UI engine's stylus handwriting (scribe) controller, which the caller implements.
package io.flutter.plugin.editing;

public interface g_2 {
    // Whether the feature is available.
    Boolean a();

    // Whether stylus handwriting is available.
    Boolean b();

    // Starts stylus handwriting.
    void c();
}
