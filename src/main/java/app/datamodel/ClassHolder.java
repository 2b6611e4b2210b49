/*
 * Holds a Class reference, which stays null when the no-argument constructor is used.
 */
package app.datamodel;

public class ClassHolder {
    private Class<?> type;

    public ClassHolder() {
    }

    public ClassHolder(Class<?> type) {
        this.type = type;
    }

    public Class<?> getType() {
        return type;
    }
}
