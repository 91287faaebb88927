/*
 * Wraps one of two story-wall actions for a StoryWallFragment as a no-argument Kotlin function,
 * chosen by type when invoke runs. Type 0 starts TalriVoMain for a result under the story-maker
 * request code and sets its transition animations; that result returns through
 * StoryWallFragment.onActivityResult. Type 1 fills the fragment's StoryWallController views: while
 * the own story is live it hides the create button and shows the created story's image, view
 * count, like count and remaining time, and otherwise it calls showCreateButton. The fragment
 * gives type 0 to its controller and type 1 to its StoryExecuteView in onActivityCreated.
 */
package app.story.execute;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.eltenia.android.Background.Enums.ActivityResultEnum;
import com.eltenia.android.Background.Enums.AnimEnum;
import com.eltenia.android.Foreground.TalriVo.TalriVoMain;
import com.eltenia.android.Libs.DateTimeCalculator;
import com.eltenia.android.Libs.TextViewWithFont;

import app.main.ViewIds;
import app.config.AppUtils;
import app.state.AppState;


import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

/**
 * Extending Lambda with arity 0 and implementing Function0 lets each instance be passed to Kotlin
 * code as a () -> Unit callback.
 */
public final class Action extends Lambda implements Function0 {
   /**
    * Selects the branch in invoke; only 0 and 1 are handled, and any other value makes invoke
    * throw a NullPointerException through throw null.
    */
   public final int type;
   /**
    * Typed as Object but cast to StoryWallFragment in both branches, so any other object fails
    * with a ClassCastException when invoked.
    */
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
            // A fragment that is not attached has no context; that case, and a missing activity
            // below, end in a NullPointerException rather than launching anything.
            Context context = ((StoryWallFragment) fragment).getContext();
            if (context != null) {
               Intent talriVoIntent = new Intent(context, TalriVoMain.class);
               ((StoryWallFragment) fragment).startActivityForResult(talriVoIntent, ActivityResultEnum.STORY_MAKER_CALLBACK.getCode());
               Activity activity = ((StoryWallFragment) fragment).getActivity();
               if (activity != null) {
                  // Called right after startActivityForResult so that the enter-left and
                  // exit-right animations apply to this launch.
                  activity.overridePendingTransition(AnimEnum.ENTER_LEFT.getValue(), AnimEnum.EXIT_RIGHT.getValue());
                  return unit;
               }

               Intrinsics.throwNpe();
               throw null;
            }

