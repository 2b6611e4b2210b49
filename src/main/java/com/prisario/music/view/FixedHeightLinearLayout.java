/*
 * LinearLayout that measures itself at an exact height. It uses the height set through
 * setFixedHeight when that is positive, and otherwise the size from the parent's height spec.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FixedHeightLinearLayout extends LinearLayout {
	/**
	 * -1, or any value of zero or below, means the parent's height is used.
	 */
	private int fixedHeight = -1;

	public FixedHeightLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureHeight = fixedHeight > 0 ?fixedHeight:MeasureSpec.getSize(heightMeasureSpec);
		// When the size is zero, as an UNSPECIFIED spec may carry, the parent's spec is passed on
		// unchanged.
		if(measureHeight>0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureHeight ,MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setFixedHeight(int fixedHeight) {
		this.fixedHeight = fixedHeight;
		// requestLayout makes the new height take effect on the next layout pass.
		requestLayout();
	}
}
