package widget;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Sets a typeface and style on a view from the view's own thread.
 */
public final class TypefaceRunnable implements Runnable {
    public final TextView textView;
    public final Typeface typeface;
    public final int style;

    public TypefaceRunnable(TextView textView, Typeface typeface, int style) {
        this.textView = textView;
        this.typeface = typeface;
        this.style = style;
    }

    @Override
    public final void run() {
        // The style is applied on top of the typeface. A null typeface uses the default family.
        this.textView.setTypeface(this.typeface, this.style);
    }
}
