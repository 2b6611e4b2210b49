/*
 * A TextView that draws scrolling lyrics. When lrcLines holds lines, onDraw centres the current
 * line in the highlight paint and stacks earlier lines above and later lines below, fading each
 * row further out. With no lines it falls back to the TextView text, either the loading message or
 * the failure message. The failure message may carry a search icon, and a tap near it opens the
 * song info dialog. updateTime chooses the current line from the playback time, and onMeasure
 * gives a fixed height of lrcHeight when the height is wrap-content.
 */
package com.prisario.music.model.lrc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.dialog.SongInfoDialog;
import com.prisario.music.model.player.module.PlayerModuleManager;
import util.DensityUtil;

import media.plus.music.musicplayer.R;

@SuppressLint("DrawAllocation")
public class LrcView extends TextView {
    /**
     * Static, so the icon size is computed once and shared by every instance.
     */
    private static int iconSize = 0;
    protected int viewWidth;
    protected int viewHeight;
    protected int lrcHeight;
    protected int lineCount = 3;
    protected int currentLine = 0;
    protected float normalTextSize;
    protected float highlightTextSize;
    protected float lineSpacing;
    protected TextPaint normalPaint;
    protected TextPaint highlightPaint;
    protected LrcLines lrcLines;
    protected boolean loading = false;
    protected CharSequence loadingMsg;
    protected CharSequence failedMsg;
    /**
     * The last playback time given to updateTime, reused by setLrc to choose the starting line for
     * new lyrics.
     */
    private long time;
    private int normalColor;
    private int highlightColor;
    private boolean showMsg = true;
    private boolean useTextMsg;

    public LrcView(Context context) {
        super(context);
        initAttrs(null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public LrcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
    }

    /**
     * Turns the wanted vertical centre of a row into the baseline y that drawText expects, using
     * the paint's font metrics.
     */
    private float centerTextY(Paint paint, float centerY) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return centerY - metrics.descent + (metrics.bottom - metrics.top) / 2;
    }

    public static CharSequence getNoLrcText(Context context) {
        return context.getResources().getString(R.string.no_lrc_1);
    }

