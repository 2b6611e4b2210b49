/*
 * Immutable carrier of a single boolean, fixed at construction and read through isEnabled.
 */
package app.datamodel;

public class BooleanHolder {
    private final boolean enabled;

    public BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
