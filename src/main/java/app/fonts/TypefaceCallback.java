/*
 * Carries a typeface request (weight and style bits) along with a holder and a target, stored in
 * untyped fields whose contents depend on which constructor ran. applyTypeface expects the first
 * form: it adjusts the typeface, stores it in an active holder and applies it to the weakly held
 * TextView. postResult hands this object to a TypefaceResultRunnable on the main thread.
 */
package app.fonts;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import widget.TypefaceHolder;
import widget.TypefaceRunnable;

import java.lang.ref.WeakReference;

public final class TypefaceCallback {
    public final Object holder;
    public final int weight;
    public final int style;
    public final Object target;

    public TypefaceCallback(TypefaceHolder typefaceHolder, int weight, int style, WeakReference weakReference) {
        this.holder = typefaceHolder;
        this.weight = weight;
        this.style = style;
        target = weakReference;
    }

    public TypefaceCallback(String input, int weight, int style, CharsWithFlag userAgent) {
        Intrinsics.checkNotNullParameter(input, "input");
        this.target = input;
        this.weight = weight;
        this.style = style;
        this.holder = userAgent;
    }

    public void postResult() {
        new Handler(Looper.getMainLooper()).post(new TypefaceResultRunnable(7, this));
    }

    public void applyTypeface(Typeface typeface) {
        int i = this.weight;
        // Typeface.create(Typeface, int, boolean) exists only from API 28; a weight of -1 keeps
        // the typeface unchanged, and style bit 2 requests italic.
        if (Build.VERSION.SDK_INT >= 28 && i != -1) {
            typeface = Typeface.create(typeface, i, (this.style & 2) != 0);
        }
        // Both casts require an instance built by the first constructor; one built from a String
        // input fails here with ClassCastException.
        TypefaceHolder typefaceHolder = (TypefaceHolder) this.holder;
        if (typefaceHolder.active) {
            typefaceHolder.typeface = typeface;
            TextView textView = (TextView) ((WeakReference) this.target).get();
            if (textView != null) {
                // An attached view gets the typeface through its own message queue; a detached
                // view is updated immediately.
                if (textView.isAttachedToWindow()) {
                    int textStyle = typefaceHolder.textStyle;
                    textView.post(new TypefaceRunnable(textView, typeface, textStyle));
                } else {
                    textView.setTypeface(typeface, typefaceHolder.textStyle);
                }
            }
        }
    }
}
