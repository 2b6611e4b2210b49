/*
 * Draws a song's per-frame gains as a waveform, one vertical line per pixel column scaled to the
 * loudest frame, and dims the part outside the clip between two handles. The zoom exponent and the
 * scroll offset turn milliseconds into x positions and back through msToX and xToMs, and both
 * drawing and touch handling use that mapping. Drawing and touch do nothing until setSoundFile has
 * given a song. Dragging a handle moves that end of the clip and tells the listener; dragging
 * elsewhere scrolls; a tap reports the touched time.
 */
package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import clip.SoundFile;

import skin.SkinManager;
import util.DensityUtil;

/**
 * The waveform of the song being cut, with the clip between two handles. Dragging a handle moves
 * that end of the clip, dragging elsewhere scrolls a zoomed waveform, and a tap asks to play from
 * there. Times are in milliseconds; the clip's frames are the SoundFile's.
 */
public class SoundWaveView extends View {

    /**
     * Told when the user moves an end of the clip or taps the waveform.
     */
    public interface OnClipChangedListener {
        void setStartPosition(int msec);

        void setEndPosition(int msec);

        void onWaveformSeek(int msec);
    }

    /**
     * Zoom is an exponent of two, so the waveform is at most 2^6 = 64 view widths wide.
     */
    private static final int MAX_ZOOM = 6;
    /**
     * Shortest clip in milliseconds that a drag may make; getMinRangeTime lowers it to the song's
     * length for songs under a second.
     */
    private static final int MIN_RANGE_TIME = 1000;
    /**
     * Part of the view a gesture began on; TARGET_NONE between gestures, so an ACTION_UP with no
     * recorded ACTION_DOWN reports no seek.
     */
    private static final int TARGET_NONE = 0;
    private static final int TARGET_LEFT = 1;
    private static final int TARGET_RIGHT = 2;
    private static final int TARGET_BODY = 3;

