/*
 * Runs the receiving side of a voice call. On creation it resets audio routing, builds an
 * ExoPlayer, records the ring start time, resolves the caller's name and image through the
 * database and starts the looping ring tone. Button clicks, EventBus call events and lifecycle
 * callbacks all lead into acceptCall or endCall, which move callStatus from 1 to 2 and finally to
 * 0; that field is what keeps a call from being ended twice. Progress goes to the caller as
 * numbered process codes on the chat socket, and each answer or decline is written as a type 6 row
 * and announced on EventBus. WebRTC signalling arrives as EventBusCallData and reaches webRtcCall,
 * which exists only after acceptance.
 */
package app.call.incoming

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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.call.webrtc.WebRtcCall
import app.call.webrtc.WebRtcCallBase
import app.config.AppUtils
import app.database.DatabaseHelper
import app.main.ViewIds
import app.socket.ChatSocket
import app.state.AppState
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.eltenia.android.Background.Enums.CallEnum
import com.eltenia.android.Background.Events.EventBusCallData
import com.eltenia.android.Background.Events.EventBusCallProcess
import com.eltenia.android.Background.Events.EventBusMessage
import com.eltenia.android.Background.Events.EventBusMessageDetail
import com.eltenia.android.Libs.DateTimeCalculator
import com.eltenia.android.Libs.TextViewWithFont
import com.eltenia.android.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util
import io.supercharge.shimmerlayout.ShimmerLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Incoming-call screen for a call from callerId, the counterpart of OutgoingCallFragment. It rings
 * until the call is accepted or declined here, or cancelled by the caller. Accepting builds the
 * peer connection before the caller's offer can arrive, then answers with process 4.
 */
class IncomingCallFragment(val callerId: Int) : Fragment(), View.OnClickListener {

    /**
     * 1 = ringing (initial), 2 = accepted, 3 = connected (set by IncomingCallStartRunnable),
     * 0 = finished. endCall branches on > 1, and onPause only ends the call when > 0.
     */
    @JvmField var callStatus: Byte = 1
    /**
     * Time the ring started, taken once in onActivityCreated; logCall stamps both answered and
     * missed rows with it, not with the time of logging.
     */
    var startTime: String = ""
    var userName: String = ""
    /**
     * Image id as handed back by saveUser; while it stays -1 no profile image is loaded, and it
     * goes into logged rows unchanged.
     */
    var userImage: Short = -1
    /**
     * Null until acceptCall, so onDestroy has nothing to close for a call that was never accepted.
     */
    var webRtcCall: WebRtcCallBase? = null
    /**
     * These four are set in onActivityCreated and used by playCallTone, endCall and onDestroy, so
     * calling those earlier throws UninitializedPropertyAccessException.
     */
    lateinit var rawDataSource: RawResourceDataSource
    lateinit var voicePlayer: SimpleExoPlayer
    lateinit var dataSourceFactory: DefaultDataSourceFactory
    lateinit var mAudioManager: AudioManager
    /**
     * Set when the close button has already sent process 6, so onDestroy does not send it again.
     */
    var contentClosed = false
    /**
     * Backs findCachedViewById and is emptied in onDestroyView, so no view of a destroyed
     * hierarchy is kept.
     */
    private val viewCache = HashMap<Int, View>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_incoming_call, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Forces normal mode, earpiece and an open microphone, so the mute and speaker toggles
        // start from a known state.
        mAudioManager = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mAudioManager.mode = AudioManager.MODE_NORMAL
        mAudioManager.isSpeakerphoneOn = false
        mAudioManager.isMicrophoneMute = false

        voicePlayer = SimpleExoPlayer.Builder(requireContext()).build()
        rawDataSource = RawResourceDataSource(requireContext())
        dataSourceFactory = DefaultDataSourceFactory(requireContext(), Util.getUserAgent(requireContext(), getString(R.string.app_name)))
        // WAKE_MODE_LOCAL lets the player hold a CPU wake lock while a tone plays, which needs the
        // WAKE_LOCK permission.
        voicePlayer.setWakeMode(C.WAKE_MODE_LOCAL)

