/*
 * Callback that takes a liked flag and passes it, together with the id of the follower at the
 * captured position, to the app callback's story-list like-count update.
 */
package app.follower;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class LikeUpdateAction extends Lambda<Unit> implements Function1<Boolean, Unit> {

  public final FollowerFragment handler;
  public final int position;

  public LikeUpdateAction(FollowerFragment handler, int position) {
    super(1);
    this.handler = handler;
    this.position = position;
  }

  @Override
  public Unit invoke(Boolean isLiked) {
    boolean liked = isLiked;
    FollowerFragment.appCallback(handler).setUpdateStoryListLikeCount(liked, FollowerFragment.adapterOf(handler).followers.get(position).getModId());
    return Unit.INSTANCE;
  }

}
