// Stand-in for AppCompat's context-available listener, which installs AppCompat's delegate; this
// build has no delegate, so it only holds its activity.
package app.panels;

public final class ContextReadyListener {
    public final CompatActivity activity;

    public ContextReadyListener(CompatActivity activity) {
        this.activity = activity;
    }
}
