package com.tordalio.mobile;

/**
 * Holds only a static helper and keeps no state.
 */
public final class ActivitySetup {
    // Registers the back handler, as AndroidX's OnBackPressedDispatcher.addCallback would.
    public static void install(MainActivity activity, BackHandler hook) {
        activity.backCallbacks.add(hook);
    }
}
