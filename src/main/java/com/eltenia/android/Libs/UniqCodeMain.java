/*
 * Fetches the device's advertising id from Google Play services on a background thread. Back on
 * the main thread, it stores the id in AppState.authCode and reports the outcome to a byte
 * callback. doInBackground turns each failure into an empty string, and onPostExecute maps a
 * non-empty id to 1 and an empty one to 0. The callback therefore runs once per execution, on the
 * thread AsyncTask uses for onPostExecute.
 */
package com.eltenia.android.Libs;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import app.state.AppState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class UniqCodeMain extends AsyncTask<Void, Void, String> {
    private final Context mContext;
    /**
     * Receives 1 after an id was stored and 0 otherwise.
     */
    private final Function1<Byte, Unit> c_callback;

    public String doInBackground(Void... p0) {
        if (p0 == null) {
            Intrinsics.checkNotNullParameter(p0, "p0");
            throw null;
        } else {
            // Stays null when any of the catches below runs. Those failures are only printed, and
            // the second try block turns them into the empty result.
            AdvertisingIdClient.Info idInfo = null;
            try {
                // A blocking call that must not run on the main thread, which is why it sits in
                // doInBackground.
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing id ends up in the catch below and yields an empty string
            try {
                AdvertisingIdClient.Info info = idInfo;
                if (idInfo != null) {
                    return info.getId();
                }
                throw null;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    // Stores a non-empty id and reports 1, otherwise reports 0
    public void onPostExecute(String advertisingId) {
        super.onPostExecute(advertisingId);
        byte result;
        if (advertisingId == null) {
            Intrinsics.throwNpe();
        }

        // An empty result leaves AppState.authCode holding whatever value it had before.
        if (advertisingId.length() > 0) {
            AppState appState = AppState.INSTANCE;
            AppState.authCode = advertisingId;

            result = 1;
        } else {

            result = 0;
        }

        // Invoked for both outcomes, so the caller always learns whether an id was stored.
        c_callback.invoke(result);
    }

    /**
     * Both arguments are required. The cast narrows the callback's parameter type to Byte,
     * matching the byte values passed in onPostExecute.
     */
    public UniqCodeMain(Context mContext, Function1<? super Byte, Unit> c_callback) {
        super();
        if (mContext == null) {
            Intrinsics.checkNotNullParameter(mContext, "mContext");
            throw null;
        }
        if (c_callback == null) {
            Intrinsics.checkNotNullParameter(c_callback, "c_callback");
            throw null;
        }

        this.mContext=mContext;
        this.c_callback = (Function1<Byte, Unit>) c_callback;
    }

    public final Function1<Byte, Unit> getC_callback() {
        return c_callback;
    }

    public final Context getMContext() {
        return mContext;
    }
}
