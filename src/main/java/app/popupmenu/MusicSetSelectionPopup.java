/*
 * Shows a two-row popup for songs picked inside a music set. One row removes or deletes the songs
 * through a confirmation dialog, and the other shares them. createItems picks remove or delete
 * from the set's id, while getGravity and getLocationOffset place the popup above the anchor.
 */
package app.popupmenu;

import android.view.View;

import app.util.AppUtils;

import com.prisario.base.activity.BaseDialog;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import app.dialog.CommonDialog;
import app.playlistdialog.FavouriteBuilder;
import popup.ListPopup;
import popup.PopupItem;
import util.DensityUtil;
import util.LayoutDirectionUtil;

public class MusicSetSelectionPopup extends ListPopup<BaseActivity> {
    private MusicSet musicSet;
    private ArrayList<Music> musics;

    public MusicSetSelectionPopup(BaseActivity baseActivity, MusicSet musicSet, ArrayList<Music> musics) {
        super(baseActivity, false);
        this.musicSet = musicSet;
        this.musics = musics;
        initView();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        BaseDialog dialog = null;
        switch (item.getTitleRes()) {
            case R.string.delete:
                // Opens confirmation dialog type 1 with the songs only. The remove case below uses
                // type 2 and also passes the set the songs belong to.
                dialog = CommonDialog.newInstance(1, (new FavouriteBuilder()).setMusics(musics));
                dialog.show(activity.getSupportFragmentManager(), null);
                 break;
            case R.string.remove_from_list:
                dialog = CommonDialog.newInstance(2, (new FavouriteBuilder()).setMusics(musics).setMusicSet(musicSet));
                dialog.show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.share:
                // More than one song is shared as a list; a single song is shared on its own.
                boolean b = musics.size() > 1;
                if (b)AppUtils.shareMusicList(activity, musics);
                else AppUtils.shareMusic(activity, musics.get(0));
                return;
            default:
                return;
        }
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getGravity() {
        // Combines Android Gravity TOP (48) with LEFT (3) in right-to-left layouts, or with RIGHT
        // (5) otherwise.
        return 48 | (LayoutDirectionUtil.isRtl(this.activity) ? 3 :  5);
    }

    @Override
    protected int[] getLocationOffset(View view) {
        // Lifts the popup by its two 48dp rows plus 10px and sets x to 0. At density 3, an anchor
        // y of 1500 becomes 1500 − (144·2 + 10) = 1202.
        int height = DensityUtil.dp2px(this.activity, 48.0f) * 2 + 10;
        int[] iArr = new int[2];
        view.getLocationOnScreen(iArr);
        iArr[0] = 0;
        iArr[1] = iArr[1] - height;
        return iArr;
    }

    @Override
    protected List<PopupItem> createItems() {
        ArrayList<PopupItem> list = new ArrayList<>();
        // Ids -11 and -2 and any positive id get the remove row; every other set gets the delete
        // row.
        list.add(PopupItem.withTitle(musicSet.getId() == -11 || musicSet.getId() == -2 || musicSet.getId() > 0 ? R.string.remove_from_list : R.string.delete));
        list.add(PopupItem.withTitle(R.string.share));
        return list;
    }
}
