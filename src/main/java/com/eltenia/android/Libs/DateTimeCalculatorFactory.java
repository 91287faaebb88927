/*
 * A zero-argument function: each invoke returns a new DateTimeCalculator built from the stored
 * context. The context stays referenced for as long as this factory is.
 */
package com.eltenia.android.Libs;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Builds the DateTimeCalculator for Companion.get, and holds the context until invoked.
 */
public final class DateTimeCalculatorFactory extends Lambda<DateTimeCalculator> implements Function0<DateTimeCalculator> {
    public final Context context;

    @Override
    public final DateTimeCalculator invoke() {
        return new DateTimeCalculator(context);
    }

    public DateTimeCalculatorFactory(Context context) {
        super(0);
        this.context = context;
    }

}
