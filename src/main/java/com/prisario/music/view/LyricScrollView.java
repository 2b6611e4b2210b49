/*
 * ScrollView that caps its measured height at maxHeight when that is positive. At zero or below it
 * measures normally.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

	public class LyricScrollView extends ScrollView {
	    private int maxHeight;

	    public LyricScrollView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public LyricScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
	        super(context, attrs, defStyleAttr);
	    }

	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        if (maxHeight > 0) {
	            int height = MeasureSpec.getSize(heightMeasureSpec);
	            if (height > maxHeight) {
	                // The parent's mode is kept. For example, AT_MOST 800 with maxHeight 500
	                // becomes AT_MOST 500.
	                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec));
	            }
	        }
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    }

	    public void setMaxHeight(int maxHeight) {
	        // No layout is requested here, so a new cap applies on the next measure pass.
	        this.maxHeight = maxHeight;
	    }
	}
