/*
 * A text field that reports its events through one byte-valued callback: focus gained, focus lost,
 * the back key and the keyboard's search action. Each of the three constructors installs the same
 * focus and editor-action listeners, and back is caught in onKeyPreIme. Every handler reads
 * c_callback at the moment of the event, so setCallback may be called at any time after
 * construction. Events that happen before it is set, or while it is null, are dropped.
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

public final class SearchViewEditText extends AppCompatEditText {
    // Receives 0 on focus gained, 1 on focus lost, 2 on back key, 3 on search action
    Function1<? super Byte, Unit> c_callback;
    
    /**
     * Replaces any earlier callback; passing null stops all reports.
     */
    public final void setCallback(Function1<? super Byte, Unit> c_callback) {
        this.c_callback = c_callback;
    }
    
    
    /**
     * The key action is not checked, so one press of back normally reports 2 twice: once for the
     * key-down event and once for the key-up event.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees the back key before the input method, so it is reported even
        // while the keyboard is open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Function1<? super Byte, Unit> callback = this.c_callback;
            if(callback != null)
            callback.invoke((byte)2);
        }
        // Only back is consumed here; every other key goes on to the input method and the view.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyPreIme(keyCode, event);
    }

    /**
     * The three constructors differ only in their super call and each installs identical
     * listeners, so the field behaves the same whether it is built in code or inflated from XML.
     */
    public SearchViewEditText(Context ctx) {
        super(ctx);
        // A view keeps only one focus listener, so a later setOnFocusChangeListener call elsewhere
        // replaces this one and ends the 0 and 1 reports.
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                Function1<? super Byte, Unit> callback;
                if (hasFocus) {
                    callback = SearchViewEditText.this.c_callback;
                    if(callback != null)
                    callback.invoke((byte)0);
                } else {
                    callback = SearchViewEditText.this.c_callback;
                    if(callback != null)
                    callback.invoke((byte)1);
                }
            }
        });
        // In the same way, a later setOnEditorActionListener call replaces this listener and ends
        // report 3.
        this.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView view, int i, KeyEvent event) {
                // Other action ids are not reported.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    Function1<? super Byte, Unit> callback = SearchViewEditText.this.c_callback;
                    if(callback != null)
                    callback.invoke((byte)3);
                }

                // Returning true for every action id marks each one as handled, so the framework's
                // default handling, such as moving focus on Next or hiding the keyboard on Done,
                // does not run.
                return true;
            }
        });
    }
    
    /**
     * Used when the field is inflated from XML; it sets up the same listeners as the one-argument
     * constructor.
     */
    public SearchViewEditText(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                Function1<? super Byte, Unit> callback;
                if (hasFocus) {
                    callback = SearchViewEditText.this.c_callback;
                    if(callback != null)
                    callback.invoke((byte)0);
                } else {
                    callback = SearchViewEditText.this.c_callback;
                    if(callback != null)
                    callback.invoke((byte)1);
                }
            }
        });
        this.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView view, int i, KeyEvent event) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    Function1<? super Byte, Unit> callback = SearchViewEditText.this.c_callback;
                    if(callback != null)
                    callback.invoke((byte)3);
                }

                return true;
            }
        });
    }
    
    /**
     * Used with a default style attribute; its listeners match those of the other constructors.
     */
    public SearchViewEditText(Context ctx, AttributeSet attr, int defStyleAttr) {
        super(ctx, attr, defStyleAttr);
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                Function1<? super Byte, Unit> callback;
                if (hasFocus) {
                    callback = SearchViewEditText.this.c_callback;
                    if(callback != null)
                    callback.invoke((byte)0);
                } else {
                    callback = SearchViewEditText.this.c_callback;
                    if(callback != null)
                    callback.invoke((byte)1);
                }
            }
        });
        this.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView view, int i, KeyEvent event) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    Function1<? super Byte, Unit> callback = SearchViewEditText.this.c_callback;
                    if(callback != null)
                    callback.invoke((byte)3);
                }

                return true;
            }
        });
    }
}
