/*
 * A layout widget that holds four margins, two resolved side values and a size. It measures
 * widgets through the parent container's Measurer. applyConstraints measures one widget with the
 * given behaviours and sizes. measureChildren walks the child array, skipping nulls, guidelines
 * and children fully bound by match-constraint. It measures the rest with match-constraint turned
 * into wrap-content. A dependency change marks every non-null child invalid.
 */
package layout;

import java.util.HashSet;

import measuring.Measurement;

public class ConstraintHelper extends ConstraintWidgetBase {
    private int leftMargin = 0;
    private int topMargin = 0;
    private int rightMargin = 0;
    private int bottomMargin = 0;

    private int resolvedLeft = 0;
    private int resolvedRight = 0;

    private boolean validated = false;
    private int width = 0;
    private int height = 0;
    /**
     * One scratch object shared by both measuring methods. Each call fills in the inputs, calls
     * the measurer and copies the outputs before the next call reuses it.
     */
    protected Measurement.Measure measure = new Measurement.Measure();
    /**
     * Filled from the parent container on the first applyConstraints call. measureChildren does
     * not use this field and looks the measurer up again on each call.
     */
    Measurement.Measurer measurer = null;

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public int getTopMargin() {
        return this.topMargin;
    }

    public int getResolvedLeft() {
        return this.resolvedLeft;
    }

    public int getResolvedRight() {
        return this.resolvedRight;
    }

    public int getLeftMargin() {
        return this.leftMargin;
    }

    public void onLayout(int top, int left, int right, int bottom) {
    }

    /**
     * Results are copied onto the widget, including whether it has a baseline and the baseline
     * distance.
     */
    protected void applyConstraints(ConstraintWidget constraintWidget, DimensionBehaviour widthBehaviour, int width,
                                    DimensionBehaviour heightBehaviour, int height) {
        if (this.measurer == null && getParent() != null) {
            this.measurer = ((LayoutContainer) getParent()).getMeasurer();
        }
        this.measure.horizontalBehavior = widthBehaviour;
        this.measure.verticalBehavior = heightBehaviour;
        this.measure.horizontalDimension = width;
        this.measure.verticalDimension = height;
        this.measurer.measure(constraintWidget, this.measure);
        constraintWidget.setMeasuredWidth(this.measure.measuredWidth);
        constraintWidget.setMeasuredHeight(this.measure.measuredHeight);
        constraintWidget.setMeasuredHasBaseline(this.measure.hasBaseline);
        constraintWidget.setBaselineDistance(this.measure.baseline);
    }

    /**
     * Returns false without measuring anything when there is no parent or the parent has no
     * measurer. Otherwise it returns true, even when there are no children.
     */
    protected boolean measureChildren() {
        Measurement.Measurer measurer;
        if (this.parentWidget != null) {
            measurer = ((LayoutContainer) this.parentWidget).getMeasurer();
        } else {
            measurer = null;
        }
        if (measurer == null) {
            return false;
        }
        int i = 0;
        while (i < this.childCount) {
            boolean z;
            ConstraintWidget child = this.children[i];
            if (!(child == null || (child instanceof Guideline))) {
                DimensionBehaviour widthBehaviour = child.getDimensionBehaviour(0);
                DimensionBehaviour heightBehaviour = child.getDimensionBehaviour(1);
                // A child is skipped when both dimensions are match-constraint and neither match
                // type is 1. Example: width match-constraint with type 0 and height of any other
                // behaviour is measured, with its width treated as wrap-content.
                if (widthBehaviour == DimensionBehaviour.MATCH_CONSTRAINT && child.horizontalMatchType != 1 && heightBehaviour == DimensionBehaviour.MATCH_CONSTRAINT && child.verticalMatchType != 1) {
                    z = true;
                } else {
                    z = false;
                }
                if (!z) {
                    if (widthBehaviour == DimensionBehaviour.MATCH_CONSTRAINT) {
                        widthBehaviour = DimensionBehaviour.WRAP_CONTENT;
                    }
                    if (heightBehaviour == DimensionBehaviour.MATCH_CONSTRAINT) {
                        heightBehaviour = DimensionBehaviour.WRAP_CONTENT;
                    }
                    this.measure.horizontalBehavior = widthBehaviour;
                    this.measure.verticalBehavior = heightBehaviour;
                    // The child's layout width and height are the dimensions it is measured
                    // against.
                    this.measure.horizontalDimension = child.getLayoutWidth();
                    this.measure.verticalDimension = child.getLayoutHeight();
                    measurer.measure(child, this.measure);
                    child.setMeasuredWidth(this.measure.measuredWidth);
                    child.setMeasuredHeight(this.measure.measuredHeight);
                    // Unlike applyConstraints, this does not copy the has-baseline flag.
                    child.setBaselineDistance(this.measure.baseline);
                }
            }
            i++;
        }
        return true;
    }

    public boolean isValidated() {
        return this.validated;
    }

    protected void setValidated(boolean validated) {
        this.validated = validated;
    }

    /**
     * The first argument becomes width and the second becomes height.
     */
    public void setSize(int left, int width) {
        this.width = left;
        this.height = width;
    }

    /**
     * Applies one value to all four margins but leaves the resolved sides as they were.
     */
    public void setMargins(int margins) {
        this.leftMargin = margins;
        this.topMargin = margins;
        this.rightMargin = margins;
        this.bottomMargin = margins;
    }

    public void setTopMargin(int margins) {
        this.topMargin = margins;
    }

    public void setBottomMargin(int margins) {
        this.bottomMargin = margins;
    }

    public void setResolvedLeft(int margin) {
        this.resolvedLeft = margin;
    }

    public void setResolvedRight(int margin) {
        this.resolvedRight = margin;
    }

    /**
     * Also overwrites both resolved sides with the same value.
     */
    public void setRightMargins(int margins) {
        this.rightMargin = margins;
        this.resolvedLeft = margins;
        this.resolvedRight = margins;
    }

    public void setLeftMargin(int margin) {
        this.leftMargin = margin;
    }

    @Override
    public void onDependencyChanged(LayoutContainer container) {
        invalidateChildren();
    }

    /**
     * Does nothing unless the right or bottom margin is positive. Example: right 8 and bottom 4
     * give left 8 and right 4 with the flag false, and left 4 and right 8 with it true.
     */
    public void updateResolvedSides(boolean isLegacyLayoutEngineRtl) {
        if (this.rightMargin > 0 || this.bottomMargin > 0) {
            if (isLegacyLayoutEngineRtl) {
                this.resolvedLeft = this.bottomMargin;
                this.resolvedRight = this.rightMargin;
                return;
            }
            this.resolvedLeft = this.rightMargin;
            this.resolvedRight = this.bottomMargin;
        }
    }

    public void invalidateChildren() {
        for (int i = 0; i < this.childCount; i++) {
            ConstraintWidget child = this.children[i];
            if (child != null) {
                child.markInvalid(true);
            }
        }
    }

    /**
     * Returns true at the first child found in the set; with a childCount of 0 it returns false.
     */
    public boolean containsAny(HashSet<ConstraintWidget> children) {
        for (int i = 0; i < this.childCount; i++) {
            if (children.contains(this.children[i])) {
                return true;
            }
        }
        return false;
    }
}
