/*
 * Applies the outcome of an outgoing call connection to the fragment reached through the callback.
 * When connected, it restarts the status chronometer from now, shows the connected text, makes the
 * chronometer visible and sets callState. When not connected, it hangs up through hangUp(false).
 */
package app.call.outgoing;

import android.os.SystemClock;
import android.widget.Chronometer;

import com.eltenia.android.Libs.TextViewWithFont;
import com.eltenia.android.R;

import app.main.ViewIds;

public final class OutgoingCallStartRunnable implements Runnable {
  public final OutgoingConnectionCallback callback;
  public final boolean connected;

  @Override
  public final void run() {
    if (this.connected) {
      // Setting the base to the current elapsedRealtime makes the chronometer count from 0:00 at
      // this moment. Visibility value 0 is View.VISIBLE.
      OutgoingCallFragment fragment = callback.outer;

      ((Chronometer) fragment.findCachedViewById(ViewIds.outGoingCallMainStatusChronometerView)).setBase(SystemClock.elapsedRealtime());
      ((Chronometer) fragment.findCachedViewById(ViewIds.outGoingCallMainStatusChronometerView)).start();
      ((TextViewWithFont) fragment.findCachedViewById(ViewIds.outGoingCallMainStatusTextView)).setText(fragment.getString(R.string.call_main_connected_text));
      ((Chronometer) fragment.findCachedViewById(ViewIds.outGoingCallMainStatusChronometerView)).setVisibility(0);
      // state value of a connected call
      fragment.callState = 3;
    } else {
      // The false argument is passed straight to hangUp on the failure path.
      callback.outer.hangUp(false);
    }
  }

  public OutgoingCallStartRunnable(OutgoingConnectionCallback connectionCallback, boolean connected) {
    this.callback = connectionCallback;
    this.connected = connected;
  }
}
