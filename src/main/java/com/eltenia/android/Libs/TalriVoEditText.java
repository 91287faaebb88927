/*
 * A text field drawn in a font bundled in assets, which reports focus gained, focus lost and the
 * back key through one byte-valued callback. Each constructor loads the font and installs the
 * focus listener, and back is caught in onKeyPreIme. The callback is read when each event happens,
 * so it may be set at any time, and events are dropped while it is null.
 */
package com.eltenia.android.Libs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TalriVoEditText extends AppCompatEditText {
    // Receives 0 on focus gained, 1 on focus lost, 2 on back key
    Function1<? super Byte, Unit> c_callback;
    
    public final void setCallback(Function1<? super Byte, Unit> c_callback) {
        this.c_callback = c_callback;
    }
    
    
    /**
     * The key action is not checked, so one press of back normally reports 2 twice: once for the
     * key-down event and once for the key-up event.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Seen before the input method, the back key is reported even while the keyboard
        // is open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Function1<? super Byte, Unit> callback = this.c_callback;
            if(callback != null)
            callback.invoke((byte)2);
        }
        // Only back is consumed here; every other key goes on to the input method and the view.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyPreIme(keyCode, event);
    }
    
    public TalriVoEditText(Context ctx) {
        super(ctx);
        // createFromAsset reads the font at each construction and throws a RuntimeException when
        // the asset can't be found, so every field built this way depends on that file.
        this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "text_font.ttf"));
        // A view holds only one focus listener, so a later setOnFocusChangeListener call replaces
        // this one and ends the focus reports.
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                Function1<? super Byte, Unit> callback;
                if (hasFocus) {
                    callback = TalriVoEditText.this.c_callback;
                    if(callback != null)
                    callback.invoke((byte)0);
                } else {
                    callback = TalriVoEditText.this.c_callback;
                    if(callback != null)
                    callback.invoke((byte)1);
                }
            }
        });
    }
    
    /**
     * The XML-inflated form. The font set here comes after the super call, so it replaces any
     * typeface given in the attributes.
     */
    public TalriVoEditText(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "text_font.ttf"));
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                Function1<? super Byte, Unit> callback;
                if (hasFocus) {
                    callback = TalriVoEditText.this.c_callback;
                    if(callback != null)
                    callback.invoke((byte)0);
                } else {
                    callback = TalriVoEditText.this.c_callback;
                    if(callback != null)
                    callback.invoke((byte)1);
                }

            }
        });

    }
    
    /**
     * Same setup as the other two constructors, with a default style attribute.
     */
    public TalriVoEditText(Context ctx, AttributeSet attr, int defStyleAttr) {
        super(ctx, attr, defStyleAttr);
        this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "text_font.ttf"));
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                Function1<? super Byte, Unit> callback;
                if (hasFocus) {
                    callback = TalriVoEditText.this.c_callback;
                    if(callback != null)
                    callback.invoke((byte)0);
                } else {
                    callback = TalriVoEditText.this.c_callback;
                    if(callback != null)
                    callback.invoke((byte)1);
                }

            }
        });
    }

}
