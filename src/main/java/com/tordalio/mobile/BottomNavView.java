/*
 * Builds the bottom navigation bar in code: a thin accent divider over a row holding a website
 * tab, a wide gradient pill for the web app and an account tab. A tap only reports its PageMode to
 * the listener and does not change the bar's own selection, so the owner must call selectTab to
 * move the highlight. refreshTabs is where all selection styling is painted. setBusy and setTexts
 * adjust the pill's spinner, the localized labels and the layout direction.
 */
package com.tordalio.mobile;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Bottom bar: Website tab, Web app pill and Account tab.
 */
public final class BottomNavView extends LinearLayout {
    /**
     * Receives the PageMode of each tap from the click handlers; selectTab never invokes it.
     */
    public final Function1 listener;
    /**
     * Cached before any dp() call in the constructor, because every size below is converted
     * through it.
     */
    public final float density;

    public final TabHolder websiteTab;
    public final TabHolder accountTab;

    public final ImageView webAppIcon;

    /**
     * Indeterminate spinner overlaid on the pill icon; it starts GONE and shows only through
     * setBusy(true).
     */
    public final ProgressBar busySpinner;

    public final TextView webAppLabel;

    /**
     * refreshTabs changes this drawable's stroke to mark the web app as selected, so this same
     * instance must remain the pill's background.
     */
    public final GradientDrawable webAppBackground;

    /**
     * Starts as WEBSITE, so the refreshTabs call at the end of the constructor highlights the
     * website tab.
     */
    public PageMode selectedTab = PageMode.WEBSITE;

