package equalizer;

/**
 * Sent through AudioController.dispatchEvent when another effect group takes over, so screens
 * showing the current group or effect name refresh.
 */
public class EffectGroupChangeEvent {

    private final EffectGroup effectGroup;

    public EffectGroupChangeEvent(EffectGroup effectGroup) {
        this.effectGroup = effectGroup;
    }

    /**
     * The group now in use.
     */
    public EffectGroup getEffectGroup() {
        return effectGroup;
    }
}
