/*
 * Type built from an int argument; it keeps no state and has no other members.
 */
package app.datamodel;

public class IntHolder {
    public IntHolder(int value) {
    }
}
