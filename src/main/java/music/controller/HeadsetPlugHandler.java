/*
 * Reacts to app play-state changes by starting playback-side services when the tracked count steps
 * from 0 to 1 and tearing them down when it steps from 1 to 0. These services are effects, shake
 * control, the headset listener and receivers. After every state, whatever its type, it updates
 * desktop lyric visibility and forwards the state to StateDispatcher.
 */
package music.controller;

import app.audio.util.AudioEffectManager;
import app.renrevik.RenreVikManager;
import app.lrc.DeskLrcManager;
import app.util.MusicPreferences;

import com.prisario.music.model.player.module.HeadsetPlugController;
import com.prisario.music.service.MusicPlayService;

import common.AppContext;

import event.StateDispatcher;

import receiver.ReceiverManager;

public class HeadsetPlugHandler implements AppContext.StateListener {

    /**
     * Last total computed for types 1, 6, 7 and 8, kept to detect the 0→1 and 1→0 steps.
     */
    private int headsetPlugged;

    @Override
    public void onStateChanged(AppContext.PlayState state) {
        int type = state.getType();
        switch (type) {
            case 1:
            case 7:
            case 8:
                RenreVikManager.getInstance().showIfEnabled();
                // fall through
            case 6: {
                int total = state.getCount();
                if (MusicPlayService.isRunning()) {
                    // A running MusicPlayService counts as one more, so getCount() 0 with the
                    // service running gives 1.
                    total++;
                }
                // Only exact steps act: a jump from 0 to 2 stores 2 without starting anything, and
                // a later drop from 2 to 0 stops nothing.
                if (headsetPlugged == 0 && total == 1) {
                    EffectManager.getInstance().start();

                    ShakeController.getInstance().setEnabled(MusicPreferences.getInstance().isShakeChangeMusic());
                    HeadsetPlugController.getInstance().register();
                    ReceiverManager.getInstance().register(AppContext.getInstance().getApplication());
                } else if (headsetPlugged == 1 && total == 0) {
                    ShakeController.getInstance().setEnabled(false);
                    HeadsetPlugController.getInstance().unregister();
                    EffectManager.getInstance().stop();
                    EffectManager.getInstance().release();
                    ReceiverManager.getInstance().unregister(AppContext.getInstance().getApplication());
                    AudioEffectManager.getInstance().startAudio();
                    IdleHandler.getInstance().onIdle();
                }
                headsetPlugged = total;
            }
            break;
            case 5: {
                if (state.getLevel() == 0) {
                    AudioController.getInstance().seekAfterReady();
                }
            }
            break;
            default:
                break;
        }
        // Lyrics are shown only when level is below 1 and total is positive.
        DeskLrcManager.getInstance().setLrcVisible(state.getLevel() < 1 && state.getTotal() > 0);
        StateDispatcher.getInstance().dispatch(state);

    }


}
