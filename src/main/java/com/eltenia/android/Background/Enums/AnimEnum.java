package com.eltenia.android.Background.Enums;

import com.eltenia.android.R;

/**
 * Pairs enter and exit animations for left, right and bottom. Each constant holds an R.anim
 * resource id, which getValue returns.
 */
public enum  AnimEnum {
    ENTER_LEFT(R.anim.enter_from_left),
    EXIT_LEFT(R.anim.exit_out_left),

    ENTER_RIGHT(R.anim.enter_from_right),
    EXIT_RIGHT(R.anim.exit_out_right),

    ENTER_BOTTOM(R.anim.enter_from_bottom),
    EXIT_BOTTOM(R.anim.exit_out_bottom);

    private final int value;


    AnimEnum(int enterAnim) {
        this.value=enterAnim;
    }

    public final int getValue() {
        return value;
    }
}
