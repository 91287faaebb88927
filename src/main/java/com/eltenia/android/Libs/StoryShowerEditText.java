/*
 * Turns focus changes, the back key and the IME done action into single byte codes sent to one
 * callback stored in c_callback. Each of the three constructors installs the same focus and
 * editor-action listeners, and onKeyPreIme handles the back key. Every handler reads c_callback
 * only when an event fires, so setCallback may be called after construction. Until it is called,
 * events are dropped.
 */
package com.eltenia.android.Libs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class StoryShowerEditText extends AppCompatEditText
{
    /**
     * Null until setCallback runs. It is shared by all listeners and read at event time, so
     * replacing it affects listeners that are already installed.
     */
    Function1<? super Byte, Unit> c_callback;

    /**
     * A null argument is rejected by Intrinsics.checkNotNullParameter before the field changes, so
     * this method cannot clear a callback once one is set.
     */
    public final void setCallback(Function1<? super Byte, Unit> callback) {
        if (callback == null) {
            Intrinsics.checkNotNullParameter(callback, "calback");
            throw null;
        }
        c_callback = callback;
    }

    // Reports the back key as event 2; back alone is consumed before the IME sees it
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Function1 callback = c_callback;
            if(callback!=null){
                callback.invoke((byte)2);
            }
        }
        // The short-circuit means super.onKeyPreIme is not called for back. Every other key gets
        // the default handling and is not reported.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyPreIme(keyCode, event);
    }

    /**
     * Constructor for creating the view in code. The listeners installed here outlive construction
     * and pick up whatever callback is set later.
     */
    public StoryShowerEditText(Context ctx) {
        super(ctx);
        if (ctx == null) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            throw null;
        }

        // Focus gained reports event 0, focus lost reports event 1
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            public final void onFocusChange(View v, boolean hasFocus){
                Function1 callback;
                byte state;
                if(hasFocus) {
                    callback=c_callback;
                    state=0;
                }
                else {
                    callback=c_callback;
                    state=1;
                }

                // With no callback set yet, the focus change is ignored.
                if(callback== null) return;

                callback.invoke(state);

            }
        });
        // The "done" editor action reports event 3
        this.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other actions are reported to no one.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    Function1 callback = c_callback;
                    if(callback!=null){
                        callback.invoke((byte)3);
                    }
                }
                // Returning true for every action, including ones other than done, marks it
                // handled, so the text view's own handling of those actions is skipped.
                return true;
            }
        });
    }

    /**
     * Constructor used for XML inflation. It installs the same two listeners as the one-argument
     * constructor and requires attrs to be non-null.
     */
    public StoryShowerEditText(Context context, AttributeSet attrs) {
        super( context, attrs);
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "ctx");
            throw null;
        };
        if (attrs == null) {
            Intrinsics.checkNotNullParameter(attrs, "attr");
            throw null;
        };



        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            public final void onFocusChange(View v, boolean hasFocus){
                Function1 callback;
                byte state;
                if(hasFocus) {
                    callback=c_callback;
                    state=0;
                }
                else {
                    callback=c_callback;
                    state=1;
                }

                if(callback== null) return;

                callback.invoke(state);

            }
        });
        this.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    Function1 callback = c_callback;
                    if(callback!=null){
                        callback.invoke((byte)3);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Variant with a default style attribute. It sets up the same listeners, with the same null
     * checks on context and attrs.
     */
    public StoryShowerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs,  defStyleAttr);
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "ctx");
            throw null;
        };
        if (attrs == null) {
            Intrinsics.checkNotNullParameter(attrs, "attr");
            throw null;
        };


        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            public final void onFocusChange(View v, boolean hasFocus){
                Function1 callback;
                byte state;
                if(hasFocus) {
                    callback=c_callback;
                    state=0;
                }
                else {
                    callback=c_callback;
                    state=1;
                }

                if(callback== null) return;

                callback.invoke(state);

            }
        });
        this.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    Function1 callback = c_callback;
                    if(callback!=null){
                        callback.invoke((byte)3);
                    }
                }
                return true;
            }
        });
    }
}
