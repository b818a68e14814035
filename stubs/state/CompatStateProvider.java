// Stand-in for AppCompat's saved-state provider, which saves AppCompat's delegate; this build has
// no delegate, so it only holds its activity.
package state;

import app.panels.CompatActivity;

public final class CompatStateProvider {
    public final CompatActivity activity;

    public CompatStateProvider(CompatActivity activity) {
        this.activity = activity;
    }
}
