package com.petterp.floatingx.assist;

import android.view.Gravity;

/** Replacement for the FloatingX library (not served): the corner a floating view keeps to. */
public enum FxGravity {
    /**
     * Only two of the library's corners exist here.
     */
    LEFT_OR_TOP(Gravity.LEFT | Gravity.TOP),
    RIGHT_OR_TOP(Gravity.RIGHT | Gravity.TOP);

    public final int value;

    FxGravity(int value) {
        this.value = value;
    }
}
