package com.tordalio.mobile;

import androidx.fragment.app.ActivityHook;

public final class ActivitySetup {
    // Registers the back handler, as AndroidX's OnBackPressedDispatcher.addCallback would.
    public static void install(MainActivity activity, ActivityHook hook) {
        activity.backCallbacks.add(hook);
    }
}