        startTime = DateTimeCalculator.get(requireContext()).currentDateTime

        // The caller is known from an earlier conversation; an unknown one is stored under an
        // anonymous name, as incoming messages are.
        DatabaseHelper.getInstance(requireContext()).dao.saveUser(false, true, callerId, "", -1) { name, image ->
            userName = name
            userImage = image
        }

        // With -1 no load is started. The ObjectKey signature puts the image id into Glide's cache
        // key, so a changed id is fetched again instead of reusing the cached bitmap.
        if (userImage != (-1).toShort()) {
            val imageUrl = "${AppUtils.serverUrl}AppImage/getImageFromProfil/${AppUtils.getMd5(callerId.toString())}"
            Glide.with(requireContext()).load(imageUrl).signature(ObjectKey(userImage))
                .circleCrop()
                .placeholder(R.drawable.default_user)
                .into(requireView().findViewById<ImageView>(ViewIds.incomingCallMainImageView))
        }

        requireView().findViewById<TextViewWithFont>(ViewIds.incomingCallMainUserNameView).text = userName
        requireView().findViewById<TextViewWithFont>(ViewIds.incomingCallMainStatusTextView).text =
            getString(R.string.call_main_incoming_call_text)

        requireView().findViewById<CardView>(ViewIds.incomingCallMainCallAcceptButtonView).setOnClickListener(this)
        requireView().findViewById<CardView>(ViewIds.incomingCallMainCallDeclineButtonView).setOnClickListener(this)
        requireView().findViewById<CardView>(ViewIds.incomingCallMainUnMuteButtonView).setOnClickListener(this)
        requireView().findViewById<CardView>(ViewIds.incomingCallMainVolumeButtonView).setOnClickListener(this)
        requireView().findViewById<CardView>(ViewIds.incomingCallMainDisconnectButtonView).setOnClickListener(this)
        requireView().findViewById<CardView>(ViewIds.incomingCallMainCloseContentButtonView).setOnClickListener(this)

