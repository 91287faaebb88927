/*
 * Runs the caller's side of an outgoing voice call. onActivityCreated sets up audio, the WebRTC
 * call and a tone player, records the start and announces the call with process 0 while a ringback
 * loops. Call-process events from EventBus then move the screen on: an answer sends the WebRTC
 * offer, while busy, declined or remote hang-up end the attempt with a tone and the close button.
 * callState is shared by the event handler, hangUp and onPause to choose between closing a live
 * connection (process 5) and logging an unconnected attempt (process 1). Each logged outcome
 * becomes a database row, a sticky EventBusMessage and a resultCallback call.
 */
package app.call.outgoing

import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import app.config.AppUtils
import app.database.DatabaseHelper
import app.main.ViewIds
import app.call.webrtc.WebRtcCall
import app.call.webrtc.WebRtcCallBase
import app.state.AppState
import app.socket.ChatSocket
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util
import com.eltenia.android.Background.Events.EventBusCallData
import com.eltenia.android.Background.Events.EventBusCallProcess
import com.eltenia.android.Background.Events.EventBusMessage
import com.eltenia.android.Libs.DateTimeCalculator
import com.eltenia.android.Libs.TextViewWithFont
import com.eltenia.android.R
import io.supercharge.shimmerlayout.ShimmerLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * receiverId keys the WebRTC call, the log rows, every socket payload and the md5 in the image
 * URL. userImage -1 means no picture; any other value is used as the Glide cache signature.
 * resultCallback receives the inserted row id and the status string.
 */
