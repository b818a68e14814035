/*
 * Provides the UTF-8 charset as a shared constant, resolved once when the class is first
 * initialized.
 */
package app.fonts;

import kotlin.jvm.internal.Intrinsics;

import java.nio.charset.Charset;

/**
 * Declared abstract so it is never instantiated; callers read the static UTF8 field directly.
 */
public abstract class Charsets {
    public static final Charset UTF8;

    static {
        Charset charset = Charset.forName("UTF-8");
        // Charset.forName throws for an unknown or unsupported name rather than returning null, so
        // these checks only enforce the non-null contract.
        Intrinsics.checkNotNullExpressionValue(charset, "forName(...)");
        UTF8 = charset;
        Charset charset2 = Charset.forName("UTF-16");
        Intrinsics.checkNotNullExpressionValue(charset2, "forName(...)");
        Charset charset3 = Charset.forName("UTF-16BE");
        Intrinsics.checkNotNullExpressionValue(charset3, "forName(...)");
        Charset charset4 = Charset.forName("UTF-16LE");
        Intrinsics.checkNotNullExpressionValue(charset4, "forName(...)");
        Charset charset5 = Charset.forName("US-ASCII");
        Intrinsics.checkNotNullExpressionValue(charset5, "forName(...)");
        Charset charset6 = Charset.forName("ISO-8859-1");
        Intrinsics.checkNotNullExpressionValue(charset6, "forName(...)");
    }
}
