package app.story.execute;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltenia.android.Background.Enums.ActivityResultEnum;
import com.eltenia.android.Background.Enums.AnimEnum;
import com.eltenia.android.Foreground.TalriVo.TalriVoMain;
import com.eltenia.android.Libs.DateTimeCalculator;
import com.eltenia.android.Libs.TextViewWithFont;

import app.main.ViewIds;
import app.config.AppUtils;
import app.state.AppState;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import o.s.b.i_2;

/**
 * Zero-argument callback. type selects the behaviour and fragment must be a StoryWallFragment. Any
 * type other than 0 or 1 throws.
 */
public final class Action extends Lambda implements Function0 {
   public final int type;
   public final Object fragment;

   public Action(int type, Object fragment) {
      super(0);
      this.type = type;
      this.fragment = fragment;
   }

   @Override
   public final Object invoke() {
      Unit unit = Unit.INSTANCE;

      switch (this.type) {
         case 0:
            Context context = ((StoryWallFragment) fragment).getContext();
            if (context != null) {
               Intent talriVoIntent = new Intent(context, TalriVoMain.class);
               ((StoryWallFragment) fragment).startActivityForResult(talriVoIntent, ActivityResultEnum.STORY_MAKER_CALLBACK.getCode());
               Activity activity = ((StoryWallFragment) fragment).getActivity();
               if (activity != null) {
                  activity.overridePendingTransition(AnimEnum.ENTER_LEFT.getValue(), AnimEnum.EXIT_RIGHT.getValue());
                  return unit;
               }

               i_2.f();
               throw null;
            }

            i_2.f();
            throw null;
         case 1:
            StoryWallController controller = ((StoryWallFragment) fragment).storyWallAction;
            if (controller != null) {
               AppState appState = AppState.INSTANCE;
               // Strictly after createdTime, the created story is shown instead of the create
               // button. When now equals createdTime, the create button is shown.
               if (AppState.now > AppState.createdTime) {
                  View rootView = controller.rootView;
                  i_2.b(rootView, "mView");
                  int storyWallCreateStoryButtonView = ViewIds.storyWallCreateStoryButtonView;
                  FrameLayout createButton = (FrameLayout) rootView.findViewById(storyWallCreateStoryButtonView);
                  i_2.b(createButton, "mView.storyWallCreateStoryButtonView");
                  createButton.setVisibility(8);
                  rootView = controller.rootView;
                  i_2.b(rootView, "mView");
                  createButton = (FrameLayout) rootView.findViewById(storyWallCreateStoryButtonView);
                  i_2.b(createButton, "mView.storyWallCreateStoryButtonView");
                  // The create button is also made non-clickable, so a hidden button cannot start
                  // the story maker.
                  createButton.setClickable(false);
                  rootView = controller.rootView;
                  i_2.b(rootView, "mView");
                  LinearLayout createdStoryView = (LinearLayout) rootView.findViewById(ViewIds.storyWallCreatedStoryView);
                  i_2.b(createdStoryView, "mView.storyWallCreatedStoryView");
                  createdStoryView.setVisibility(0);
                  String endpoint;
                  // mediaType 0 selects the image endpoint. Any other value selects the gif
                  // endpoint.
                  if (AppState.mediaType == (byte) 0) {
                     endpoint = "getImageFromStory";
                  } else {
                     endpoint = "getGifFromStory";
                  }

                  AppUtils appUtils = AppUtils.INSTANCE;
                  // The path ends with the getMd5 of storyId as a string, appended after
                  // serverUrl, "AppImage/" and the endpoint.
                  String imageUrl = AppUtils.serverUrl + "AppImage/" + endpoint + "/" + appUtils.getMd5(String.valueOf(AppState.storyId));
                  Context mContext = controller.context;
                  rootView = controller.rootView;
                  i_2.b(rootView, "mView");
                  ImageView imageView = (ImageView) rootView.findViewById(ViewIds.storyWallCreatedStoryImageView);
                  i_2.b(imageView, "mView.storyWallCreatedStoryImageView");
                  if (mContext == null) {
                     i_2.g("mContext");
                     throw null;
                  }
                  long storyTime = AppState.now;
                  if (imageUrl == null) {
                     i_2.g("imageUrl");
                     throw null;
                  }
                  f.c.a.q.a requestOptions = (f.c.a.h_2) f.c.a.b.d(mContext).j(imageUrl).p(new f.c.a.r.b(storyTime));
                  Objects.requireNonNull(requestOptions);
                  ((f.c.a.h_2) ((f.c.a.h_2) requestOptions.t(f.c.a.m.w.c.m_2.c, new f.c.a.m.w.c.i_2())).b(f.c.a.q.e.w())
                          .h(com.eltenia.android.R.drawable.placeholder_story)).z(imageView);
                  controller.updateViewCount();

                  rootView = controller.rootView;
                  i_2.b(rootView, "mView");
                  TextView likeCountView = (TextViewWithFont) rootView.findViewById(ViewIds.storyWallCreatedStoryLikeCountView);
                  i_2.b(likeCountView, "mView.storyWallCreatedStoryLikeCountView");
                  likeCountView.setText(String.valueOf(AppState.likeCount));
                  // seconds left of the 24-hour story lifetime
                  long remainingTime = 86400 - (AppState.now - AppState.createdTime);
                  rootView = controller.rootView;
                  i_2.b(rootView, "mView");
                  TextView dateTimeView = (TextView) rootView.findViewById(ViewIds.storyWallCreatedStoryDateTimeView);
                  i_2.b(dateTimeView, "mView.storyWallCreatedStoryDateTimeView");
                  dateTimeView.setText(DateTimeCalculator.Companion.get(controller.context).getCalculateStoryDateTime(remainingTime));
                  // premiumActive is set only on this branch. The create-button branch leaves it
                  // unchanged.
                  controller.premiumActive = true;
               } else {
                  controller.showCreateStoryButton();
               }
               return unit;
            } else {
               i_2.h("storyWallAction");
               throw null;
            }
         default:
            throw null;
      }
   }
}
