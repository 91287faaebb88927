/*
 * Hosts a story editor that first launches CameraPackMain for a 9:16 image or video, shows the
 * result, lets the user layer text, emoji and brush strokes over it, and then either captures the
 * composed screen with QuickShot or records the bare video in preferences. onCreate wires the
 * player, touch helper and buttons, then starts the camera for a result. onActivityResult fills
 * the image view or prepares the looping player. onClick pushes a panel fragment onto
 * fragmentStack for each tool, and the panels add overlays to talriVoChildView through their
 * callbacks, counted in overlayCount. cleanupOnStop is shared across lifecycle callbacks: while it
 * is true, onStop deletes the story directory and cancels the activity.
 */
package com.eltenia.android.Foreground.TalriVo

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.emoji.widget.EmojiAppCompatTextView
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.muddzdev.quickshot.QuickShot
import com.eltenia.android.R
import com.eltenia.android.Background.Enums.ActivityResultEnum
import com.eltenia.android.Background.Enums.AnimEnum
import com.eltenia.android.Background.Enums.CameraCropEnum
import com.eltenia.android.Background.Enums.CameraFromEnum
import com.eltenia.android.Background.Enums.CameraMediaTypeEnum
import com.eltenia.android.Background.Enums.CameraOutDirectoryEnum
import com.eltenia.android.Background.Enums.FragmentEnum
import com.eltenia.android.Background.Enums.MimeTypeEnum
import com.eltenia.android.Background.Enums.PreferencesEnum
import com.eltenia.android.Foreground.CameraPack.CameraPackMain
import com.eltenia.android.Foreground.TalriVo.BrushContent.BrushContentMain
import com.eltenia.android.Libs.TextViewWithFont
import app.fragment.stack.FragmentStack
import app.talrivo.QuickShotSaveListener
import app.talrivo.QuickShotShareListener
import app.talrivo.VideoPathCallback
import app.talrivo.PlayerPrepareAction
import app.talrivo.VideoPreprocessTask
import app.story.maker.emoji.EmojiContentFragment
import app.story.text.TextContentFragment
import app.prefs.PrefsEditor
import app.ffmpeg.FFmpegRunner
import app.config.AppUtils
import kotlinx.android.synthetic.main.layout_story_maker.*
import java.io.File

/**
 * Acts as the click listener for the five action buttons; view ids not handled in onClick are
 * ignored.
 */
class TalriVoMain : AppCompatActivity(), View.OnClickListener {

    lateinit var preferencesMain: PrefsEditor
    lateinit var fragmentStack: FragmentStack
    lateinit var player: SimpleExoPlayer
    lateinit var dataSourceFactory: DefaultDataSourceFactory
    lateinit var talriVoTouchHelper: TalriVoTouchHelper
    /**
     * Where the current media came from. It is replaced from the camera result and mapped to a
     * stored code in saveStoryPreferences.
     */
    var fromSource = CameraFromEnum.FROM_CAMERA_BACK
    /**
     * Chooses between the image and video branches in onActivityResult and on save.
     */
    var mediaType = CameraMediaTypeEnum.MEDIA_IMAGE
    /**
     * Video path returned by the camera activity; it stays empty for image stories.
     */
    @JvmField var videoData = ""
    /**
     * Number of text and emoji views currently in talriVoChildView. The text and sticker callbacks
     * add one each, and the touch helper's remove callback subtracts one. Together with the brush
     * path count, it decides whether a video story needs a screen capture.
     */
    var overlayCount = 0
    /**
     * While true, onStop deletes the story directory and cancels the activity. It is cleared
     * before the camera launch and before a plain video save finishes, and set back by
     * onActivityResult and cancelAndExit.
     */
    @JvmField var cleanupOnStop = true

