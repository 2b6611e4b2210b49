package app.datamodel;

/**
 * Sent through AudioController after the lock-screen setting was applied, so screens showing it
 * refresh.
 */
public class LockScreenEvent {
}
