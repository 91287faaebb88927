/*
 * Runs a 500 ms loop on a Handler. Every tick may call the callback, and every second tick
 * advances the shared clock, so the clock moves about once per 1000 ms. Ticking starts in the
 * constructor and stops at onDestroy; pausing only mutes the callback.
 */
package com.eltenia.android.Libs;

import android.os.Handler;

import app.state.AppState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Advances AppState.currentTime and calls back every 500 ms while not paused.
 */
public final class ServerDateTimeMain {
    private final Function0<Unit> c_callback;
    private final Handler dateTimeHandler;
    private boolean isPaused;
    /**
     * Counts ticks 0 and 1; reaching 2 resets it and advances the clock.
     */
    private int counter;
    
    // Ticks every 500 ms; the server time advances once every second tick
    private Runnable dateTimeWorkRunnable = new Runnable() {
        @Override
        public void run() {
            counter++;
            if (counter == 2) {
                counter = 0;
                AppState appState = AppState.INSTANCE;
                ++AppState.currentTime;
            }

            // The clock keeps advancing while paused; only the callback is skipped.
            if (!isPaused) {
                c_callback.invoke();
            }

            dateTimeHandler.postDelayed(this, 500L);
        }
    };
    
    public final Function0<Unit> getC_callback() {
        return this.c_callback;
    }
    
    public final void onPause() {
        this.isPaused = true;
    }
    
    public final void onResume() {
        this.isPaused = false;
    }
    
    public final void onDestroy() {
        this.dateTimeHandler.removeCallbacks(this.dateTimeWorkRunnable);
    }
    
    public ServerDateTimeMain(Function0<Unit> c_callback) {
        super();
        this.c_callback = c_callback;
        // new Handler() binds to the calling thread's Looper, so the object must be built on a
        // thread that has one, and the callback then runs on that thread.
        this.dateTimeHandler = new Handler();
        dateTimeHandler.post(dateTimeWorkRunnable);
    }
}