    /**
     * Persists the finished story: status flag, source code, type, image URI and video URI,
     * written through PrefsEditor and committed. Example: a back-camera video with no overlays
     * calls this with type 1, an empty image URI and videoData, so from = 1 is stored.
     */
    @JvmField val saveStoryPreferences: (typeInt: Byte, imageUri: String, videoUri: String) -> Unit =
        { typeInt: Byte, imageUri: String, videoUri: String ->
            val from: Int = when (fromSource) {
                // Stored source codes are front camera 0, back camera 1, gallery 2; readers of
                // SHARED_STORY_FROM depend on these values.
                CameraFromEnum.FROM_CAMERA_FRONT -> 0
                CameraFromEnum.FROM_CAMERA_BACK -> 1
                CameraFromEnum.FROM_GALLERY -> 2
            }
            preferencesMain.apply {
                putValue(PreferencesEnum.SHARED_STORY_STATUS.pVal, true)
                putValue(PreferencesEnum.SHARED_STORY_FROM.pVal, from)
                putValue(PreferencesEnum.SHARED_STORY_TYPE.pVal, typeInt.toInt())
                putValue(PreferencesEnum.SHARED_STORY_IMAGE_URL.pVal, imageUri)
                putValue(PreferencesEnum.SHARED_STORY_VIDEO_URL.pVal, videoUri)
            }
                .editor
                .commit()
        }

    /**
     * Receives the camera activity's reply. Only a RESULT_OK reply to
     * STORY_MAKER_IN_MEDIA_CALLBACK that carries an intent is used. Anything else, including
     * backing out of the camera, cancels this activity as well.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intentResult: Intent?) {
        super.onActivityResult(requestCode, resultCode, intentResult)
        // The camera has returned, so a stop from here on should clean up again.
        cleanupOnStop = true
        if (resultCode == RESULT_OK && requestCode == ActivityResultEnum.STORY_MAKER_IN_MEDIA_CALLBACK.code && intentResult != null) {
            // Both casts throw if the extras are missing or hold another type.
            fromSource = intentResult.getSerializableExtra("media_from") as CameraFromEnum
            mediaType =
                intentResult.getSerializableExtra("media_type") as CameraMediaTypeEnum
            when (mediaType) {
                CameraMediaTypeEnum.MEDIA_IMAGE -> {
                    val imagePath = intentResult.getStringExtra("image_data")
                    // The non-null assertion throws when image_data is absent.
                    talriVoImageView.setImageURI(Uri.fromFile(File(imagePath!!)))
                    talriVoImageView.visibility = View.VISIBLE
                }
                CameraMediaTypeEnum.MEDIA_VIDEO -> {
                    videoData = intentResult.getStringExtra("video_data")!!

                    // Built once, then either invoked now or handed to the preprocessing callback.
                    val playerPrepareAction =
                        PlayerPrepareAction(this)
                    when (fromSource) {
                        CameraFromEnum.FROM_CAMERA_FRONT -> {
                            // Only front-camera video is mirrored horizontally.
                            talriVoVideoView.scaleX = -1.0f
                            playerPrepareAction.invoke()
                        }
                        CameraFromEnum.FROM_GALLERY -> {
                            // Gallery videos go through VideoPreprocessTask with the loader shown;
                            // the player is prepared from its callback rather than directly.
                            talriVoBaseLoaderView.visibility = View.VISIBLE
                            val videoPreprocessTask = VideoPreprocessTask(
                                this,
                                VideoPathCallback(this, playerPrepareAction)
                            )
                            videoPreprocessTask.execute(videoData)
                        }
                        else -> {
                            // Back-camera videos are prepared directly.
                            playerPrepareAction.invoke()
                        }
                    }
                    // The video view is shown at once, even while gallery preprocessing is still
                    // running.
                    talriVoVideoView.visibility = View.VISIBLE
                }
            }
        } else {
            cancelAndExit()
        }
    }


    /**
     * Restores the main buttons and the overlay layer that the text panel hides, then asks
     * fragmentStack to pop. The lambda given to pop runs the default back handling with a
     * right-enter, left-exit transition; FragmentStack decides when it is called.
     */
    override fun onBackPressed() {
        setActionButtonsVisible(visible = true)
        talriVoChildView.visibility = View.VISIBLE
        fragmentStack.pop(false, {
            super.onBackPressed()

            overridePendingTransition(
                AnimEnum.ENTER_RIGHT.value,
                AnimEnum.EXIT_LEFT.value
            )
        })
    }

