// Stand-in for AndroidX's SavedStateRegistry: it keeps the providers registered under their keys.
package state;

import java.util.HashMap;

public final class StateRegistry {
    public final HashMap<String, CompatStateProvider> providers = new HashMap<>();

    public void registerProvider(String key, CompatStateProvider provider) {
        // A duplicate key silently replaces the provider here, unlike AndroidX, which throws.
        providers.put(key, provider);
    }
}
