package app.fonts;

import widget.TypefaceHolder;

/**
 * Posted to the main looper. Kind 7 hands the holder's typeface to the TypefaceCallback target.
 */
public final class TypefaceResultRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TypefaceResultRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Any other kind does nothing. The target must be a TypefaceCallback whose holder is a
        // TypefaceHolder, or the casts throw.
        if (this.kind == 7) {
            TypefaceCallback callback = (TypefaceCallback) this.target;
            callback.applyTypeface(((TypefaceHolder) callback.holder).typeface);
        }
    }
}