        playCallTone(0)
    }

    override fun onClick(view: View?) {
        // view?.id is null for a null view and matches no branch. Decline and disconnect both call
        // endCall(true), whose callStatus check picks between declining and hanging up.
        when (view?.id) {
            R.id.incomingCallMainCallAcceptButtonView -> acceptCall()
            R.id.incomingCallMainCallDeclineButtonView -> endCall(true)
            R.id.incomingCallMainUnMuteButtonView -> {
                // Flips the system microphone mute; the icon turns black_70 while muted and back
                // to black_40 when live.
                mAudioManager.isMicrophoneMute = !mAudioManager.isMicrophoneMute
                val colorId = if (mAudioManager.isMicrophoneMute) R.color.black_70 else R.color.black_40
                requireView().findViewById<TextViewWithFont>(ViewIds.incomingCallMainUnMuteIconView)
                    .setTextColor(ContextCompat.getColor(requireContext(), colorId))
            }
            R.id.incomingCallMainVolumeButtonView -> {
                // Same pattern for the loudspeaker: black_70 while it is on.
                mAudioManager.isSpeakerphoneOn = !mAudioManager.isSpeakerphoneOn
                val colorId = if (mAudioManager.isSpeakerphoneOn) R.color.black_70 else R.color.black_40
                requireView().findViewById<TextViewWithFont>(ViewIds.incomingCallMainVolumeIconView)
                    .setTextColor(ContextCompat.getColor(requireContext(), colorId))
            }
            R.id.incomingCallMainDisconnectButtonView -> endCall(true)
            R.id.incomingCallMainCloseContentButtonView -> {
                // Flag first, so the onDestroy triggered by onBackPressed skips its own process 6.
                contentClosed = true
                sendCallProcess(6)
                requireActivity().onBackPressed()
            }
        }
    }

    /**
     * Stops the ring, builds the peer connection that answers the caller's offer, logs the call
     * as answered and tells the caller (process 4), who then sends the offer.
     */
    fun acceptCall() {
        // Pauses the ring loop without releasing the player, which playCallTone(1) later reuses
        // for the end tone.
        voicePlayer.playWhenReady = false
        webRtcCall = WebRtcCall(callerId, requireContext(), IncomingConnectionCallback(this))
        // Set before logCall and the view changes, so any endCall from here on takes the hang-up
        // branch.
        callStatus = 2
        logCall("2")
        requireView().findViewById<TextViewWithFont>(ViewIds.incomingCallMainStatusTextView).text =
            getString(R.string.call_main_connecting_text)
        // Hides the accept and decline row and shows the in-call mute, speaker and disconnect
        // buttons.
        requireView().findViewById<LinearLayout>(ViewIds.incomingCallMainCallBaseView).visibility = View.GONE
        requireView().findViewById<CardView>(ViewIds.incomingCallMainUnMuteButtonView).visibility = View.VISIBLE
        requireView().findViewById<CardView>(ViewIds.incomingCallMainVolumeButtonView).visibility = View.VISIBLE
        requireView().findViewById<CardView>(ViewIds.incomingCallMainDisconnectButtonView).visibility = View.VISIBLE
        sendCallProcess(4)
    }

    /**
     * sendStatus is false when the caller ended the call, so nothing is echoed back. Before the
     * call was accepted this declines it (process 3) or takes the caller's cancel, and logs it as
     * missed. After it was accepted it closes the connection and sends process 5.
     */
    fun endCall(sendStatus: Boolean) {
        // Silences the ring in both branches; only an accepted call gets the end tone afterwards.
        voicePlayer.playWhenReady = false

        // Example: declining while ringing (status 1) logs "3" and sends process 3; hanging up at
        // 2 or 3 closes the connection and sends 5, and no new row is logged then.
        if (callStatus > 1) {
            webRtcCall?.closeConnection()
            requireView().findViewById<Chronometer>(ViewIds.incomingCallMainStatusChronometerView).stop()
            requireView().findViewById<TextViewWithFont>(ViewIds.incomingCallMainStatusTextView).text =
                getString(R.string.call_main_end_call_text)
            if (sendStatus) {
                sendCallProcess(5)
            }
            playCallTone(1)
        } else {
            // A cancel from the caller (sendStatus false) is logged the same as a decline; only
            // the shown text differs.
            logCall("3")
            requireView().findViewById<TextViewWithFont>(ViewIds.incomingCallMainStatusTextView).text =
                getString(if (sendStatus) R.string.call_main_decline_call_text else R.string.call_main_cancel_call_text)
            if (sendStatus) {
                sendCallProcess(3)
            }
        }

        // Common to both branches: the accept, decline and disconnect controls go away and only
        // the close button remains to leave the screen.
        requireView().findViewById<LinearLayout>(ViewIds.incomingCallMainCallBaseView).visibility = View.GONE
        requireView().findViewById<CardView>(ViewIds.incomingCallMainDisconnectButtonView).visibility = View.GONE
        requireView().findViewById<CardView>(ViewIds.incomingCallMainCloseContentButtonView).visibility = View.VISIBLE
        requireView().findViewById<ShimmerLayout>(ViewIds.incomingCallMainShimmerView).stopShimmerAnimation()

        // Reset last, so an onPause after this leaves the call alone.
        callStatus = 0
    }

    /**
     * Writes a call row received from the caller ("2" answered, "3" missed or declined), shows it
     * in the conversation list, and in the conversation when that one is open.
     */
    fun logCall(data: String) {
        // The returned local row id becomes u_id, so listeners can refer to the stored row; type 6
        // marks a call entry.
        val inserted = DatabaseHelper.getInstance(requireContext()).dao.insertMessage(
            callerId, false, data, 6, 0, 0, false, 0, startTime
        )

        val messageData = JSONObject()
        messageData.put("id", callerId)
        messageData.put("username", userName)
        messageData.put("image", userImage)
        messageData.put("receiver", AppState.userId)
        messageData.put("data", data)
        messageData.put("type", 6)
        messageData.put("from", 0)
        messageData.put("duration", 0)
        messageData.put("u_id", inserted)

        // Sticky, so the latest call row still reaches a subscriber that registers after this
        // post.
        EventBus.getDefault().postSticky(EventBusMessage(messageData))

        if (AppUtils.myUserId == callerId) EventBus.getDefault().post(EventBusMessageDetail(messageData))
    }

    /**
     * Plays tones only in normal ringer mode. 0 loops the ring, any other value plays the end tone
     * once.
     */
    fun playCallTone(status: Byte) {
        // In silent or vibrate mode nothing is opened or played, and the player keeps its current
        // state.
        if (mAudioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            if (status == 0.toByte()) {
                rawDataSource.open(DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.call_incoming)))
                voicePlayer.repeatMode = Player.REPEAT_MODE_ALL
            } else {
                // Stopping first ends the ring loop before the end tone is prepared on the same
                // player.
                if (voicePlayer.isPlaying) {
                    voicePlayer.stop()
                }
                rawDataSource.open(DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.call_end)))
                voicePlayer.repeatMode = Player.REPEAT_MODE_OFF
            }
            val audioSource: ProgressiveMediaSource =
                ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(rawDataSource.uri!!)
            // Only its uri was needed; the player opens the resource on its own.
            rawDataSource.close()
            // playWhenReady is set before prepare, so playback starts as soon as the source is
            // ready.
            voicePlayer.playWhenReady = true
            voicePlayer.prepare(audioSource)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventBusCallData) {
        // Passes the signalling payload to the connection; while ringing the safe call drops it.
        webRtcCall?.handleSignal(event.modData)
    }

    /**
     * The caller cancelled before an answer, or ended the call after it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventBusCallProcess) {
        when (event.modProcess) {
            // The callStatus check drops a second cancel or close once the call has already ended.
            CallEnum.CALL_CANCEL, CallEnum.CALL_CLOSE -> if (callStatus > 0) endCall(false)
            else -> {}
        }
    }

    /**
     * Looks a view of this screen up once and keeps it until the view is destroyed.
     */
    fun findCachedViewById(id: Int): View? {
        // Inside the inline getOrPut lambda, return null leaves the whole function, so nothing is
        // cached when the view is gone or the id is not found, and a later call looks again.
        return viewCache.getOrPut(id) { view?.findViewById<View>(id) ?: return null }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    /**
     * The connection is always closed, the player released, and the mic unmuted and the speaker
     * off again. Process 6 is sent unless the close button already sent it.
     */
    override fun onDestroy() {
        webRtcCall?.closeConnection()
        voicePlayer.release()
        mAudioManager.isSpeakerphoneOn = false
        mAudioManager.isMicrophoneMute = false
        if (!contentClosed) {
            sendCallProcess(6)
        }
        super.onDestroy()
    }

    /**
     * Leaving the screen declines a ringing call or ends an active one, and tells the caller.
     */
    override fun onPause() {
        super.onPause()
        voicePlayer.playWhenReady = false
        // Example: backing out while ringing (1) declines with process 3; at 0 the call has
        // already ended and nothing more is sent.
        if (callStatus > 0) {
            endCall(true)
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so call events arrive only while the fragment is
        // started; EventBus throws on a second registration of the same subscriber.
        EventBus.getDefault().register(this)
        // Dims the background 250 ms after start. onStop resets it to transparent.
        Handler().postDelayed({
            requireView().findViewById<RelativeLayout>(ViewIds.incomingCallMainBaseView)
                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black_25))
        }, 250)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        requireView().findViewById<RelativeLayout>(ViewIds.incomingCallMainBaseView).setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Process codes sent here: 3 decline, 4 answer, 5 end after answer, 6 screen closed.
     */
    fun sendCallProcess(process: Byte) {
        val jsonData = JSONObject()
        // process is a Byte stored as a number in the JSON; receiver is always callerId, the only
        // party this screen talks to.
        jsonData.put("process", process)
        jsonData.put("receiver", callerId)
        ChatSocket.getInstance(requireContext()).emitIfConnected("call_channel_app2server", jsonData)
    }
}