    private final Paint wavePaint = new Paint();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private final float touchSlop;
    private OnClipChangedListener listener;
    private SoundFile soundFile;
    /**
     * Starts at 1 so that gain / maxGain in onDraw never divides by zero, even for an all-silent
     * song.
     */
    private int maxGain = 1;
    /**
     * Exponent: the waveform is getWidth() * 2^zoom pixels wide.
     */
    private int zoom;
    /**
     * Pixels of the waveform scrolled off the left edge, kept within 0 and waveWidth - width by
     * clampOffset.
     */
    private float offset;
    private int clipLeft;
    private int clipRight;
    /**
     * Playing position in milliseconds; it is drawn and followed only while seeking is true.
     */
    private int progress;
    private boolean seeking;
    private int touchTarget;
    /**
     * downX decides whether the finger has passed the touch slop; lastX gives the distance per
     * move event for scrolling.
     */
    private float downX;
    private float lastX;
    private boolean moved;

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius also sets the grab distance of a handle (four radii) and the margin that
        // keeps bars clear of the handle circles.
        handleRadius = DensityUtil.dp2px(context, 6);
        handlePaint.setStrokeWidth(DensityUtil.dp2px(context, 2));
        // Movement below this distance keeps a gesture a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnClipChangedListener(OnClipChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the song, all of it chosen as the clip, and reports both ends to the listener.
     */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        maxGain = 1;
        // Finds the loudest frame, which drawing scales every bar against.
        for (int i = 0; i < soundFile.getNumFrames(); i++) {
            maxGain = Math.max(maxGain, soundFile.getFrameGains()[i]);
        }
        zoom = 0;
        offset = 0;
        clipLeft = 0;
        // A new song starts with all of it as the clip.
        clipRight = getDuration();
        invalidate();
        if (listener != null) {
            listener.setStartPosition(clipLeft);
            listener.setEndPosition(clipRight);
        }
    }

    public SoundFile getSoundFile() {
        return soundFile;
    }

    /**
     * Takes over the song, zoom, scroll, clip and playing position of the view this one replaces.
     */
    public void setEditorState(SoundWaveView old) {
        // Copies the old view's fields, sharing the same SoundFile object; the listener is not
        // copied and is not told anything.
        soundFile = old.soundFile;
        maxGain = old.maxGain;
        zoom = old.zoom;
        offset = old.offset;
        clipLeft = old.clipLeft;
        clipRight = old.clipRight;
        progress = old.progress;
        seeking = old.seeking;
        invalidate();
    }

    /**
     * The song's length in milliseconds, 0 before a song is set.
     */
    public int getDuration() {
        return soundFile == null ? 0 : frameToMs(soundFile.getNumFrames());
    }

    /**
     * The shortest clip the handles can make.
     */
    public int getMinRangeTime() {
        // For a 600 ms song this gives 600, so a drag cannot shorten the clip below the whole
        // song.
        return Math.min(MIN_RANGE_TIME, getDuration());
    }

    public int getClipLeftMilliseconds() {
        return clipLeft;
    }

    public int getClipRightMilliseconds() {
        return clipRight;
    }

    public int getClipDuration() {
        return clipRight - clipLeft;
    }

    public int getStartFrame() {
        return msToFrame(clipLeft);
    }

    public int getEndFrame() {
        return msToFrame(clipRight);
    }

    /**
     * Moves the clip start, kept between 0 and the clip end; notify also tells the listener.
     */
    public void setClipLeft(int msec, boolean notify) {
        // Keeps only 0 <= clipLeft <= clipRight; the minimum length is enforced by the drag code,
        // not here. For example, -50 becomes 0.
        clipLeft = Math.max(0, Math.min(msec, clipRight));
        invalidate();
        if (notify && listener != null) {
            listener.setStartPosition(clipLeft);
        }
    }

    /**
     * Moves the clip end, kept between the clip start and the song's end.
     */
    public void setClipRight(int msec) {
        // Does not tell the listener; the drag code calls setEndPosition itself after this.
        clipRight = Math.max(clipLeft, Math.min(msec, getDuration()));
        invalidate();
    }

    /**
     * The playing position; a zoomed waveform scrolls to keep it in sight while playing.
     */
    public void setProgress(int msec) {
        progress = msec;
        if (seeking) {
            float x = msToX(msec);
            // When the playhead leaves the view, the waveform jumps so it sits a quarter of the
            // width from the left. With width 400 and x = 450, the offset grows by 350 and the
            // playhead lands at x = 100, unless clamping at the end stops it short.
            if (x < 0 || x > getWidth()) {
                offset = clampOffset(offset + x - getWidth() / 4f);
            }
        }
        invalidate();
    }

    /**
     * Whether the playing position is shown, which it is while the clip plays.
     */
    public void setSeek(boolean seeking) {
        this.seeking = seeking;
        invalidate();
    }

    public boolean canZoomIn() {
        return soundFile != null && zoom < MAX_ZOOM;
    }

    public boolean canZoomOut() {
        return soundFile != null && zoom > 0;
    }

    /**
     * Doubles the scale, keeping the middle of the view in place.
     */
    public void zoomIn() {
        if (canZoomIn()) {
            // Middle of the view in waveform pixels; doubling the waveform doubles that
            // coordinate. Width 400, offset 0: the centre is 200, which becomes 400, so the offset
            // is 200.
            float center = offset + getWidth() / 2f;
            zoom++;
            offset = clampOffset(center * 2 - getWidth() / 2f);
            invalidate();
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            float center = offset + getWidth() / 2f;
            zoom--;
            // Halving the waveform halves the centre coordinate; clampOffset pulls the view back
            // inside the smaller waveform.
            offset = clampOffset(center / 2 - getWidth() / 2f);
            invalidate();
        }
    }

    private int frameToMs(int frame) {
        // Uses long arithmetic so frames * samples * 1000 cannot overflow int, and truncates. With
        // 1024 samples per frame at 44100 Hz, 100 frames gives 2321 ms.
        return (int) ((long) frame * soundFile.getSamplesPerFrame() * 1000L / soundFile.getSampleRate());
    }

    private int msToFrame(int msec) {
        // Inverse of frameToMs, also truncating, so getStartFrame and getEndFrame round down.
        return soundFile == null ? 0
                : (int) ((long) msec * soundFile.getSampleRate() / 1000L / soundFile.getSamplesPerFrame());
    }

    /**
     * Width of the whole waveform at the current zoom.
     */
    private float getWaveWidth() {
        // 1 << zoom doubles the width per zoom step.
        return getWidth() * (float) (1 << zoom);
    }

    private float msToX(int msec) {
        int duration = getDuration();
        // The result can be negative or beyond the width for times scrolled out of sight; a song
        // of zero length maps everything to 0.
        return duration <= 0 ? 0 : msec / (float) duration * getWaveWidth() - offset;
    }

    private int xToMs(float x) {
        float wave = getWaveWidth();
        // The fraction is clamped to 0..1, so touches past either end of the waveform give 0 or
        // the full duration.
        return wave <= 0 ? 0 : Math.round(Math.max(0f, Math.min(1f, (x + offset) / wave)) * getDuration());
    }

    private float clampOffset(float value) {
        // At zoom 0 the waveform is as wide as the view, so the offset is always 0.
        return Math.max(0, Math.min(value, getWaveWidth() - getWidth()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped before a song is set or before layout gives the view a width.
        if (soundFile == null || getWidth() == 0) {
            return;
        }
        // A disabled view draws at alpha 110 instead of 255.
        int alpha = isEnabled() ? 255 : 110;
        int themeColor = SkinManager.getInstance().getCurrentSkin().getThemeColor();
        float centerY = getHeight() / 2f;
        // Bars stop two handle radii short of the top and bottom, where the handle circles are
        // drawn.
        float maxHeight = getHeight() / 2f - handleRadius * 2;
        float leftX = msToX(clipLeft);
        float rightX = msToX(clipRight);
        int[] gains = soundFile.getFrameGains();
        int frames = soundFile.getNumFrames();
        float wave = getWaveWidth();
        for (int x = 0; x < getWidth(); x++) {
            // Each pixel column reads a single frame, so some frames are skipped when zoomed out.
            // With 400 px, 4000 frames and zoom 0, column x reads frame 10x.
            int frame = (int) ((x + offset) / wave * frames);
            // Columns past the end of the waveform draw nothing.
            if (frame >= frames) {
                break;
            }
            // At least one pixel tall, so silent frames still show as a line.
            float h = Math.max(1f, gains[frame] / (float) maxGain * maxHeight);
            boolean inside = x >= leftX && x <= rightX;
            wavePaint.setColor(inside ? 0xFFFFFFFF : 0x66FFFFFF);
            // setAlpha overrides the alpha that setColor set; outside the clip an enabled view
            // draws at 255 * 0x66 / 255 = 102.
            wavePaint.setAlpha(inside ? alpha : alpha * 0x66 / 255);
            canvas.drawLine(x, centerY - h, x, centerY + h, wavePaint);
        }
        handlePaint.setColor(themeColor);
        handlePaint.setAlpha(alpha);
        // Both handles are drawn alike: a line with a circle at the top and another at the bottom.
        for (float x : new float[]{leftX, rightX}) {
            canvas.drawLine(x, handleRadius, x, getHeight() - handleRadius, handlePaint);
            canvas.drawCircle(x, handleRadius, handleRadius, handlePaint);
            canvas.drawCircle(x, getHeight() - handleRadius, handleRadius, handlePaint);
        }
        if (seeking) {
            float x = msToX(progress);
            // setColor with an opaque colour also resets the alpha, so the playhead is opaque even
            // when the view is disabled.
            handlePaint.setColor(0xFFFFFFFF);
            canvas.drawLine(x, 0, x, getHeight(), handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the gesture pass to other views.
        if (!isEnabled() || soundFile == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                lastX = x;
                moved = false;
                // The nearer handle wins within four radii; on a tie, for example an empty clip,
                // the left handle is taken.
                float reach = handleRadius * 4;
                float toLeft = Math.abs(x - msToX(clipLeft));
                float toRight = Math.abs(x - msToX(clipRight));
                if (Math.min(toLeft, toRight) <= reach) {
                    touchTarget = toLeft <= toRight ? TARGET_LEFT : TARGET_RIGHT;
                } else {
                    touchTarget = TARGET_BODY;
                }
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop the gesture stays a drag, even if the finger comes back.
                if (!moved && Math.abs(x - downX) > touchSlop) {
                    moved = true;
                }
                if (moved) {
                    if (touchTarget == TARGET_LEFT) {
                        // Keeps the start at least the minimum length before the end and never
                        // below 0. With clipRight 5000 and a 1000 ms minimum, the start stops at
                        // 4000.
                        setClipLeft(Math.min(xToMs(x), Math.max(0, clipRight - getMinRangeTime())), true);
                    } else if (touchTarget == TARGET_RIGHT) {
                        // Keeps the end at least the minimum after the start; setClipRight then
                        // caps it at the song's end.
                        setClipRight(Math.max(xToMs(x), clipLeft + getMinRangeTime()));
                        if (listener != null) {
                            listener.setEndPosition(clipRight);
                        }
                    } else if (touchTarget == TARGET_BODY) {
                        // Subtracting the finger's movement makes the waveform follow the finger.
                        offset = clampOffset(offset - (x - lastX));
                        invalidate();
                    }
                }
                // Updated on every move, including those under the slop, so scrolling starts from
                // the last position instead of jumping by the slop distance.
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                // A tap seeks to the touched time wherever it lands, including on a handle.
                if (!moved && touchTarget != TARGET_NONE && listener != null) {
                    listener.onWaveformSeek(xToMs(x));
                }
                touchTarget = TARGET_NONE;
                // Lets the parent intercept touches again.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchTarget = TARGET_NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
