package insets;

/**
 * A layout that passes the window insets it receives on to registered listeners.
 */
public interface ViewRegistry {

    void addInsetsListener(InsetsListener listener);
}
