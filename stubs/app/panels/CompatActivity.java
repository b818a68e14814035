// Stand-in for AppCompat's activity (AppCompatActivity over AndroidX's ComponentActivity), which
// needs its own resources and theme and cannot run in this build. It keeps only what MainActivity
// and ActivitySetup use: the saved-state registry, the context listeners and the back callbacks.
package app.panels;

import android.app.Activity;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import state.StateRegistry;

public class CompatActivity extends Activity {
    public static final class StateController {
        public final Object registry = new StateRegistry();
    }

    public final StateController stateController = new StateController();

    public final ArrayList<ContextReadyListener> contextListeners = new ArrayList<>();

    /**
     * Asked last added first, as OnBackPressedDispatcher does; each answers whether it took the
     * press. When none does, the press does what an Activity does by default.
     */
    public final ArrayList<Function0<Boolean>> backCallbacks = new ArrayList<>();

    public final void addContextListener(ContextReadyListener listener) {
        contextListeners.add(listener);
    }

    @Override
    public void onBackPressed() {
        for (int i = backCallbacks.size() - 1; i >= 0; i--) {
            if (backCallbacks.get(i).invoke()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