    /**
     * Close and save do their work and return. Each tool button hides the main buttons and builds
     * a panel fragment whose callback edits the canvas. It then falls through to the single push
     * at the end with its own animations and FragmentEnum.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onClick(view: View?) {
        // Every panel branch sets this to true; it is passed as backAble.
        var backAble = false
        val addFragment: Fragment

        val enter: AnimEnum
        val exit: AnimEnum
        val fEnum: FragmentEnum

        when (view?.id) {
            R.id.talriVoCloseButtonView -> {
                cancelAndExit(); return
            }
            R.id.talriVoSaveButtonView -> {
                // Open panels are cleared and the buttons hidden before capture, so they stay out
                // of a capture of the whole window.
                fragmentStack.clear()
                setActionButtonsVisible(visible = false)

                val quickShot: QuickShot
                // Image stories capture the whole decor view as JPG through the save listener.
                // Video stories capture only talriVoScreenShotView as PNG through the share
                // listener.
                if (mediaType == CameraMediaTypeEnum.MEDIA_IMAGE) {
                    quickShot = QuickShot
                        .of(window.decorView.rootView)
                        .setResultListener(QuickShotSaveListener(this@TalriVoMain))
                        .setFilename(AppUtils.createFileName(fileExtension = MimeTypeEnum.MIME_TYPE_NONE.mimeType))
                        .setPath(AppUtils.getStoryDirectory(context = this@TalriVoMain).path)
                        .setInternalPath(AppUtils.getStoryDirectory(context = this@TalriVoMain).path)
                        .toJPG()

                } else {
                    // With no brush paths and no overlays there is nothing to burn in. The raw
                    // video is stored as type 1 and the activity finishes with RESULT_OK without
                    // any capture. One path or one overlay is enough to take the capture branch.
                    if (talriVoBrushView.getPaths().size == 0 && overlayCount == 0) {
                        saveStoryPreferences.invoke(1, "", videoData)
                        cleanupOnStop = false
                        setResult(RESULT_OK, Intent())
                        finish()
                        return
                    } else {
                        quickShot = QuickShot
                            .of(talriVoScreenShotView)
                            .setResultListener(QuickShotShareListener(this@TalriVoMain))
                            .setFilename(AppUtils.createFileName(fileExtension = MimeTypeEnum.MIME_TYPE_NONE.mimeType))
                            .setPath(AppUtils.getStoryDirectory(context = this@TalriVoMain).path)
                            .setInternalPath(AppUtils.getStoryDirectory(context = this@TalriVoMain).path)
                            .toPNG()
                    }

                }
                // The capture result goes to the listener chosen above; this branch returns
                // without pushing a fragment.
                quickShot.save()
                return
            }
            R.id.talriVoTextButtonView -> {
                setActionButtonsVisible(visible = false)
                // The overlay layer is hidden while text is being entered; onBackPressed shows it
                // again.
                talriVoChildView.visibility = View.GONE

                backAble = true
                // Called with the entered text and its colors. It builds a 30sp text view centered
                // in talriVoChildView that can be dragged through talriVoTouchHelper.
                addFragment = TextContentFragment { isWhiteColor, selectColor, dataString, backgroundColor ->
                    val dataTextView =
                        TextViewWithFont(this@TalriVoMain, false).apply {
                            // A tinted background is added only when isWhiteColor is true. mutate
                            // keeps the color change from reaching other users of the same
                            // drawable resource.
                            if (isWhiteColor) {
                                setBackgroundResource(R.drawable.story_maker_text_content_enabled_button)
                                (background.mutate() as GradientDrawable).setColor(backgroundColor)
                            }
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
                            text = dataString
                            setTextColor(selectColor)
                            paint.isAntiAlias = true

                            layoutParams = RelativeLayout
                                .LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT
                                )
                                .run { addRule(RelativeLayout.CENTER_IN_PARENT); this }
                            setOnTouchListener(talriVoTouchHelper)
                        }
                    talriVoChildView.addView(dataTextView)
                    overlayCount++
                }
                enter = AnimEnum.ENTER_RIGHT
                exit = AnimEnum.EXIT_RIGHT
                fEnum = FragmentEnum.TEXT_CONTENT_FRAGMENT
            }
            R.id.talriVoBrushButtonView -> {
                setActionButtonsVisible(visible = false)
                // Brush input is enabled only while this panel is open;
                // setActionButtonsVisible(true) turns it off again.
                talriVoBrushView.setTouchAble(true)

                backAble = true
                addFragment = BrushContentMain(object : BrushContentMain.BrushContentMainCallback {
                    override fun setStrokeColor(strokeColor: Int) {
                        talriVoBrushView.setStrokeColor(strokeColor)
                    }

                    override fun setStrokeWidth(strokeWidth: Int) {
                        talriVoBrushView.strokeWidth = strokeWidth
                    }

                    override fun setUndo() {
                        talriVoBrushView.setUndo()
                    }

                    // Touch events from the panel are replayed on the brush view.
                    override fun setTouchEvent(view: View, event: MotionEvent) {
                        talriVoBrushView.onTouchEvent(event)
                    }

                    override fun getStrokeWidth(): Int = talriVoBrushView.getStrokeWidth()

                })
                enter = AnimEnum.ENTER_BOTTOM
                exit = AnimEnum.EXIT_BOTTOM
                fEnum = FragmentEnum.BRUSH_CONTENT_FRAGMENT
            }
            R.id.talriVoStickerButtonView -> {
                setActionButtonsVisible(visible = false)

                backAble = true
                // Each chosen emoji becomes a black 55sp view centered in talriVoChildView, with
                // the same drag handling as text.
                addFragment = EmojiContentFragment {
                    val emojiTextView = EmojiAppCompatTextView(this@TalriVoMain).apply {
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 55f)
                        text = it
                        paint.isAntiAlias = true
                        setTextColor(
                            ContextCompat.getColor(
                                this@TalriVoMain, R.color
                                    .black
                            )
                        )
                        layoutParams = RelativeLayout
                            .LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                            )
                            .run { addRule(RelativeLayout.CENTER_IN_PARENT); this }

                        setOnTouchListener(talriVoTouchHelper)
                    }
                    talriVoChildView.addView(emojiTextView)
                    overlayCount++
                }

                enter = AnimEnum.ENTER_BOTTOM
                exit = AnimEnum.EXIT_BOTTOM
                fEnum = FragmentEnum.EMOJI_CONTENT_FRAGMENT
            }
            else -> return
        }
        // Reached only from the three tool branches, which are the only paths that assign
        // addFragment, enter, exit and fEnum. backAble is true for each of them.
        fragmentStack.push(
            addFragment,
            backAble,
            false,
            enter,
            exit,
            fEnum
        )
    }

    /**
     * Sets up views, player and listeners, then opens the camera activity at once; nothing is
     * shown until its result arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // hide os status bar
        // hide os navigation bar
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_VISIBLE
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        setContentView(R.layout.layout_story_maker)

        FFmpegRunner(this)
        // Get preferences
        preferencesMain = PrefsEditor(this)

        // Init fragment navigator
        fragmentStack =
            FragmentStack(
                talriVoFragmentView,
                supportFragmentManager
            )

        dataSourceFactory = DefaultDataSourceFactory(
            this, Util
                .getUserAgent(this, getString(R.string.app_name))
        )

        // The player loops the clip and starts as soon as it is ready; onPause and onResume toggle
        // playWhenReady around that.
        player = SimpleExoPlayer.Builder(this).build()
        player.repeatMode = Player.REPEAT_MODE_ALL
        player.playWhenReady = true
        player.setWakeMode(C.WAKE_MODE_LOCAL)
        talriVoVideoView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
        talriVoVideoView.player = player
        talriVoVideoView.hideController()

        // Drag helper shared by every text and emoji view; its callbacks drive the delete target
        // and the action buttons.
        talriVoTouchHelper =
            TalriVoTouchHelper(
                this
                ,
                object :
                    TalriVoTouchHelper.TalriVoTouchHelperCallback {
                    // Detaches and removes a dropped overlay and keeps overlayCount in step.
                    override fun setRemoveView(view: View) {
                        view.setOnTouchListener(null)
                        talriVoChildView.removeView(view)
                        overlayCount--
                    }

                    // The drag has ended: hide the delete target, reset its icon to white and
                    // bring the buttons back.
                    override fun onShowActionContent() {
                        talriVoDeleteView.visibility = View.GONE
                        talriVoDeleteIconView.setTextColor(
                            ContextCompat.getColor(
                                this@TalriVoMain,
                                R.color.white
                            )
                        )
                        setActionButtonsVisible(visible = true)
                    }

                    // The icon is red while the helper reports the dragged view as removable, and
                    // white otherwise.
                    override fun isRemovable(isRemovable: Boolean) {
                        if (isRemovable) {
                            talriVoDeleteIconView.setTextColor(
                                ContextCompat.getColor(
                                    this@TalriVoMain,
                                    R.color.red
                                )
                            )
                        } else {
                            talriVoDeleteIconView.setTextColor(
                                ContextCompat.getColor(
                                    this@TalriVoMain,
                                    R.color.white
                                )
                            )
                        }
                    }

                    // A drag has started: show the delete target and hide the buttons.
                    override fun onHideActionContent() {
                        talriVoDeleteView.visibility = View.VISIBLE
                        setActionButtonsVisible(visible = false)
                    }
                })

        // Action buttons
        talriVoStickerButtonView.setOnClickListener(this)
        talriVoBrushButtonView.setOnClickListener(this)
        talriVoTextButtonView.setOnClickListener(this)
        talriVoSaveButtonView.setOnClickListener(this)
        talriVoCloseButtonView.setOnClickListener(this)



        // Cleared so that the stop caused by the camera activity covering this one neither deletes
        // files nor cancels the session.
        cleanupOnStop = false
        // The extras ask for a 9:16 crop and output to the story directory, and the camera opens
        // with no launch animation.
        val intent = Intent(this, CameraPackMain::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            putExtra("bitmap_compress", 100)
            putExtra("video_mod", true)
            putExtra("aspect_type", CameraCropEnum.CROP_ASPECT_9_16)
            putExtra(
                "directory_type",
                CameraOutDirectoryEnum.STORY_DIRECTORY
            )
        }
        startActivityForResult(intent, ActivityResultEnum.STORY_MAKER_IN_MEDIA_CALLBACK.code)
    }

    /**
     * Showing the buttons also disables brush touch, so leaving any panel ends drawing. Hiding
     * them leaves the brush state as it is.
     */
    fun setActionButtonsVisible(visible: Boolean) {
        if (visible) {
            talriVoSaveButtonView.visibility = View.VISIBLE
            talriVoActionBaseView.visibility = View.VISIBLE
            talriVoBrushView.setTouchAble(false)
        } else {
            talriVoSaveButtonView.visibility = View.GONE
            talriVoActionBaseView.visibility = View.GONE
        }
    }

    /**
     * Marks the session for cleanup and reports RESULT_CANCELED. It then leaves through
     * onBackPressed, so it goes through the same fragment-stack pop as the back key.
     */
    fun cancelAndExit() {
        cleanupOnStop = true
        setResult(RESULT_CANCELED)
        onBackPressed()
    }

    /**
     * Stops the player with a reset and releases it; an exception here is only logged.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            player.stop(true)
            player.release()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        player.playWhenReady = false
    }

    override fun onResume() {
        super.onResume()
        player.playWhenReady = true
    }

    /**
     * When cleanupOnStop is set, stopping discards the story directory and cancels the session.
     * The exception handler keeps a failed delete from skipping cancelAndExit.
     */
    override fun onStop() {
        super.onStop()
        if (cleanupOnStop) {
            Thread {
                try {
                    val dir = AppUtils.getStoryDirectory(context = this)
                    if (dir.exists()) {
                        dir.deleteRecursively()
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }.run()
            cancelAndExit()
        }
    }

    /**
     * Reapplies the fullscreen flags from onCreate whenever the window regains focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_VISIBLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
    }

    companion object {
        const val defaultCode = 0
    }


}
