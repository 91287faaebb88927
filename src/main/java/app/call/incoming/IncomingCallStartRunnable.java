/*
 * Applies the outcome of an incoming call connection to the fragment reached through the callback.
 * When connected, it restarts the status chronometer from now, shows the connected text, makes the
 * chronometer visible and sets callStatus. When not connected, it ends the call through
 * endCall(false).
 */
package app.call.incoming;

import android.os.SystemClock;
import android.widget.Chronometer;

import com.eltenia.android.Libs.TextViewWithFont;
import com.eltenia.android.R;

import app.main.ViewIds;

public final class IncomingCallStartRunnable implements Runnable {
  public final IncomingConnectionCallback callback;
  public final boolean connected;

  @Override
  public final void run() {
    if (this.connected) {
      // Setting the base to the current elapsedRealtime makes the chronometer count from 0:00 at
      // this moment. Visibility value 0 is View.VISIBLE.
      IncomingCallFragment fragment = callback.outer;
      ((Chronometer) fragment.findCachedViewById(ViewIds.incomingCallMainStatusChronometerView)).setBase(SystemClock.elapsedRealtime());
      ((Chronometer) fragment.findCachedViewById(ViewIds.incomingCallMainStatusChronometerView)).start();
      ((TextViewWithFont) fragment.findCachedViewById(ViewIds.incomingCallMainStatusTextView)).setText(fragment.getString(R.string.call_main_connected_text));
      ((Chronometer) fragment.findCachedViewById(ViewIds.incomingCallMainStatusChronometerView)).setVisibility(0);
      // status value of a connected call
      fragment.callStatus = 3;
    } else {
      // The false argument is passed straight to endCall on the failure path.
      callback.outer.endCall(false);
    }
  }

  public IncomingCallStartRunnable(IncomingConnectionCallback connectionCallback, boolean connected) {
    this.callback = connectionCallback;
    this.connected = connected;
  }
}
