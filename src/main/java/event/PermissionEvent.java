package event;

/**
 * Sent to the settings screen's controllers when the Bluetooth permissions it asked for are held,
 * so the switch that needed them can turn on.
 */
public class PermissionEvent {
}
