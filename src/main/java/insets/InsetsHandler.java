package insets;

import android.view.View;
import android.view.WindowInsets;

import com.tordalio.mobile.MainActivity;

/**
 * Pads the activity's root by the system bars, so the site and the bottom bar stay clear of them.
 */
public final class InsetsHandler implements View.OnApplyWindowInsetsListener {
    public final MainActivity activity;

    public InsetsHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View root, WindowInsets insets) {
        // Replaces any earlier padding on each pass. For example, insets 0,24,0,48 give top 24 and
        // bottom 48.
        root.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        // Returned unconsumed, so the children still receive them.
        return insets;
    }
}
