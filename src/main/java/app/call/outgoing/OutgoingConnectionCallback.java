/*
 * Adapts the connection's Kotlin (Boolean) -> Unit callback for the outgoing screen. Each report
 * becomes an OutgoingCallStartRunnable, given this callback and the flag, and runs on the
 * fragment's activity UI thread.
 */
package app.call.outgoing;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Told by the call connection whether the outgoing call is up (true) or lost (false). The screen
 * is updated on the UI thread, whatever thread the connection reports from.
 */
public final class OutgoingConnectionCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
  public final OutgoingCallFragment outer;

  @Override
  public Unit invoke(Boolean connected) {
    outer.requireActivity().runOnUiThread(new OutgoingCallStartRunnable(this, connected));
    return Unit.INSTANCE;
  }

  public OutgoingConnectionCallback(OutgoingCallFragment outer) {
    super(1);
    this.outer = outer;
  }
}
