/*
 * Shows a short toast whose custom view is a horizontal row with a status icon and a message, on a
 * success or error background chosen by one flag. Callers get an instance from Companion.get and
 * then call show. The instance holds only the context, which show passes to the toast and to both
 * child views. getToastView builds the same row from factory functions the caller supplies,
 * instead of the two private helpers.
 */
package com.eltenia.android.Libs;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eltenia.android.R;

import kotlin.LazyKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class PopupMain {
    public static final Companion Companion = new Companion();
    
    private final Context mContext;
    
    
    public PopupMain(Context mContext) {
        this.mContext = mContext;
    }
    
    public static final class Companion {
        /**
         * Each call builds a new Lazy and reads its value at once, so each call returns a new
         * PopupMain for the given context and nothing is cached between calls.
         */
        public final PopupMain get(final Context context) {
            // Lazily creates the popup for the given context
            return LazyKt.lazy(new Function0<PopupMain>() {
                @Override
                public final PopupMain invoke() {
                    return new PopupMain(context);
                }
            }).getValue();
        }
        
        private Companion() {
        }
        
        
    }
    
    
    /**
     * This must run on a thread with a Looper, normally the main thread, because a Toast is
     * created here. isOk picks both the background and the icon, so true gives the success pair
     * and false gives the error pair.
     */
    public final void show(boolean isOk, String dataText) {
        Context mContext = this.mContext;
        Toast toast = new Toast(mContext);
        LinearLayout layout = new LinearLayout(mContext);
        // The icon and the text sit side by side, centred, with the icon first.
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        int background = isOk ? R.drawable.popup_success_background : R.drawable.popup_error_background;
        layout.setBackgroundResource(background);
        layout.addView(getIconView(mContext, isOk));
        layout.addView(getDataView(mContext, dataText));
        toast.setView(layout);
        // Raised 100 px above the bottom edge.
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.show();
    }
    
    /**
     * The icon is plain text read from a string resource that isOk selects, drawn in white.
     */
    private static TextViewWithFont getIconView(Context ctx, boolean isOk) {
        TextViewWithFont iconView = new TextViewWithFont(ctx, true);
        // The size 15 is in sp, the default unit.
        iconView.setTextColor(Color.WHITE);
        iconView.setTextSize(15.0F);
        iconView.setGravity(Gravity.CENTER);
        iconView.setText(ctx.getString(isOk ? R.string.check_icon : R.string.error_icon));
        return iconView;
    }
    
    private static TextViewWithFont getDataView(Context ctx, String data) {
        TextViewWithFont dataView = new TextViewWithFont(ctx, false);
        dataView.setTextColor(Color.WHITE);
        // The 15 px side padding keeps the text clear
        // of the icon.
        dataView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        dataView.setPadding(15, 0, 15, 0);
        dataView.setGravity(Gravity.CENTER);
        // Sizing in sp makes the 16 follow the user's font scale, one step larger than the icon's
        // 15.
        dataView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        dataView.setText(data);
        return dataView;
    }
    
    /**
     * Builds the same row as show but does not put it on a toast. The icon and message views come
     * from the two functions, called with the context and isOk or dataText, and are added left to
     * right in that order.
     */
    private final LinearLayout getToastView(Context context, boolean isOk, String dataText,
            Function2<? super Context, ? super Boolean, ? extends TextViewWithFont> getIconView,
            Function2<? super Context, ? super String, ? extends TextViewWithFont> getDataView) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        int background = isOk ? R.drawable.popup_success_background : R.drawable.popup_error_background;
        layout.setBackgroundResource(background);
        layout.addView(getIconView.invoke(context, isOk));
        layout.addView(getDataView.invoke(context, dataText));
        return layout;
    }

    public final Context getMContext() {
        return mContext;
    }
}