            Intrinsics.throwNpe();
            throw null;
         case 1:
            // onActivityCreated assigns this controller before it creates the type-1 Action; if it
            // is still null here, an uninitialized-property exception is thrown.
            StoryWallController controller = ((StoryWallFragment) fragment).storyWallAction;
            if (controller != null) {
               AppState appState = AppState.INSTANCE;
               // createdTime holds the own story's end (sign-in answer): while it is ahead of
               // currentTime, the created story is shown instead of the create button.
               if (AppState.createdTime > AppState.currentTime) {
                  View rootView = controller.rootView;
                  Intrinsics.checkNotNullExpressionValue(rootView, "mView");
                  int storyWallCreateStoryButtonView = ViewIds.storyWallCreateStoryButtonView;
                  // Each view is found again with findViewById on the controller's root view; GONE
                  // together with setClickable(false) keeps the hidden button from taking clicks.
                  FrameLayout createButton = (FrameLayout) rootView.findViewById(storyWallCreateStoryButtonView);
                  Intrinsics.checkNotNullExpressionValue(createButton, "mView.storyWallCreateStoryButtonView");
                  createButton.setVisibility(View.GONE);
                  rootView = controller.rootView;
                  Intrinsics.checkNotNullExpressionValue(rootView, "mView");
                  createButton = (FrameLayout) rootView.findViewById(storyWallCreateStoryButtonView);
                  Intrinsics.checkNotNullExpressionValue(createButton, "mView.storyWallCreateStoryButtonView");
                  createButton.setClickable(false);
                  rootView = controller.rootView;
                  Intrinsics.checkNotNullExpressionValue(rootView, "mView");
                  LinearLayout createdStoryView = (LinearLayout) rootView.findViewById(ViewIds.storyWallCreatedStoryView);
                  Intrinsics.checkNotNullExpressionValue(createdStoryView, "mView.storyWallCreatedStoryView");
                  createdStoryView.setVisibility(View.VISIBLE);
                  String endpoint;
                  // The story type (sign-in answer) 0 selects the image endpoint. Any other value
                  // selects the gif endpoint.
                  if (AppState.storyType == (byte) 0) {
                     endpoint = "getImageFromStory";
                  } else {
                     endpoint = "getGifFromStory";
                  }

                  AppUtils appUtils = AppUtils.INSTANCE;
                  // The path ends with the getMd5 of the user's id as a string (a user has one
                  // story, served by the owner's id as in the viewer), after serverUrl,
                  // "AppImage/" and the endpoint.
                  String imageUrl = AppUtils.serverUrl + "AppImage/" + endpoint + "/" + appUtils.getMd5(String.valueOf(AppState.userId));
                  // A null controller context or image URL throws through the parameter checks
                  // below before Glide is called.
                  Context mContext = controller.context;
                  rootView = controller.rootView;
                  Intrinsics.checkNotNullExpressionValue(rootView, "mView");
                  ImageView imageView = (ImageView) rootView.findViewById(ViewIds.storyWallCreatedStoryImageView);
                  Intrinsics.checkNotNullExpressionValue(imageView, "mView.storyWallCreatedStoryImageView");
                  if (mContext == null) {
                     Intrinsics.checkNotNullParameter(mContext, "mContext");
                     throw null;
                  }
                  long storyTime = AppState.currentTime;
                  if (imageUrl == null) {
                     Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");
                     throw null;
                  }
                  // The ObjectKey built from currentTime becomes part of Glide's cache key. The
                  // URL stays the same for a user, so a changed currentTime makes Glide fetch the
                  // image again, while an unchanged one lets it reuse the cached copy.
                  RequestBuilder<Drawable> requestOptions = Glide.with(mContext).load(imageUrl).signature(new ObjectKey(storyTime));
                  requestOptions.circleCrop().apply(RequestOptions.circleCropTransform())
                          .placeholder(com.eltenia.android.R.drawable.placeholder_story).into(imageView);
                  controller.updateViewCount();

                  rootView = controller.rootView;
                  Intrinsics.checkNotNullExpressionValue(rootView, "mView");
                  TextView likeCountView = (TextViewWithFont) rootView.findViewById(ViewIds.storyWallCreatedStoryLikeCountView);
                  Intrinsics.checkNotNullExpressionValue(likeCountView, "mView.storyWallCreatedStoryLikeCountView");
                  likeCountView.setText(String.valueOf(AppState.likeCount));
                  // seconds left of the 24-hour story lifetime
                  long remainingTime = AppState.createdTime - AppState.currentTime;
                  rootView = controller.rootView;
                  Intrinsics.checkNotNullExpressionValue(rootView, "mView");
                  TextView dateTimeView = (TextView) rootView.findViewById(ViewIds.storyWallCreatedStoryDateTimeView);
                  Intrinsics.checkNotNullExpressionValue(dateTimeView, "mView.storyWallCreatedStoryDateTimeView");
                  dateTimeView.setText(DateTimeCalculator.Companion.get(controller.context).getCalculateStoryDateTime(remainingTime));
                  controller.premiumActive = true;
               } else {
                  // No live story: the controller's showCreateButton restores the create-button
                  // state instead of the created-story panel.
                  controller.showCreateButton();
               }
               return unit;
            } else {
               Intrinsics.throwUninitializedPropertyAccessException("storyWallAction");
               throw null;
            }
         default:
            throw null;
      }
   }
}
