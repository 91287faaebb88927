/*
 * Adapts the connection's Kotlin (Boolean) -> Unit callback for the incoming screen. Each report
 * becomes an IncomingCallStartRunnable, given this callback and the flag, and runs on the
 * fragment's activity UI thread.
 */
package app.call.incoming;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Told by the call connection whether the incoming call is up (true) or lost (false). The screen
 * is updated on the UI thread, whatever thread the connection reports from.
 */
public final class IncomingConnectionCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
  public final IncomingCallFragment outer;

  @Override
  public Unit invoke(Boolean connected) {
    outer.requireActivity().runOnUiThread(new IncomingCallStartRunnable(this, connected));
    return Unit.INSTANCE;
  }

  public IncomingConnectionCallback(IncomingCallFragment outer) {
    super(1);
    this.outer = outer;
  }
}
