/*
 * Checks under Robolectric what TypefaceCallback writes into a TypefaceHolder and when a TextView
 * gets a typeface. An active holder is expected to receive a typeface weighted by the second
 * constructor argument. A detached view changes during applyTypeface itself, while an attached
 * view changes only once the main looper runs, as does any view reached through postResult. An
 * inactive holder and its view are expected to stay untouched.
 */
package com.tordalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.TextView;

import app.fonts.TypefaceCallback;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import widget.TypefaceHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TypefaceCallbackTest {
    @Test
    public void applyTypefaceWeighsItAndSetsItNowOrFromTheAttachedView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TypefaceHolder holder = new TypefaceHolder();
        holder.active = true;
        // Weight 300 is lighter than bold, so the bold expected on the views later can only come
        // from this textStyle.
        holder.textStyle = Typeface.BOLD;

        TextView detached = new TextView(activity);
        // A third argument of 2, the value of Typeface.ITALIC, is expected to make the stored
        // typeface italic.
        new TypefaceCallback(holder, 300, 2, new WeakReference<>(detached)).applyTypeface(Typeface.SERIF);
        assertEquals(300, holder.typeface.getWeight());
        assertTrue(holder.typeface.isItalic());
        assertTrue(detached.getTypeface().isBold());

        TextView attached = new TextView(activity);
        activity.setContentView(attached);
        new TypefaceCallback(holder, 800, 0, new WeakReference<>(attached)).applyTypeface(Typeface.SERIF);
        assertEquals(800, holder.typeface.getWeight());
        // The null test keeps this check from throwing while the view has no typeface yet.
        assertFalse(attached.getTypeface() != null && attached.getTypeface().isBold());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(attached.getTypeface().isBold());

        // postResult hands the holder's typeface on from the main looper.
        holder.typeface = Typeface.MONOSPACE;
        holder.textStyle = Typeface.NORMAL;
        new TypefaceCallback(holder, -1, 0, new WeakReference<>(detached)).postResult();
        assertTrue(detached.getTypeface().isBold());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Typeface.MONOSPACE, detached.getTypeface());

        TypefaceHolder inactive = new TypefaceHolder();
        TextView untouched = new TextView(activity);
        Typeface own = untouched.getTypeface();
        new TypefaceCallback(inactive, 500, 0, new WeakReference<>(untouched)).applyTypeface(Typeface.SERIF);
        assertSame(own, untouched.getTypeface());
        assertNull(inactive.typeface);
    }
}
