package com.calsatia.chinhuaheng.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height is forced to equal its measured width, so the height constraint from the
 * parent is ignored.
 */
public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { // custom view measure algorithm
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); // standard view measure

        int size = getMeasuredWidth(); // get the measured width (and side too)

        setMeasuredDimension(size, size); // set dimensions
    }
}
