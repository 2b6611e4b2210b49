/*
 * Shows rename and share actions for music sets chosen in an edit screen. Rename appears only when
 * exactly one set is chosen. Share collects the songs of all chosen sets on the AppUtils executor,
 * then posts the share call to the main thread through MainThreadExecutor. getLocationOffset sizes
 * its upward shift from how many rows createItems produces, so the two methods must stay in step.
 */
package app.popupmenu;

import android.view.View;

import app.util.AppUtils;

import app.dialog.NewPlaylistDialog;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import music.controller.MusicUtils;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import util.DensityUtil;
import util.LayoutDirectionUtil;
import common.MainThreadExecutor;
import util.ToastUtil;

import popup.ListPopup;
import popup.PopupItem;

public class MusicSetSharePopup extends ListPopup<BaseActivity> {
    private List<MusicSet> musicSets;

    public MusicSetSharePopup(BaseActivity baseActivity, List<MusicSet> list) {
        super(baseActivity, false);
        this.musicSets = list;
        initView();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        switch (item.getTitleRes()) {
            case R.string.share:
                AppUtils.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Gathers the songs of every chosen set into one list. An empty result
                        // shows a toast and stops.
                        final List musics = MusicUtils.collectMusics(musicSets, true);
                        if (musics.isEmpty()) {
                            ToastUtil.show(activity, R.string.select_musics_empty);
                            return;
                        }
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // Several songs are shared as a list; a single song is shared
                                // alone.
                                if (musics.size() > 1) AppUtils.shareMusicList(activity, musics);
                                else AppUtils.shareMusic(activity, (Music) musics.get(0));
                            }
                        });
                    }
                });
                break;
            case R.string.rename:
                if (!musicSets.isEmpty()) {
                    // An empty selection opens nothing. Otherwise the naming dialog opens for the
                    // first set.
                    NewPlaylistDialog.newInstanceForSet(musicSets.get(0), 1).show(activity.getSupportFragmentManager(), null);
                }
                break;
        }
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getGravity() {
        // Gravity TOP combined with LEFT in right-to-left layouts, or with RIGHT otherwise.
        return 48 | (LayoutDirectionUtil.isRtl(this.activity) ? 3: 5);
    }

    @Override
    protected int[] getLocationOffset(View view) {
        // Counts two rows for a single set and one otherwise. At density 2 this lifts the popup by
        // 96·2 + 10 = 202px, or by 96 + 10 = 106px.
        int size = this.musicSets.size() == 1 ? 2 : 1;
        int i = (DensityUtil.dp2px(this.activity, 48.0f) * size) + 10;
        int[] iArr = new int[2];
        view.getLocationOnScreen(iArr);
        iArr[0] = 0;
        iArr[1] = iArr[1] - i;
        return iArr;
    }

    @Override
    protected List<PopupItem> createItems() {
        ArrayList<PopupItem> list = new ArrayList<>();
        if (this.musicSets.size() == 1) {
            list.add(PopupItem.withTitle(R.string.rename));
        }
        list.add(PopupItem.withTitle(R.string.share));
        return list;
    }
}
