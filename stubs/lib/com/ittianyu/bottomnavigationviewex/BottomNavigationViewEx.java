/*
 * Stand-in for the BottomNavigationViewEx library, which no registry here serves: a material
 * BottomNavigationView with just the three switches that BaseActivity calls.
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Off: the selected item's label keeps the size of the others instead of growing.
     */
    public void enableAnimation(boolean enable) {
        if (!enable) {
            int caption = androidx.appcompat.R.style.TextAppearance_AppCompat_Caption;
            setItemTextAppearanceInactive(caption);
            setItemTextAppearanceActive(caption);
        }
    }

    /**
     * Off: every item shows its label, not only the selected one.
     */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_AUTO
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    /**
     * Off: the selected item does not move sideways.
     */
    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }
}
