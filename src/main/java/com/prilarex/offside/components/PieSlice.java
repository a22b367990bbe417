package com.prilarex.offside.components;

/**
 * One slice of a PieGraph: its colour and its value, drawn in proportion to the sum of all slices.
 */
public class PieSlice {
    int mColor;
    float mValue;

    public void setColor(int color) {
        mColor = color;
    }

    public void setValue(float value) {
        mValue = value;
    }
}
