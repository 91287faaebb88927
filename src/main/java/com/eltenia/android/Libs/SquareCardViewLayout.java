/*
 * A card view that measures itself square by passing its width constraint for both axes, so its
 * height follows its width.
 */
package com.eltenia.android.Libs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public final class SquareCardViewLayout extends CardView {
    // Uses the width spec for both dimensions to keep the card square
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, an EXACTLY 300 px width spec gives a 300 by 300 card whatever height the
        // parent offers.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
    
    public SquareCardViewLayout(Context context) {
        super(context);
    }
    
    public SquareCardViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SquareCardViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
