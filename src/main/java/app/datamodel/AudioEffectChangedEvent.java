package app.datamodel;

/**
 * Sent through AudioController after the player's fade duration was changed.
 */
public class AudioEffectChangedEvent {
}
