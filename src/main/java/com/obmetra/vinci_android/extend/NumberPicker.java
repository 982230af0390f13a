/*
 * Styles the text field of the platform number picker. Every child added through the three addView
 * overloads is passed to applyFont, and an EditText child gets the font from
 * fonts/Oswald-Regular.ttf at text size 11; other child types are left as they are.
 */
package com.obmetra.vinci_android.extend;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void applyFont(final View view) {
        Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Oswald-Regular.ttf");
        if (view instanceof EditText) {
            ((EditText) view).setTextSize(11f);
            ((EditText) view).setTypeface(font);
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        applyFont(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        applyFont(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        applyFont(child);
    }
}
