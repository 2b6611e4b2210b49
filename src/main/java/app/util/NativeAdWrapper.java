/*
 * Converts between data indexes of a RecyclerView list and adapter positions when native ad rows
 * are mixed in, and owns the ad containers it creates. adPositions lists data-relative ad slots in
 * ascending order, and adOffset counts leading header rows. getItemPosition, toAdapterPosition,
 * getDataPosition and isAdPosition all read these two values; when enabled is false they ignore
 * the ad slots and apply only the offset. createAdContainer loads each new container at once and
 * keeps it, so refreshAds can reload all of them. NativeAdHolder styles an ad row for the current
 * skin and applies the skin again when the ad view inside its container changes.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.prisario.adv.NativeAdsContainer;

import java.util.ArrayList;
import java.util.List;

import com.prisario.music.view.index.PositionConverter;
import util.ColorUtil;
import util.DensityUtil;
import util.LayoutDirectionUtil;
import util.ViewUtil;
import skin.OnTextColorListener;
import skin.SkinConfig;
import skin.SkinManager;

public class NativeAdWrapper implements PositionConverter {

    private final Context context;
    /**
     * Must stay ascending, because the mapping loops stop at the first slot beyond the index.
     */
    private int[] adPositions;
    private boolean enabled = true;
    /**
     * Number of header rows before the list data, set through setAdOffset and added to or
     * subtracted from every mapped position.
     */
    private int adOffset;
    private final List<NativeAdsContainer> containers;

    public NativeAdWrapper(Context context, boolean hasHeader) {
        this.context = context;
        this.adPositions = hasHeader ? new int[] {12} : new int[] {12};
        containers = new ArrayList<>();
    }

    // Maps a data index to its adapter position, skipping the ad slots and the offset
    @Override
    public int getItemPosition(int index) {
        // Negative indexes pass through unchanged, without the offset.
        if (index < 0) {
            return index;
        }
        if (enabled) {
            for (int position : adPositions) {
                // Each slot at or before the index shifts it one row down. With {12} and offset 1,
                // index 11 gives 12 and index 12 gives 14, which leaves adapter position 13 for
                // the ad.
                if (index >= position) {
                    index++;
                } else {
                    break;
                }
            }
        }
        return index + adOffset;
    }

    // Maps an adapter position back to its data index
    @Override
    public int getDataPosition(int position) {
        // Reverses getItemPosition by counting the slots whose adapter position, slot plus offset,
        // is at or before the given position. For example, with {12}, offset 1 and position 14,
        // the result is 14 - 1 - 1 = 12.
        if (enabled) {
            int index = 0;
            for (int adPosition : adPositions) {
                if (position >= adPosition + adOffset) {
                    index++;
                } else {
                    break;
                }
            }
            position -= index;
        }
        return position - adOffset;
    }

    public int toAdapterPosition(int index) {
        // Index 0 maps to 0 without the offset. Slot i is compared against adPositions[i] - i, the
        // number of data rows before it. For example, with {12} and offset 2, index 12 gives 13 +
        // 2 = 15 and index 11 gives 13.
        if (index == 0) {
            return 0;
        }
        if (enabled) {
            int count = index;
            for (int i = 0; i < adPositions.length; i++) {
                if (index >= adPositions[i] - i) {
                    count++;
                } else {
                    break;
                }
            }
            index = count;
        }
        return index + adOffset;
    }

    public NativeAdsContainer createAdContainer(int inflateLayoutId) {
        NativeAdsContainer nativeAdContainer = new NativeAdsContainer(context);
        nativeAdContainer.setGroupName("ADMOB_NATIVE_BANNER");
        nativeAdContainer.setAutoControl(false);
        nativeAdContainer.setInflateLayoutId(inflateLayoutId);
        nativeAdContainer.loadAd();
        containers.add(nativeAdContainer);
        return nativeAdContainer;
    }

    public boolean isInHeader(int index) {
        return index < adOffset;
    }

    public boolean isAdPosition(int index) {
        // Compares the position minus the offset with each slot and stops at the first slot above
        // it; offset 1 with {12} makes 13 an ad row.
        if (index < adOffset) {
            return false;
        }
        if (enabled) {
            index -= adOffset;
            for (int position : adPositions) {
                if (index < position) {
                    return false;
                }
                if (index == position) {
                    return true;
                }
            }
        }
        return false;
    }

    public void refreshAds() {
        for (NativeAdsContainer container : containers) {
            container.refresh();
        }
    }

    public void setAdOffset(int adOffset) {
        this.adOffset = adOffset;
    }

    public void setEnabled(boolean enabled) {
        // While disabled, every mapping ignores adPositions but still applies adOffset.
        this.enabled = enabled;
    }

    /**
     * With atTop the one ad row comes before the first data row instead of after the twelfth.
     */
    public void setAdAtTop(boolean atTop) {
        this.adPositions = atTop ? new int[] {0} : new int[] {12};
    }

    /**
     * The item view must be a NativeAdsContainer, because the constructor casts it to register
     * this holder as its listener.
     */
    public static class NativeAdHolder extends RecyclerView.ViewHolder implements OnTextColorListener, NativeAdsContainer.OnNativeViewChangedListener {
        private SkinConfig adData;

        public NativeAdHolder(View itemView) {
            super(itemView);
            adData = SkinManager.getInstance().getCurrentSkin();
            ((NativeAdsContainer) itemView).setOnNativeViewChangedListener(this);
        }

        @Override
        public void onNativeViewChanged(NativeAdView nativeAdView) {
            if (nativeAdView != null) {
                SkinManager.getInstance().applySkin(nativeAdView, adData, this);
            }
        }

        public void bindAd(SkinConfig adData) {
            // A null argument leaves the stored skin in place for onNativeViewChanged to use on
            // views that arrive later.
            if (adData != null) {
                this.adData = adData;
            }
            SkinManager.getInstance().applySkin(itemView, adData, this);
        }

        @Override
        public boolean apply(SkinConfig skinConfig, Object type, View child) {
            if ("nativeAdButton".equals(type)) {
                int cornerRadius = DensityUtil.dp2px(child.getContext(), 2.0f);
                ViewUtil.setBackground(child, ColorUtil.createRoundSelector(LayoutDirectionUtil.getColor(child.getContext(), media.plus.music.musicplayer.R.color.appwall_color_install_green), 0x1AFFFFFF, cornerRadius));
                return true;
            } else if ("nativeAdBackground".equals(type)) {
                int backgroundColor;
                if (skinConfig.isLightTheme()) {
                    backgroundColor = 0x0D000000;
                } else if (skinConfig.isPictureBased()) {
                    backgroundColor = 0x1AFFFFFF;
                } else {
                    backgroundColor = 0x0DFFFFFF;
                }
                child.setBackgroundColor(backgroundColor);
                return true;
            } else if ("nativeAdDivider".equals(type)) {
                int dividerColor;
                if (skinConfig.isLightTheme()) {
                    dividerColor = 0x1A000000;
                } else if (skinConfig.isPictureBased()) {
                    dividerColor = 0x1AFFFFFF;
                } else {
                    dividerColor = 0x33FFFFFF;
                }
                child.setBackgroundColor(dividerColor);
                return true;
            } else if ("nativeAdFlag".equals(type)) {
                TextView flagView = (TextView) child;
                flagView.setTextColor(skinConfig.getTextColor());
                int backgroundColor;
                if (skinConfig.isLightTheme()) {
                    backgroundColor = 0x1A000000;
                } else {
                    backgroundColor = 0x33FFFFFF;
                }
                flagView.setBackgroundColor(backgroundColor);
                return true;
            }
            return false;
        }
    }

}
