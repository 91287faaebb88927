/*
 * No-argument callback that removes the follower at the position captured when it was built, by
 * calling FollowerFragment.removeFollower on the given fragment.
 */
package app.follower;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RemoveFollowerAction extends Lambda<Unit> implements Function0<Unit> {

  public final FollowerFragment handler;
  public final int position;

  public RemoveFollowerAction(FollowerFragment handler, int position) {
    super(0);
    this.handler = handler;
    this.position = position;
  }

  @Override
  public Unit invoke() {
    FollowerFragment.removeFollower(handler, position);
    return Unit.INSTANCE;
  }

}