class OutgoingCallFragment(
    val receiverId: Int,
    val modUserName: String,
    val userImage: Short,
    val resultCallback: (rowId: Long, data: String) -> Unit,
) : Fragment(), View.OnClickListener {

    /**
     * 1 while ringing (the initial value), 2 once the answer event arrives, 0 once the attempt has
     * ended; hangUp tests it with > 1 and onPause tests it with > 0.
     */
    @JvmField var callState: Byte = 1
    /**
     * Set once at creation and written into every log row, so every row for this attempt carries
     * the same start time.
     */
    var startTime: String = ""
    lateinit var webRtcCall: WebRtcCallBase
    lateinit var rawDataSource: RawResourceDataSource
    lateinit var voicePlayer: SimpleExoPlayer
    lateinit var dataSourceFactory: DefaultDataSourceFactory
    lateinit var mAudioManager: AudioManager
    /**
     * Set by the close button after it has already sent process 6, so onDestroy does not send it a
     * second time.
     */
    var contentClosed = false
    private val viewCache = HashMap<Int, View>()

    companion object {
        const val DEFAULT_STATE = 0
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Audio starts from normal mode with the speaker off and the mic live, so the first tap on
        // either toggle switches it on.
        mAudioManager = context!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mAudioManager.mode = AudioManager.MODE_NORMAL
        mAudioManager.isSpeakerphoneOn = false
        mAudioManager.isMicrophoneMute = false

        // The connection object is built here, but no offer is sent until the answer event
        // (ordinal 0) arrives.
        webRtcCall = WebRtcCall(receiverId, context!!, OutgoingConnectionCallback(this))
        voicePlayer = SimpleExoPlayer.Builder(context!!).build()
        rawDataSource = RawResourceDataSource(context!!)

        dataSourceFactory = DefaultDataSourceFactory(
            context!!,
            Util.getUserAgent(context!!, getString(R.string.app_name))
        )

        // Keeps the CPU awake while a tone is playing.
        voicePlayer.setWakeMode(C.WAKE_MODE_LOCAL)

        // Must run before any updateCallStatus(false, …), because that stamps each row with
        // startTime.
        updateCallStatus(true, -1)

        // The picture URL uses the md5 of receiverId, and the userImage signature makes Glide load
        // it again instead of reusing a copy cached under another value.
        if (userImage != (-1).toShort()) {
            val imageUrl = "${AppUtils.serverUrl}AppImage/getImageFromProfil/${
                AppUtils.getMd5(
                    receiverId.toString()
                )
            }"
            val imageRequest = Glide.with(context!!).load(imageUrl).signature(ObjectKey(userImage))
            imageRequest.circleCrop()
                .placeholder(R.drawable.default_user)
                .into(requireView().findViewById<ImageView>(ViewIds.outGoingCallMainImageView))
        }

        requireView().findViewById<TextViewWithFont>(ViewIds.outGoingCallMainUserNameView).text =
            modUserName

        requireView().findViewById<CardView>(ViewIds.outGoingCallMainUnMuteButtonView)
            .setOnClickListener(this)
        requireView().findViewById<CardView>(ViewIds.outGoingCallMainVolumeButtonView)
            .setOnClickListener(this)
        requireView().findViewById<CardView>(ViewIds.outGoingCallMainDisconnectButtonView)
            .setOnClickListener(this)
        requireView().findViewById<CardView>(ViewIds.outGoingCallMainCloseContentButtonView)
            .setOnClickListener(this)

        requireView().findViewById<CardView>(ViewIds.outGoingCallMainDisconnectButtonView)
            .visibility = View.VISIBLE
        // Process 0 is the only payload that carries this user's id; the looping ringback then
        // runs until an answer or an end stops it.
        sendCallProcess(0)
        playCallTone(0)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.outGoingCallMainUnMuteButtonView -> {
                // Each toggle flips the audio setting first and then colors its icon from the new
                // value: black_70 when on, black_40 when off.
                mAudioManager.isMicrophoneMute = !mAudioManager.isMicrophoneMute
                val colorId =
                    if (mAudioManager.isMicrophoneMute) R.color.black_70 else R.color.black_40
                requireView().findViewById<TextViewWithFont>(
                    ViewIds.outGoingCallMainUnMuteIconView
                ).setTextColor(ContextCompat.getColor(context!!, colorId))
            }
            R.id.outGoingCallMainVolumeButtonView -> {
                mAudioManager.isSpeakerphoneOn = !mAudioManager.isSpeakerphoneOn
                val colorId =
                    if (mAudioManager.isSpeakerphoneOn) R.color.black_70 else R.color.black_40
                requireView().findViewById<TextViewWithFont>(
                    ViewIds.outGoingCallMainVolumeIconView
                ).setTextColor(ContextCompat.getColor(context!!, colorId))
            }
            R.id.outGoingCallMainDisconnectButtonView -> {
                voicePlayer.playWhenReady = false
                hangUp(true)
            }
            R.id.outGoingCallMainCloseContentButtonView -> {
                // The flag is set before the send so that onDestroy, reached through
                // onBackPressed, skips its own process 6.
                contentClosed = true
                sendCallProcess(6)
                activity!!.onBackPressed()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_outgoing_call, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    /**
     * Looks a view of this screen up once and keeps it until the view is destroyed.
     */
    fun findCachedViewById(id: Int): View? {
        // The return null inside the lambda leaves findCachedViewById before getOrPut stores
        // anything, so an id with no view is not cached and is looked up again on the next call.
        return viewCache.getOrPut(id) { view?.findViewById<View>(id) ?: return null }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventBusCallData) {

        // Signaling payloads from the peer go straight to the WebRTC call; like every subscriber
        // here, this one only receives them between onStart and onStop.
        webRtcCall.handleSignal(event.modData)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventBusCallProcess) {

        // 0: answered, 1: hung up, 2: busy, 3: declined, 4: cancelled
        when (event.modProcess.ordinal) {

            0 -> {

                // Answered: a row with status 0 is logged first. callState 2 below makes a later
                // hangUp close the connection and send 5 instead of 1.
                updateCallStatus(false, 0)

                requireView().findViewById<TextViewWithFont>(
                    ViewIds.outGoingCallMainStatusTextView
                ).text = getString(R.string.call_main_connecting_text)

                webRtcCall.sendOffer()

                callState = 2

                voicePlayer.playWhenReady = false
            }

            // Remote hang-up or cancel: hangUp(false) ends the call locally without sending any
            // process back.
            1, 4 -> {

                // hangUp never touches the player, so a ringback still looping is stopped here.
                voicePlayer.playWhenReady = false
                hangUp(false)

            }
            2 -> {

                // Busy: logged as status 1 (not connected). callState 0 stops onPause from hanging
                // up again, and tone 1 replaces the ringback with the busy tone played once.
                updateCallStatus(false, 1)

                requireView().findViewById<ShimmerLayout>(ViewIds.outGoingCallMainShimmerView)
                    .stopShimmerAnimation()

                requireView().findViewById<TextViewWithFont>(
                    ViewIds.outGoingCallMainStatusTextView
                ).text = getString(R.string.call_main_busy_call_text)

                requireView().findViewById<CardView>(ViewIds.outGoingCallMainDisconnectButtonView)
                    .visibility = View.GONE

                requireView().findViewById<CardView>(ViewIds.outGoingCallMainCloseContentButtonView)
                    .visibility = View.VISIBLE

                callState = 0

                playCallTone(1)

            }
            3 -> {

                // Declined takes the same path as busy and differs only in its status text and in
                // tone 2, the end tone.
                updateCallStatus(false, 1)

                requireView().findViewById<ShimmerLayout>(ViewIds.outGoingCallMainShimmerView)
                    .stopShimmerAnimation()

                requireView().findViewById<TextViewWithFont>(
                    ViewIds.outGoingCallMainStatusTextView
                ).text = getString(R.string.call_main_decline_call_text)

                requireView().findViewById<CardView>(ViewIds.outGoingCallMainDisconnectButtonView)
                    .visibility = View.GONE

                requireView().findViewById<CardView>(ViewIds.outGoingCallMainCloseContentButtonView)
                    .visibility = View.VISIBLE

                callState = 0

                playCallTone(2)

            }
        }
    }

    /**
     * isCallStart true marks the call start and updates the conversation entry. Every false call
     * inserts a new log row with the given status (0 answered, 1 not connected), then broadcasts
     * it and reports it via resultCallback.
     */
    fun updateCallStatus(isCallStart: Boolean, status: Byte) {

        if (isCallStart) {

            startTime = DateTimeCalculator.get(context!!).currentDateTime

            DatabaseHelper.getInstance(context!!).dao.saveUser(
                false, false, receiverId, modUserName, userImage, null
            )

        } else {

            // The returned row id is what resultCallback receives; 6 here matches the "type" in
            // the broadcast JSON.
            val inserted = DatabaseHelper.getInstance(context!!).dao.insertMessage(
                receiverId,
                true,
                status.toString(),
                6,
                0,
                0,
                false,
                0,
                startTime
            )

            val messageData = JSONObject()

            messageData.put("id", receiverId)
            messageData.put("username", modUserName)
            messageData.put("image", userImage)
            messageData.put("receiver", receiverId)
            messageData.put("data", status.toString())
            messageData.put("type", 6)

            // Posted sticky, so a subscriber that registers later still gets the latest message.
            EventBus.getDefault().postSticky(EventBusMessage(messageData))

            resultCallback(inserted, status.toString())
        }


    }

    fun hangUp(sendStatus: Boolean) {

        // Answered calls (callState 2) tear down the connection and send 5. Ringing (1) or ended
        // (0) calls log a status 1 row and send 1. For example, pressing disconnect while it rings
        // gives callState 1, a status 1 row and process 1.
        if (callState > 1) {

            webRtcCall.closeConnection()

            requireView().findViewById<Chronometer>(ViewIds.outGoingCallMainStatusChronometerView)
                .stop()

            requireView().findViewById<TextViewWithFont>(
                ViewIds.outGoingCallMainStatusTextView
            ).text = getString(R.string.call_main_end_call_text)

            if (sendStatus) {
                sendCallProcess(5)
            }

        } else {

            updateCallStatus(false, 1)

            requireView().findViewById<TextViewWithFont>(
                ViewIds.outGoingCallMainStatusTextView
            ).text = getString(R.string.call_main_cancel_call_text)

            if (sendStatus) {
                sendCallProcess(1)
            }

        }

        // Both branches end the same way: the close button replaces disconnect, the shimmer stops
        // and callState 0 keeps onPause from hanging up again.
        requireView().findViewById<CardView>(ViewIds.outGoingCallMainDisconnectButtonView).visibility =
            View.GONE

        requireView().findViewById<CardView>(ViewIds.outGoingCallMainCloseContentButtonView).visibility =
            View.VISIBLE

        requireView().findViewById<ShimmerLayout>(ViewIds.outGoingCallMainShimmerView)
            .stopShimmerAnimation()

        callState = 0

    }

    fun playCallTone(status: Byte) {

        // Tones play only in normal ringer mode; in silent or vibrate mode nothing is opened and
        // the player is left as it is.
        if (mAudioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {

            when (status) {

                // Tone 0 loops the ringback and does not stop earlier playback; it is only
                // requested at creation.
                0.toByte() -> {

                    rawDataSource.open(
                        DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.call_outgoing))
                    )

                    voicePlayer.repeatMode = Player.REPEAT_MODE_ALL

                }

                1.toByte() -> {

                    // Busy and end tones stop any looping ringback first and play once. repeatMode
                    // is set in every case because the player keeps it between calls.
                    if (voicePlayer.isPlaying) {
                        voicePlayer.stop()
                    }

                    rawDataSource.open(
                        DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.call_busy))
                    )

                    voicePlayer.repeatMode = Player.REPEAT_MODE_OFF

                }

                else -> {

                    if (voicePlayer.isPlaying) {
                        voicePlayer.stop()
                    }

                    rawDataSource.open(
                        DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.call_end))
                    )

                    voicePlayer.repeatMode = Player.REPEAT_MODE_OFF

                }

            }

            // rawDataSource is opened only to resolve the resource uri; the !! relies on open
            // having set it.
            val audioSource: ProgressiveMediaSource =
                ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(rawDataSource.uri!!)
            // Only its uri was needed; the player opens the resource on its own.
            rawDataSource.close()

            voicePlayer.playWhenReady = true

            // With playWhenReady already true, preparing the new source starts it as soon as it is
            // buffered.
            voicePlayer.prepare(audioSource)

        }

    }

    /**
     * The connection is always closed, the player released, and the mic unmuted and the speaker
     * off again. Process 6 is sent unless the close button already sent it.
     */
    override fun onDestroy() {

        webRtcCall.closeConnection()
        voicePlayer.release()
        mAudioManager.isSpeakerphoneOn = false
        mAudioManager.isMicrophoneMute = false

        if (!contentClosed) {
            sendCallProcess(6)
        }

        // super.onDestroy comes last, so sendCallProcess can still use context!! above it.
        super.onDestroy()

    }

    override fun onPause() {

        super.onPause()

        // Leaving the foreground ends the call: a ringing or answered call goes through
        // hangUp(true) and sends 1 or 5, while an ended call (0) is skipped.
        voicePlayer.playWhenReady = false

        if (callState > 0) {
            hangUp(true)
        }

    }

    override fun onStart() {
        super.onStart()

        // Paired with the unregister in onStop, so call events are only delivered while the screen
        // is started.
        EventBus.getDefault().register(this)

        // Dims the background 250 ms after start, unless the screen has stopped by then. onStop
        // resets it to transparent.
        Handler().postDelayed({
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) requireView().findViewById<RelativeLayout>(ViewIds.outGoingCallMainBaseView)
                .setBackgroundColor(ContextCompat.getColor(context!!, R.color.black_25)
            )
        }, 250)

    }

    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)

        requireView().findViewById<RelativeLayout>(ViewIds.outGoingCallMainBaseView)
            .setBackgroundColor(Color.TRANSPARENT)

    }

    /**
     * Process codes sent from this screen are 0 for a new call, 1 for a cancel before an answer, 5
     * for ending an answered call and 6 for closing the screen.
     */
    fun sendCallProcess(process: Byte) {

        val jsonData = JSONObject()

        if (process == 0.toByte()) {
            jsonData.put("id", AppState.userId)
        }

        jsonData.put("process", process)
        jsonData.put("receiver", receiverId)

        // The payload goes through ChatSocket's emitIfConnected on "call_channel_app2server".
        ChatSocket.getInstance(context!!)
            .emitIfConnected("call_channel_app2server", jsonData)

    }

}
