package widget;

import android.graphics.Typeface;

/**
 * What TypefaceCallback applies to its TextView: nothing while active is false.
 */
public final class TypefaceHolder {
    /**
     * False by default, so a new holder applies nothing.
     */
    public boolean active;
    public Typeface typeface;
    public int textStyle;
}
