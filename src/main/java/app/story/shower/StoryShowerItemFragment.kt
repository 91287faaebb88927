/*
 * Shows one story page (an image or a video) with its owner's avatar, name, source, premium mark
 * and age, and lets the viewer like, follow, message or report. onActivityCreated binds the model,
 * builds a player and wires the buttons. Like and follow change AppState and the model at once,
 * then send their requests without reading the reply. The progress bar's maximum comes from
 * defaultDurationMs for images and from the player's first ready state for videos. Flags such as
 * isHidden, isReportOpened and isMessageOpened track overlays and pauses; onResume clears them,
 * while onPause and onDestroy stop the player and any progress timer.
 */
package app.story.shower

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.image.listener.ImageLoadListener
import app.config.AppUtils
import app.network.api.ApiRequest
import app.state.AppState
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.eltenia.android.AppCallback
import com.eltenia.android.Background.Enums.AnimEnum
import com.eltenia.android.Background.Enums.FragmentEnum
import com.eltenia.android.Background.Models.ModelStoryWall
import com.eltenia.android.Foreground.StoryShower.StoryShowerAdapterCallback
import com.eltenia.android.Libs.DateTimeCalculator
import com.eltenia.android.Libs.TextViewWithFont
import com.eltenia.android.R
import com.varunest.sparkbutton.SparkButton
import com.varunest.sparkbutton.SparkEventListener
import java.util.ArrayList
import java.util.Timer
import java.util.TreeMap

/**
 * modModelStoryWall.modId is used as the target of every request and is compared with
 * AppState.userId to tell the viewer's own story apart. canFollow only decides whether the follow
 * button shows on another user's story.
 */
