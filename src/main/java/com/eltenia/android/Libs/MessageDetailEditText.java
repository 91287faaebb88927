/*
 * Text field that reports to a one-argument callback only when its trimmed text changes between
 * blank and non-blank. Each of the three constructors adds the same TextWatcher, whose
 * afterTextChanged compares the new text with the isEmpty flag. Only a change of that state calls
 * the callback, with TRUE for text and FALSE for blank. The callback may be set or replaced at any
 * time through setCallback.
 */
package com.eltenia.android.Libs;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MessageDetailEditText extends AppCompatEditText {

    /**
     * Last state seen, starting as empty, so the first non-blank text reports TRUE.
     */
    boolean isEmpty = true;
    /**
     * May be null; changes made while it is null still update isEmpty, so the callback only hears
     * of the transitions that follow.
     */
    Function1<? super Boolean, Unit> callback;

    /**
     * The same watcher is added in all three constructors, so a change to its logic must be made
     * in each.
     */
    public MessageDetailEditText(Context ctx) {
        super(ctx);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }


            @Override
            public void afterTextChanged(Editable s) {

                // Kotlin trim removes leading and trailing whitespace, so text of only spaces
                // counts as blank.
                CharSequence trimValue = s != null ? StringsKt.trim(s) : null;
                Boolean hasText;
                if (trimValue != null) {
                    hasText = trimValue.length() > 0;
                } else {
                    hasText = null;
                }

                Boolean isNotEmpty = hasText;
                // A null Editable ends here with a NullPointerException from throwNpe.
                if (isNotEmpty == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                // TRUE fires only on a blank to non-blank change: typing "h" then "hi" reports
                // once.
                if (((Boolean) isNotEmpty) && isEmpty) {
                    isEmpty = false;
                    if (callback != null) {
                        callback.invoke(Boolean.TRUE);
                    }
                }

                else if (trimValue.length() == 0) {
                    if (!isEmpty) {
                        isEmpty = true;
                        if (callback != null) {
                            callback.invoke(Boolean.FALSE);
                        }
                    }
                }
            }
        });
    }


    /**
     * Passing null stops notifications while isEmpty keeps tracking.
     */
    public final void setCallback(Function1<? super Boolean, Unit> calback) {
        this.callback = calback;
    }


    /**
     * Inflated from XML with attributes; the watcher is the same as above.
     */
    public MessageDetailEditText(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {

                CharSequence trimValue = s != null ? StringsKt.trim(s) : null;
                Boolean hasText;
                if (trimValue != null) {
                    hasText = trimValue.length() > 0;
                } else {
                    hasText = null;
                }

                Boolean isNotEmpty = hasText;
                if (isNotEmpty == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                if (((Boolean) isNotEmpty) && isEmpty) {
                    isEmpty = false;
                    if (callback != null) {
                        callback.invoke(Boolean.TRUE);
                    }
                }

                else if (trimValue.length() == 0) {
                    if (!isEmpty) {
                        isEmpty = true;
                        if (callback != null) {
                            callback.invoke(Boolean.FALSE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds a default style attribute; the watcher is again the same.
     */
    public MessageDetailEditText(Context ctx, AttributeSet attr, int defStyleAttr) {
        super(ctx, attr, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }


            @Override
            public void afterTextChanged(Editable s) {

                CharSequence trimValue = s != null ? StringsKt.trim(s) : null;
                Boolean hasText;
                if (trimValue != null) {
                    hasText = trimValue.length() > 0;
                } else {
                    hasText = null;
                }

                Boolean isNotEmpty = hasText;
                if (isNotEmpty == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                if (((Boolean) isNotEmpty) && isEmpty) {
                    isEmpty = false;
                    if (callback != null) {
                        callback.invoke(Boolean.TRUE);
                    }
                }

                else if (trimValue.length() == 0) {
                    if (!isEmpty) {
                        isEmpty = true;
                        if (callback != null) {
                            callback.invoke(Boolean.FALSE);
                        }
                    }
                }
            }
        });
    }

}
