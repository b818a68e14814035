/*
 * Bundles the four views of one tab so callers act on them directly; the tests click container to
 * switch tabs and read label to check the language's wording.
 */
package com.tordalio.mobile;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one bottom-bar tab, as BottomNavView.createTab builds them.
 */
public final class TabHolder {
    public final LinearLayout container;
    public final ImageView icon;
    public final TextView label;
    public final View indicator;

    public TabHolder(LinearLayout container, ImageView icon, TextView label, View indicator) {
        this.container = container;
        this.icon = icon;
        this.label = label;
        this.indicator = indicator;
    }
}