class StoryShowerItemFragment(@JvmField val modModelStoryWall: ModelStoryWall,
                              private val canFollow: Boolean,
                              @JvmField val callback: StoryShowerAdapterCallback): Fragment(), View.OnClickListener {

    /**
     * Progress bar maximum for image stories. Videos replace it with the clip's length once the
     * player is first ready.
     */
    private val defaultDurationMs: Int = 5000
    /**
     * Holds the ids for which a view update was already sent. It is cleared in onActivityCreated,
     * so each page reports its view at most once however often it resumes.
     */
    private val viewedStoryIds: MutableList<Int> = ArrayList()

    lateinit var appCallback: AppCallback
    @JvmField var durationMs: Int = defaultDurationMs
    @JvmField var resumeCount: Int = 0

    @JvmField var isImageLoading: Boolean = false
    @JvmField var isPlayerEnded: Boolean = false
    @JvmField var isMessageOpened: Boolean = false
    @JvmField var isReportOpened: Boolean = false
    @JvmField var isHidden: Boolean = false
    @JvmField var isReleased: Boolean = false
    @JvmField var isPaused: Boolean = false
    /**
     * Set true only on a video's first STATE_READY and never for images. The message and report
     * handlers resume playback only while it is still false.
     */
    private var isDurationSet: Boolean = false

    /**
     * Cancelled, purged and set to null in onPause and onDestroy. The null check guards those
     * calls when no timer is set.
     */
    @JvmField var progressTimer: Timer? = null

    /**
     * Built in onActivityCreated, so onResume, onPause and onDestroy rely on that having run.
     * Their try blocks catch the error if it has not.
     */
    private lateinit var playerMain: SimpleExoPlayer

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself; the
        // container only supplies layout parameters.
        val theView: View = inflater.inflate(R.layout.layout_story_shower_item, container, false)
        return theView
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host activity must implement AppCallback, or this cast throws.
        this.appCallback = requireContext() as AppCallback
        this.viewedStoryIds.clear()
        this.setImageLoaderVisible(true)
        this.playerMain = SimpleExoPlayer.Builder(requireContext()).build()
        // With playWhenReady already true, a video starts as soon as prepare() has buffered
        // enough. onPause and setPlayerPaused toggle this same flag.
        this.playerMain.playWhenReady = true
        this.playerMain.setWakeMode(C.WAKE_MODE_LOCAL)
        this.playerMain.repeatMode = Player.REPEAT_MODE_OFF
        this.playerMain.addListener(object: Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Player callbacks can arrive after the view is destroyed, so each state change is
                // ignored without a view.
                if (view != null) {
                    when (playbackState) {
                        Player.STATE_BUFFERING -> {
                            setImageLoaderVisible(true)
                            isPlayerEnded = true
                        }
                        Player.STATE_READY -> {
                            if (!isDurationSet) {
                                // The duration is in milliseconds, so a 12.5 s clip gives a
                                // maximum of 12500. It is read only once, so a later re-buffer
                                // cannot change the bar's scale.
                                durationMs = playerMain.duration.toInt()
                                requireView().findViewById<ProgressBar>(R.id.storyShowerItemProgressBarView).max = durationMs
                                isDurationSet = true
                            }
                            setImageLoaderVisible(false)
                            isPlayerEnded = false
                        }
                        Player.STATE_ENDED -> {
                            isPlayerEnded = true
                        }
                    }
                }
            }
        })
        // The avatar URL is keyed by the MD5 of the id's decimal string. The Glide signature ties
        // the cached image to modImage, so a new value of modImage loads a fresh picture.
        val imageUrl: String = "${AppUtils.serverUrl}AppImage/getImageFromProfil/${AppUtils.getMd5(modModelStoryWall.modId.toString())}"
        val userImageView: ImageView = requireView().findViewById<ImageView>(R.id.storyShowerItemUserImageView)
        Glide.with(requireContext())
            .load(imageUrl)
            .signature(ObjectKey(modModelStoryWall.modImage))
            .circleCrop()
            .placeholder(R.drawable.default_user)
            .into(userImageView)
        requireView().findViewById<TextViewWithFont>(R.id.storyShowerItemUsernameTextView).text = modModelStoryWall.modUsername
        val storyFrom: Byte = modModelStoryWall.modStoryFrom
        val storyFromIconView: ImageView = requireView().findViewById<ImageView>(R.id.storyShowerItemFromIconView)
        // Values 0 and 1 share the camera icon and differ only in text; 2 uses the gallery icon.
        // Any other value leaves the icon and text as the layout defines them.
        when (storyFrom.toInt()) {
            0 -> {
                storyFromIconView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.cam_icon))
                requireView().findViewById<TextView>(R.id.storyShowerItemFromTextView).text = this.getString(R.string.story_shower_story_from_front_camera_text)
            }
            1 -> {
                storyFromIconView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.cam_icon))
                requireView().findViewById<TextView>(R.id.storyShowerItemFromTextView).text = this.getString(R.string.story_shower_story_from_back_camera_text)
            }
            2 -> {
                storyFromIconView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.gallery_icon))
                requireView().findViewById<TextView>(R.id.storyShowerItemFromTextView).text = this.getString(R.string.story_shower_story_from_gallery_text)
            }
        }
        // The icon is hidden first and then shown for premium users, so its state never depends on
        // the layout default.
        requireView().findViewById<TextViewWithFont>(R.id.storyWallSearchRowPremiumIconView).visibility = View.GONE
        if (modModelStoryWall.modIsPremium) {
            requireView().findViewById<TextViewWithFont>(R.id.storyWallSearchRowPremiumIconView).visibility = View.VISIBLE
        }
        requireView().findViewById<ProgressBar>(R.id.storyShowerItemProgressBarView).progress = 0
        // Type 0 is an image; every other value goes to the video branch.
        if (modModelStoryWall.modStoryType == 0.toByte()) {
            requireView().findViewById<ProgressBar>(R.id.storyShowerItemProgressBarView).max = this.defaultDurationMs
            this.durationMs = this.defaultDurationMs
            // This stays true until the Glide listener fires, which also hides the spinner shown
            // at the start of this method.
            isImageLoading = true
            val imagePath: String =
                "${AppUtils.serverUrl}AppImage/getImageFromStory/${AppUtils.getMd5(modModelStoryWall.modId.toString())}"
            Glide.with(requireContext())
                .load(imagePath)
                .signature(ObjectKey(modModelStoryWall.modStoryDateTimeStamp))
                .listener(ImageLoadListener {
                    if (view != null) {
                        isImageLoading = false
                        setImageLoaderVisible(false)
                    }
                })
                .into(requireView().findViewById<ImageView>(R.id.storyShowerItemImageView))
            requireView().findViewById<ImageView>(R.id.storyShowerItemImageView).visibility = View.VISIBLE
        } else {
            // The player reports nothing yet, so the page counts as ended until the first
            // STATE_READY clears the flag.
            isPlayerEnded = true
            requireView().findViewById<PlayerView>(R.id.storyShowerItemVideoView).setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
            requireView().findViewById<PlayerView>(R.id.storyShowerItemVideoView).hideController()
            requireView().findViewById<PlayerView>(R.id.storyShowerItemVideoView).setPlayer(playerMain)
            val videoPath: String =
                "${AppUtils.serverUrl}AppVideo/getData/${AppUtils.getMd5(modModelStoryWall.modId.toString())}"
            val dataSourceFactory: DefaultDataSourceFactory =
                DefaultDataSourceFactory(requireContext(), Util.getUserAgent(requireContext(), this.getString(R.string.app_name)))
            val videoSource: ProgressiveMediaSource =
                ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoPath))
            // prepare() starts loading the clip. Buffering and ready states then drive the spinner
            // through the listener above.
            playerMain.prepare(videoSource)
            requireView().findViewById<PlayerView>(R.id.storyShowerItemVideoView).visibility = View.VISIBLE
        }
        val storyLifetime: Long = 86400
        val storyEndTime: Long = modModelStoryWall.modStoryDateTimeStamp
        // modStoryDateTimeStamp is treated as the end of a 86400-unit lifetime, so the age is the
        // lifetime minus what remains. For example, an end time 82800 after AppState.currentTime
        // gives an age of 3600.
        val storyAge: Long = storyLifetime - (storyEndTime - AppState.currentTime)
        requireView().findViewById<TextViewWithFont>(R.id.storyShowerItemDateTimeStatusView).text = DateTimeCalculator(requireContext()).getCalculateStoryDateTime(storyAge)
        // The heart starts unchecked on each page. It only plays its animation on a like; the like
        // state itself is shown by updateLikeView.
        requireView().findViewById<SparkButton>(R.id.storyShowerItemHeartView).isChecked = false
        requireView().findViewById<SparkButton>(R.id.storyShowerItemHeartView).setEventListener(object :
            SparkEventListener {
            // The animation's end hides the heart view and its start shows it again. Both check the
            // view because the animation can end after it is gone.
            override fun onEventAnimationEnd(view: ImageView, buttonState: Boolean) {
                if (this@StoryShowerItemFragment.view != null) {
                    requireView().findViewById<FrameLayout>(R.id.storyShowerItemHeartView).visibility = View.GONE
                }
            }

            override fun onEvent(view: ImageView, buttonState: Boolean) {

            }

            override fun onEventAnimationStart(view: ImageView, buttonState: Boolean) {
                if (this@StoryShowerItemFragment.view != null) {
                    requireView().findViewById<FrameLayout>(R.id.storyShowerItemHeartView).visibility = View.VISIBLE
                }
            }
        })
        // The viewer's own story gets no action bar, no follow button and no click listeners, so
        // onClick never runs for it.
        if (modModelStoryWall.modId == AppState.userId) {
            requireView().findViewById<LinearLayout>(R.id.storyShowerItemActionBottomView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.storyShowerItemFollowButtonView).visibility = View.GONE
        } else {
            when (canFollow) {
                false -> {
                    requireView().findViewById<LinearLayout>(R.id.storyShowerItemFollowButtonView).visibility = View.GONE
                }
                true -> {
                    requireView().findViewById<LinearLayout>(R.id.storyShowerItemFollowButtonView).setOnClickListener(this)
                }
            }
            requireView().findViewById<FrameLayout>(R.id.storyShowerItemUserImageBaseView).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.storyShowerItemMessageTextView).setOnClickListener(this)
            requireView().findViewById<CardView>(R.id.storyShowerItemReportButtonView).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.storyShowerItemLikeButtonView).setOnClickListener(this)
            updateLikeView()
            updateFollowButton()
        }
    }

    /**
     * Like and follow update local state first, then fire a request with an empty reply handler,
     * so a failed request never rolls the display back.
     */
    override fun onClick(v: View?) {
        val apiRequest: ApiRequest
        when (v?.id) {
            R.id.storyShowerItemUserImageBaseView -> {
                this.appCallback.showUserDetailFromStory(modModelStoryWall.modId, modModelStoryWall.modUsername, modModelStoryWall.modImage)
            }
            R.id.storyShowerItemLikeButtonView -> {
                // The current like state comes from AppState, not from the model. The model only
                // holds the count, so 3 likes on a liked story become 2 after this tap.
                val isLike: Boolean = AppState.isStoryLiked(modModelStoryWall.modId)
                val method: String = if (isLike) "setStoryUnLike" else "setStoryLike"
                var count: Int = modModelStoryWall.modStoryLikeCount
                if (isLike) {
                    count--
                    modModelStoryWall.modStoryLikeCount = count
                    // -- Remove id from likedStoryIds
                    AppState.likedStoryIds = ArrayList(AppState.likedStoryIds.filter {
                        it != modModelStoryWall.modId
                    })
                } else {
                    count++
                    modModelStoryWall.modStoryLikeCount = count
                    // -- Add id to likedStoryIds
                    AppState.likedStoryIds.add(modModelStoryWall.modId)
                    requireView().findViewById<SparkButton>(R.id.storyShowerItemHeartView).playAnimation()
                }
                // The adapter callback gets the new state, which is the opposite of the state read
                // before the tap.
                callback.setLike(!isLike)
                updateLikeView()
                val paramMap: TreeMap<String, Any> = TreeMap()
                paramMap.put("target_id", modModelStoryWall.modId)
                apiRequest = ApiRequest(paramMap) { _, _ -> }
                apiRequest.execute("AppStoryWall/$method")
            }
            R.id.storyShowerItemMessageTextView -> {
                isMessageOpened = true
                // Pull-down touches are turned off while the message composer is open.
                callback.setPullDonwLayoutToucAble(false)
                appCallback.onShowFragment(MessageFragment(modModelStoryWall.modId,
                        modModelStoryWall.modUsername, modModelStoryWall.modImage) { isEmoji, emoji ->
                            // An emoji sent rains on this page; closing the composer frees the page
                            // and the pull-down again.
                            EmojiRainToggle(this).invoke(isEmoji, emoji)
                            // The page resumes only if it is not hidden and the duration is still
                            // unset, which for videos means the player has not yet been ready.
                            if (!isEmoji && !isHidden && !isDurationSet) {
                                setPlayerPaused(false)
                            }
                        }, true, false, AnimEnum.ENTER_RIGHT, AnimEnum.EXIT_RIGHT, FragmentEnum.STORY_SHOWER_MESSAGE_FRAGMENT)
            }
            R.id.storyShowerItemFollowButtonView -> {
                val isFollow = AppState.isFollowing(modModelStoryWall.modId)
                val method: String = if (isFollow) "setDelete" else "setFollow"
                val folMap: TreeMap<String, Any> = TreeMap()
                folMap.put("target_id", modModelStoryWall.modId)
                if (isFollow) {
                    // -- Remove id from followedUserIds
                    AppState.followedUserIds = ArrayList(AppState.followedUserIds.filter {
                        it != modModelStoryWall.modId
                    })
                } else {
                    // -- Add id to followedUserIds
                    AppState.followedUserIds.add(modModelStoryWall.modId)
                }
                // The button is redrawn from the changed AppState list before the request is sent.
                updateFollowButton()
                val theRequest: ApiRequest = ApiRequest(folMap) { _, _ -> }
                theRequest.execute("AppFollower/$method")
            }
            R.id.storyShowerItemReportButtonView -> {
                // While the dialog is open, the progress bar is frozen. Both buttons and a cancel
                // (back or a tap outside) clear the flag, and confirming sends the report.
                isReportOpened = true
                val alert = AlertDialog.Builder(
                    requireContext()
                )
                alert.setCancelable(true)
                // The negative button calls dialog.cancel(), which also runs this cancel listener,
                // so the flag is cleared on every way out except the positive button.
                alert.setOnCancelListener { isReportOpened = false }
                alert.setMessage(this.getString(R.string.story_shower_report_confirm_text))
                alert.setPositiveButton(this.getString(R.string.done_text), ReportDialogClickListener(0, this))
                alert.setNegativeButton(this.getString(R.string.cancel_text),
                    DialogInterface.OnClickListener { dialog, which ->
                        //close dialog
                        dialog.cancel()
                        isReportOpened = false
                        // Playback resumes only when the page is not hidden, so setPlayerPaused
                        // receives false here.
                        if (!isHidden && !isDurationSet) {
                            setPlayerPaused(isHidden)
                        }
                    })
                alert.show()
            }
        }
    }

    /**
     * Runs on every onResume. Only the first run per page sends setStoryViewUpdate.
     */
    private val progressTask: () -> Unit = {
        if (!viewedStoryIds.contains(modModelStoryWall.modId)) {
            viewedStoryIds.add(modModelStoryWall.modId)
            val paramMap: TreeMap<String, Any> = TreeMap()
            paramMap.put("target_id", modModelStoryWall.modId)
            val setViewRequest: ApiRequest = ApiRequest(paramMap) { _, _ -> }
            setViewRequest.execute("AppStoryWall/setStoryViewUpdate")
        }
        // Progress counts in milliseconds. Each 10 ms tick adds 10, so an image story (max 5000)
        // fills in about 500 ticks, or 5 seconds, and a video fills in its own duration; a full
        // bar moves on to the next story.
        AutoScrollStarter(this).invoke()
    }

    /**
     * This uses requireView, so it throws without a view. The player and Glide callbacks check
     * view before calling it.
     */
    fun setImageLoaderVisible(visible: Boolean) {
        if (visible) requireView().findViewById<SpinKitView>(R.id.storyShowerItemImageLoaderView).visibility = View.VISIBLE
        else requireView().findViewById<SpinKitView>(R.id.storyShowerItemImageLoaderView).visibility = View.GONE
    }

    /**
     * Icon, text and background all follow AppState.isFollowing. The method runs on setup and
     * after every follow tap.
     */
    fun updateFollowButton() {
        val isFollow: Boolean = AppState.isFollowing(modModelStoryWall.modId)
        if (isFollow) {
            requireView().findViewById<TextViewWithFont>(R.id.storyShowerItemFollowButtonIconView).text = this.getString(R.string.unfollow_icon)
            requireView().findViewById<TextViewWithFont>(R.id.storyShowerItemFollowButtonTextView).text = this.getString(R.string.unfollow_text)
            requireView().findViewById<LinearLayout>(R.id.storyShowerItemFollowButtonView).setBackgroundResource(R.drawable.story_shower_follow_enabled_button)
        } else {
            requireView().findViewById<TextViewWithFont>(R.id.storyShowerItemFollowButtonIconView).text = this.getString(R.string.follow_icon)
            requireView().findViewById<TextViewWithFont>(R.id.storyShowerItemFollowButtonTextView).text = this.getString(R.string.follow_text)
            requireView().findViewById<LinearLayout>(R.id.storyShowerItemFollowButtonView).setBackgroundResource(R.drawable.story_shower_follow_disabled_button)
        }
    }

    /**
     * The icon is red when AppState lists the story as liked and white otherwise. This method only
     * switches the count from GONE to VISIBLE; it never hides it again.
     */
    fun updateLikeView() {
        requireView().findViewById<TextViewWithFont>(R.id.storyShowerItemLikeTextView).text = AppUtils.formatCount(modModelStoryWall.modStoryLikeCount)
        val isLike: Boolean = AppState.isStoryLiked(modModelStoryWall.modId)
        if (isLike) { requireView().findViewById<TextViewWithFont>(R.id.storyShowerItemLikeIconView).setTextColor(ContextCompat.getColor(requireContext(),R.color.red)) }
        else { requireView().findViewById<TextViewWithFont>(R.id.storyShowerItemLikeIconView).setTextColor(ContextCompat.getColor(requireContext(),R.color.white)) }
        if (modModelStoryWall.modStoryLikeCount > 0) {
            if (requireView().findViewById<TextViewWithFont>(R.id.storyShowerItemLikeTextView).visibility == View.GONE) {
                requireView().findViewById<TextViewWithFont>(R.id.storyShowerItemLikeTextView).visibility = View.VISIBLE
            }
        }
    }

    /**
     * isHidden mirrors the paused state. For an image story the player has no media, so only the
     * flag changes.
     */
    fun setPlayerPaused(paused: Boolean) {
        isHidden = paused
        playerMain.setPlayWhenReady(!paused)
    }

    override fun onResume() {
        super.onResume()
        try {
            // Each resume clears every overlay and pause flag, so a page starts fresh whenever it
            // comes back to the front.
            resumeCount = 0
            isPaused = false
            isMessageOpened = false
            isReportOpened = false
            isHidden = false
            isReleased = false
            progressTask()
            // The try block catches an error if playerMain is not built yet or progressTask fails.
            playerMain.playWhenReady = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        try {
            isPaused = true
            if (progressTimer != null) {
                progressTimer!!.cancel()
                progressTimer!!.purge()
                progressTimer = null
            }
            // The progress bar and the video both go back to the start, so a page that resumes
            // later replays from zero.
            requireView().findViewById<ProgressBar>(R.id.storyShowerItemProgressBarView).progress = 0
            playerMain.playWhenReady = false
            playerMain.seekTo(0)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        super.onPause()
    }

    fun setActionViewsVisible(visible: Boolean) {
        val runnable1: HideActionViewRunnable
        val runnable2: HideActionViewRunnable
        // Showing resets alpha to 1 because hiding fades it to 0. The bottom bar is shown only on
        // another user's story, the same rule used at setup.
        if (visible) {
            requireView().findViewById<LinearLayout>(R.id.storyShowerItemActionTopView).alpha = 1f
            requireView().findViewById<LinearLayout>(R.id.storyShowerItemActionTopView).visibility = View.VISIBLE
            if (modModelStoryWall.modId != AppState.userId) {
                requireView().findViewById<LinearLayout>(R.id.storyShowerItemActionBottomView).alpha = 1f
                requireView().findViewById<LinearLayout>(R.id.storyShowerItemActionBottomView).visibility = View.VISIBLE
            }
        } else {
            // Hiding fades each bar over 250 ms, then a HideActionViewRunnable sets it to GONE so
            // it takes no space or touches.
            runnable1 = HideActionViewRunnable(0, this)
            requireView().findViewById<LinearLayout>(R.id.storyShowerItemActionTopView).animate().alpha(0f).setDuration(
                250
            ).withEndAction(runnable1)
            if (modModelStoryWall.modId != AppState.userId) {
                runnable2 = HideActionViewRunnable(1, this)
                requireView().findViewById<LinearLayout>(R.id.storyShowerItemActionBottomView).animate().alpha(0f).setDuration(
                    250
                ).withEndAction(runnable2)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Every page releases its own player (and its playback thread), not only the own story's.
        run {
            // Besides releasing the player, every flag is set to true so that any later check sees
            // this page as paused, ended and released.
            try {
                playerMain.stop()
                playerMain.release()
                isPaused = true
                isImageLoading = true
                isPlayerEnded = true
                isMessageOpened = true
                isReportOpened = true
                isHidden = true
                isReleased = true
                if (progressTimer != null) {
                    progressTimer!!.cancel()
                    progressTimer!!.purge()
                    progressTimer = null
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * which selects the bar: 0 is the top bar, 1 the bottom bar, and any other value does nothing.
     * Each branch checks the view, because the fade can end after the view is destroyed.
     */
    private class HideActionViewRunnable(private val which: Int, private val fragment: StoryShowerItemFragment): Runnable {

        override fun run() {
            if (which == 0) {
                if (fragment.view != null) {
                    fragment.requireView().findViewById<LinearLayout>(R.id.storyShowerItemActionTopView).visibility = View.GONE
                }
            } else if (which == 1) {
                if (fragment.view != null) {
                    fragment.requireView().findViewById<LinearLayout>(R.id.storyShowerItemActionBottomView).visibility = View.GONE
                }
            }

        }

    }
}
