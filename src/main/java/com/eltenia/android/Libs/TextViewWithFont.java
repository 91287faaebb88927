/*
 * Sets a text view's typeface from one of two font files in the app's assets, chosen by a boolean.
 * When the view is inflated through the two-argument constructor, the boolean is read from the
 * first attribute of StyleableRes.textviewwithfont_stylesheet. Code can pass the boolean directly
 * to the Context-and-boolean constructor. The one-argument and three-argument constructors set no
 * typeface, so the view keeps the default from its style.
 */
package com.eltenia.android.Libs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.main.StyleableRes;

import kotlin.jvm.internal.Intrinsics;

public class TextViewWithFont extends AppCompatTextView {
    public TextViewWithFont(Context context) {
        super( context);
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
    }

    /**
     * Unlike the two-argument constructor, this one reads no attributes and leaves the typeface
     * unchanged.
     */
    public TextViewWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs,  defStyleAttr);
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "ctx");
            throw null;
        }
        if (attrs == null) {
            Intrinsics.checkNotNullParameter(attrs, "attr");
            throw null;
        }

    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super( context, attrs);
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        if (attrs == null) {
            Intrinsics.checkNotNullParameter(attrs, "attrs");
            throw null;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.textviewwithfont_stylesheet);
        Intrinsics.checkNotNullExpressionValue(a, "context.obtainStyledAttr…tviewwithfont_stylesheet)");
        // Index 0 is the first entry of the styleable array. When the attribute is absent, the
        // default false selects text_font.ttf.
        setTypeface(getFontWithSelector(a.getBoolean(0, false)));
    }

    // Picks the icon font when solid is set, the text font otherwise
    private final Typeface getFontWithSelector(boolean solid) {
        Typeface typeface;
        String message;
        if (solid) {
            Context context = this.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            // Nothing is cached: every call reads the font file from assets again, so each view
            // creates its own Typeface.
            typeface = Typeface.createFromAsset(context.getAssets(), "solid_icon.ttf");
            message = "Typeface.createFromAsset…assets, \"solid_icon.ttf\")";
        } else {
            Context context = this.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            typeface = Typeface.createFromAsset(context.getAssets(), "text_font.ttf");
            message = "Typeface.createFromAsset….assets, \"text_font.ttf\")";
        }

        Intrinsics.checkNotNullExpressionValue(typeface, message);
        return typeface;
    }

    /**
     * For views built in code. The solid flag plays the same role as the XML attribute in the
     * two-argument constructor.
     */
    public TextViewWithFont(Context context, boolean solid) {
        super( context);
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }

        this.setTypeface(getFontWithSelector(solid));
    }
}