    public static CharSequence getFailedText(LrcView lrcView) {
        String text = lrcView.getResources().getString(R.string.no_lrc_2);
        SpannableString spanStr = new SpannableString(text);
        // The "%s" placeholder is replaced by the search icon
        int index = text.indexOf("%s");
        if (index != -1) {
            Drawable d = lrcView.getResources().getDrawable(R.drawable.music_play_search);
            if (iconSize == 0) {
                iconSize = DensityUtil.dp2px(lrcView.getContext(), 24.0F);
            }
            d.setBounds(0, 0, iconSize, iconSize);
            spanStr.setSpan(new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM), index, index + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanStr;
    }

    private void initAttrs(AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attributeSet, R.styleable.Lrc);

            // Attributes are read by index, and the defaults are raw pixel values: 20 normal, 30
            // highlight, 10 spacing.
            normalTextSize = ta
                    .getDimension(5, 20);
            highlightTextSize = ta.getDimension(
                    1, 30);
            lineCount = ta.getInteger(6, 5);
            useTextMsg = ta.getBoolean(3, false);
            lineSpacing = ta.getDimension(2, 10);
            normalColor = ta.getColor(4, Color.WHITE);
            highlightColor = ta.getColor(0, Color.rgb(249, 239, 124));
            ta.recycle();
        } else {
            normalColor = Color.WHITE;
            highlightColor = Color.rgb(249, 239, 124);
            normalTextSize = DensityUtil.spToPx(getContext(), 18.0F);
            highlightTextSize = DensityUtil.spToPx(getContext(), 20.0F);
            lineCount = 4;
            lineSpacing = DensityUtil.dp2px(getContext(), 6.0F);
        }
        // Room for lineCount rows at the highlight size plus a gap above, below and between them,
        // e.g. 30 px text, 5 lines and 10 px spacing give 150 + 60 = 210.
        lrcHeight = (int) (highlightTextSize * lineCount + lineSpacing
                * (lineCount + 1));
        normalPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setTextSize(normalTextSize);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setColor(normalColor);
        normalPaint.setTypeface(Typeface.DEFAULT);
        highlightPaint.setTextSize(highlightTextSize);
        highlightPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint.setColor(highlightColor);
        highlightPaint.setTypeface(Typeface.DEFAULT);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        setTextColor(normalColor);
        setGravity(Gravity.CENTER);
        loadingMsg = getResources().getString(R.string.get_lrc_from_net);
        // useTextMsg chooses the plain failure text over the version with the search icon.
        failedMsg = useTextMsg ? getNoLrcText(getContext()) : getFailedText(this);
    }

    /**
     * Draws the rows as a block centred vertically and returns the block height so the caller can
     * place neighbouring lines. For example, two rows at size 30 with 10 spacing give a height of
     * 70, and the first row centre sits at (height - 70) / 2 + 15.
     */
    public float drawLines(Canvas canvas, String[] texts, Paint paint) {
        if (texts == null || texts.length == 0) {
            return 0;
        }
        float textHeight = texts.length * paint.getTextSize() + lineSpacing * (texts.length - 1);
        float top = (getHeight() - textHeight) / 2 + paint.getTextSize() / 2;
        for (String text : texts) {
            canvas.drawText(text, getWidth() / 2, centerTextY(paint, top), paint);
            top += paint.getTextSize() + lineSpacing;
        }
        return textHeight;
    }

    public void showLoading() {
        loading = true;
        // Clearing the lines makes onDraw fall back to the TextView text, which now holds the
        // loading message.
        lrcLines = null;
        setText(loadingMsg);
        postInvalidate();
    }

    /**
     * The index is assigned inside the condition. A redraw is posted when there are no lyrics, or
     * when getLineIndex returns a line other than -1.
     */
    public synchronized void updateTime(long time) {
        this.time = time;
        LrcLines lines = lrcLines;
        if (lines == null ||
                ((currentLine = lines.getLineIndex(time)) != -1)) {
            postInvalidate();
        }
    }

    public int getLrcHeight() {
        return lrcHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no lyrics, the normal TextView drawing shows the message text, unless showMsg is
        // off.
        if (lrcLines == null || lrcLines.isEmpty()) {
            if (showMsg) {
                super.onDraw(canvas);
            }
            return;
        }
        // Line wrapping is worked out once, at first draw, for the width inside the padding.
        if (!lrcLines.laidOut) {
            lrcLines.layout(highlightPaint, viewWidth - getPaddingLeft() - getPaddingRight());
        }
        // One lyric line may wrap into several rows split on newlines, and all of them are
        // highlighted.
        float currentLineHeight = drawLines(canvas, lrcLines.getLine(currentLine).split("\n"), highlightPaint);
        float centerX = viewWidth / 2;
        float spaceHeight = normalTextSize + lineSpacing;
        int alpha = 255;
        // Earlier lines are drawn upwards, fading out step by step
        float top = (viewHeight - currentLineHeight) / 2 - lineSpacing - normalTextSize / 2;
        for (int i = currentLine - 1; i >= 0; i--) {
            String[] s = lrcLines.getLine(i).split("\n");
            for (int j = s.length - 1; j >= 0; j--) {
                // Rows past the top edge are skipped. Alpha drops 20 per drawn row, 235 for the
                // first row, and reaches 0 on the 13th row, when 15 is below 20.
                if (top > normalTextSize / 2) {
                    alpha = alpha < 20 ? 0 : alpha - 20;
                    normalPaint.setAlpha(alpha);
                    canvas.drawText(s[j], centerX, centerTextY(normalPaint, top), normalPaint);
                    top -= spaceHeight;
                }
            }
        }
        alpha = 255;
        // Later lines are drawn downwards, fading out step by step
        top = (viewHeight + currentLineHeight) / 2 + lineSpacing + normalTextSize / 2;
        for (int i = currentLine + 1; i < lrcLines.size(); i++) {
            String[] strings = lrcLines.getLine(i).split("\n");
            for (int j = 0; j < strings.length; j++) {
                if (top < viewHeight - normalTextSize / 2) {
                    alpha = alpha < 20 ? 0 : alpha - 20;
                    normalPaint.setAlpha(alpha);
                    canvas.drawText(strings[j], centerX, centerTextY(normalPaint, top), normalPaint);
                    top += spaceHeight;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap-content heights are turned into an exact lrcHeight, while exact and unspecified
        // specs are left as they are.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(lrcHeight,
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The measured size is stored for onDraw, which uses it to centre lines and lay them out.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Finds the icon's probable centre by assuming the centred message ends with the icon: the
     * right edge of the centred text minus half the icon. A touch within 1.5 icon sizes on both
     * axes is consumed, so the UP event also arrives here, and the dialog opens only on UP.
     */
    private boolean handleIconTouch(MotionEvent event) {
        int w = (int) normalPaint.measureText(failedMsg, 0, failedMsg.length());
        int h = (int) normalPaint.getTextSize();
        int y = getPaddingTop() + (getHeight() - h - getPaddingTop() - getPaddingBottom()) / 2;
        int x = getWidth() - getPaddingRight() - (getWidth() - w - getPaddingLeft() - getPaddingRight()) / 2 - iconSize / 2;
        if (Math.abs(event.getX() - x) > iconSize * 3 / 2 || Math.abs(event.getY() - y) > iconSize * 3 / 2) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            openSearchDialog();
        }
        return true;
    }

    private void openSearchDialog() {
        // The dialog needs a fragment manager, so it opens only when the view sits inside a
        // BaseActivity.
        if (getContext() instanceof BaseActivity) {
            SongInfoDialog.newInstance(PlayerModuleManager.getInstance().getCurrentMusic()).show(((BaseActivity) getContext()).getSupportFragmentManager(), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // TextView keeps spanned text as a SpannedString, so this test holds only while the icon
        // version of the failure message is shown.
        if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP)
                && getText() instanceof SpannedString
                && (lrcLines == null || lrcLines.isEmpty())
                && showMsg) {
            return handleIconTouch(event);
        }
        return super.onTouchEvent(event);
    }

    public void setColor(int color) {
        // Only the current line's colour changes; the other lines keep normalColor.
        highlightPaint.setColor(color);
        postInvalidate();
    }

    /**
     * Only the stored message changes; it becomes the view text on the next setLrc or setShowMsg
     * call.
     */
    public void setFailedMsg(CharSequence failedMsg) {
        this.failedMsg = failedMsg;
        if (!loading) {
            postInvalidate();
        }
    }

    public void setLoadingMsg(CharSequence msg) {
        loadingMsg = msg;
        // While loading, the new message replaces the text on screen at once.
        if (loading) {
            setText(loadingMsg);
            postInvalidate();
        }
    }

    public void setLrc(LrcLines lines) {
        loading = false;
        lrcLines = lines;
        if (lines != null) {
            currentLine = lrcLines.getLineIndex(time);
        }
        // The failure text is always set, but onDraw shows it only when the new lines are null or
        // empty.
        setText(failedMsg);
        postInvalidate();
    }

    public void setShowMsg(boolean showMsg) {
        this.showMsg = showMsg;
        // The text is reset to match the current mode, so the right message is ready once showMsg
        // allows drawing it.
        setText(loading ? loadingMsg : failedMsg);
    }

}
