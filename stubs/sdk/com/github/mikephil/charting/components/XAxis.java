/*
 * Stand-in for MPAndroidChart's XAxis (the library is not served by Maven Central): the horizontal
 * axis - its position, label rotation and the label positions the chart worked out. Own code
 * written from the app's calls.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE}

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private float mLabelRotationAngle = 0f;
    /** Axis values that get a label (set by the chart before drawing). */
    public float[] mEntries = new float[0];
    /** Where each label is drawn, in axis values (shifted when labels are centred). */
    public float[] mCenteredEntries = new float[0];

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public float getLabelRotationAngle() {
        return mLabelRotationAngle;
    }

    /** Rotation of the labels in degrees (negative = counter-clockwise). */
    public void setLabelRotationAngle(float angle) {
        mLabelRotationAngle = angle;
    }
}
