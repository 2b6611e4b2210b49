package event;

import java.util.ArrayList;
import java.util.List;

import common.AppContext;

/**
 * Passes the app's state changes on, after the player has handled them, to the parts that
 * registered for them.
 */
public class StateDispatcher {
    private static final StateDispatcher INSTANCE = new StateDispatcher();

    private final List<AppContext.StateListener> listeners = new ArrayList<>();

    private StateDispatcher() {
    }

    public static StateDispatcher getInstance() {
        return INSTANCE;
    }

    public void addListener(AppContext.StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void dispatch(AppContext.PlayState state) {
        for (AppContext.StateListener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged(state);
        }
    }
}