    public BottomNavView(Context context, ActivityCallback listener) {
        super(context);
        this.listener = listener;
        this.density = getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        setBackgroundColor(0xFF0D1117);

        final View divider = new View(context);
        divider.setBackgroundColor(0x33ED7D31);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, dp(1)));

        final LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(6), 0, dp(6), 0);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, dp(62)));

        this.websiteTab = this.createTab(R.drawable.ic_nav_website, () -> this.listener.invoke(PageMode.WEBSITE));
        this.accountTab = this.createTab(R.drawable.ic_nav_account, () -> this.listener.invoke(PageMode.ACCOUNT));

        this.webAppBackground = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xFFFFB066, 0xFFED7D31, 0xFFD9631C});
        this.webAppBackground.setCornerRadius(dp(22));

        // This local is the clickable pill container, not the ImageView kept in the webAppIcon
        // field, which is assigned below from webAppIconView.
        final LinearLayout webAppIcon = new LinearLayout(context);
        webAppIcon.setOrientation(HORIZONTAL);
        webAppIcon.setGravity(Gravity.CENTER);
        webAppIcon.setBackground(this.webAppBackground);
        webAppIcon.setPadding(dp(6), 0, dp(18), 0);
        webAppIcon.setClickable(true);
        webAppIcon.setFocusable(true);
        webAppIcon.setElevation(dp(4));
        webAppIcon.setOnClickListener(v -> this.listener.invoke(PageMode.WEBAPP));

        // The icon and spinner share one FrameLayout on a dark circle, so the spinner sits
        // centered over the icon.
        final FrameLayout iconHolder = new FrameLayout(context);
        final GradientDrawable iconCircle = new GradientDrawable();
        iconCircle.setShape(GradientDrawable.OVAL);
        iconCircle.setColor(0xFF0D1117);
        iconHolder.setBackground(iconCircle);
        final ImageView webAppIconView = new ImageView(context);
        webAppIconView.setImageResource(R.drawable.ic_nav_webapp);
        webAppIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.webAppIcon = webAppIconView;
        final ProgressBar busySpinner = new ProgressBar(context);
        busySpinner.setIndeterminate(true);
        busySpinner.setIndeterminateTintList(android.content.res.ColorStateList.valueOf(0xFFED7D31));
        busySpinner.setVisibility(GONE);
        this.busySpinner = busySpinner;
        iconHolder.addView(this.webAppIcon, new FrameLayout.LayoutParams(dp(28), dp(28), Gravity.CENTER));
        iconHolder.addView(this.busySpinner, new FrameLayout.LayoutParams(dp(22), dp(22), Gravity.CENTER));
        webAppIcon.addView(iconHolder, new LayoutParams(dp(34), dp(34)));

        final TextView webAppLabel = new TextView(context);
        webAppLabel.setTextColor(0xFF15181D);
        webAppLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        webAppLabel.setTypeface(Typeface.DEFAULT_BOLD);
        webAppLabel.setMaxLines(1);
        webAppLabel.setPadding(dp(9), 0, 0, 0);
        this.webAppLabel = webAppLabel;
        webAppIcon.addView(this.webAppLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Both tabs get width 0 and weight 1, so they split the width the wrap-content pill
        // leaves, which keeps the pill centered between them.
        row.addView(this.websiteTab.container, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        final LayoutParams webAppParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(44));
        webAppParams.setMarginStart(dp(6));
        webAppParams.setMarginEnd(dp(6));
        row.addView(webAppIcon, webAppParams);
        row.addView(this.accountTab.container, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        // Applies the initial selection styling; the labels stay empty until setTexts is called.
        this.refreshTabs();
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, dp(6) = (int)(16.5 + 0.5) = 17.
     */
    public int dp(float value) {
        return (int) (value * this.density + 0.5f);
    }

    /**
     * Each tab whose mode equals selectedTab gets the accent icon tint, a white bold label and a
     * visible indicator; the others are grey. When WEBAPP is selected no tab matches, so both tabs
     * go grey and the pill gets a 2dp light stroke instead.
     */
    public void refreshTabs() {
        final List<Pair<TabHolder, PageMode>> tabs = CollectionsKt.listOf(
            new Pair<>(this.websiteTab, PageMode.WEBSITE),
            new Pair<>(this.accountTab, PageMode.ACCOUNT)
        );
        for (Pair<TabHolder, PageMode> entry : tabs) {
            final TabHolder tab = entry.getFirst();
            final PageMode mode = entry.getSecond();
            final boolean selected = this.selectedTab == mode;
            final int tint = selected ? 0xFFED7D31 : 0xFF8B949E;
            tab.icon.setImageTintList(ColorStateList.valueOf(tint));
            tab.label.setTextColor(selected ? 0xFFFFFFFF : 0xFF8B949E);
            tab.label.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // INVISIBLE rather than GONE keeps the indicator's space, so the icons do not shift
            // when the selection changes.
            tab.indicator.setVisibility(selected ? VISIBLE : INVISIBLE);
        }
        if (this.selectedTab == PageMode.WEBAPP) {
            this.webAppBackground.setStroke(dp(2), 0xCCFFFFFF);
        } else {
            this.webAppBackground.setStroke(0, Color.TRANSPARENT);
        }
    }

    /**
     * Returns early when the mode is unchanged, which skips repainting; it never notifies the
     * listener.
     */
    public void selectTab(PageMode mode) {
        if (this.selectedTab == mode) {
            return;
        }
        this.selectedTab = mode;
        this.refreshTabs();
    }

    /**
     * Builds one tab column of indicator bar, icon and label, and returns those views in a
     * TabHolder so refreshTabs can restyle them later.
     */
    public TabHolder createTab(int iconRes, Function0 onClick) {
        final LinearLayout column = new LinearLayout(this.getContext());
        column.setOrientation(VERTICAL);
        column.setGravity(Gravity.CENTER);
        column.setClickable(true);
        column.setFocusable(true);

        // Resolves the theme's borderless ripple; the TypedArray has to be recycled once the
        // drawable has been read.
        final TypedArray ripple = column.getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackgroundBorderless});
        column.setBackground(ripple.getDrawable(0));
        ripple.recycle();
        column.setOnClickListener(v -> onClick.invoke());

        final View indicator = new View(this.getContext());
        final GradientDrawable pill = new GradientDrawable();
        pill.setColor(0xFFED7D31);
        pill.setCornerRadius(dp(2));
        indicator.setBackground(pill);

        final ImageView icon = new ImageView(this.getContext());
        icon.setImageResource(iconRes);

        final TextView label = new TextView(this.getContext());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        label.setMaxLines(1);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setGravity(Gravity.CENTER);
        label.setPadding(dp(2), dp(3), dp(2), 0);

        // indicator pill on top — accent bar when the tab is selected (set in refreshTabs)
        final LayoutParams indicatorParams = new LayoutParams(dp(18), dp(3));
        indicatorParams.bottomMargin = dp(5);
        column.addView(indicator, indicatorParams);
        column.addView(icon, new LayoutParams(dp(24), dp(24)));
        column.addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return new TabHolder(column, icon, label, indicator);
    }

    /**
     * The icon keeps its place in the layout and fades to 25% opacity behind the spinner.
     */
    public void setBusy(boolean busy) {
        this.busySpinner.setVisibility(busy ? VISIBLE : GONE);
        this.webAppIcon.setAlpha(busy ? 0.25f : 1f);
    }

    /**
     * The tab labels come from the string table for the language, but the pill label is the same
     * for every language. Only "ar" flips the bar right to left; any other value, including null,
     * gives left to right.
     */
    public void setTexts(String lang) {
        final Texts t = LocalizedStrings.stringsFor(lang);
        this.websiteTab.label.setText(t.website);
        this.accountTab.label.setText(t.account);
        this.webAppLabel.setText("WebApp");
        this.setLayoutDirection("ar".equals(lang) ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
    }
}
