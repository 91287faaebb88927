/*
 * Keeps one socket.io connection per process, obtained through getInstance, and turns server
 * events into database writes, notifications and EventBus posts. The constructor builds a
 * token-bearing URL with getSocketBaseUrl, registers every listener and only then connects. The
 * connected flag, set by the connect listener, gates every outgoing emit through emitIfConnected.
 * Incoming messages are saved with their sender before a status goes back and sticky events reach
 * the UI; status, block, user and call events go to listener objects whose position number picks
 * the branch.
 */
package app.socket

import android.app.Activity
import android.content.Context
import com.github.nkzawa.emitter.Emitter
import com.github.nkzawa.socketio.client.IO
import com.github.nkzawa.socketio.client.Socket
import com.github.nkzawa.socketio.client.SocketIOException
import com.eltenia.android.Background.Compress.CompressMain
import com.eltenia.android.Background.Enums.CallEnum
import com.eltenia.android.Background.Enums.EventBusEnum
import com.eltenia.android.Background.Events.EventBusCallData
import com.eltenia.android.Background.Events.EventBusCallInComing
import com.eltenia.android.Background.Events.EventBusCallProcess
import com.eltenia.android.Background.Events.EventBusMessage
import com.eltenia.android.Background.Events.EventBusMessageDetail
import com.eltenia.android.Background.Events.EventBusMessageDetailStatus
import com.eltenia.android.Background.Events.EventBusMessageStatus
import com.eltenia.android.Background.Events.EventBusPost
import com.eltenia.android.Background.Events.EventBusUserStatus
import com.eltenia.android.Libs.DateTimeCalculator
import app.database.DatabaseHelper
import app.notification.PushNotifier
import app.config.AppUtils
import app.state.AppState
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class ChatSocket(private val context : Context) {

    lateinit var mSocket : Socket
    /**
     * Only ChannelEventListener position 0 sets this, and emitIfConnected drops every emit while
     * it is false.
     */
    @JvmField var connected = false

    init {

        try {

            val opts = IO.Options()
            // forceNew false lets IO reuse a manager for the same address; with reconnection on,
            // the client reconnects using the URL built here, so the token and block list are
            // fixed at creation.
            opts.forceNew = false
            opts.reconnection = true

            mSocket = IO.socket(getSocketBaseUrl(), opts)

        } catch (e: SocketIOException) {

            e.printStackTrace()
        }

        //Connected
        mSocket.on(Socket.EVENT_CONNECT, ChannelEventListener(0, this))

        //Event message
        mSocket.on("message_channel_server2app", Emitter.Listener { args ->

            val objData    = args[0] as JSONObject
            val objDao     = DatabaseHelper.getInstance(context).dao
            // isResponse is true when the type field is 4 and only feeds saveUser.
            val isResponse = objData.getInt("type").toByte() == 4.toByte()
            val userId     = objData.getInt("id")
            val userName   = objData.get("username").toString()
            val userImage  = objData.getInt("image").toShort()

            // saveUser stores or updates the sender and hands back the name and image to show;
            // every later step runs only inside that callback.
            objDao.saveUser(isResponse, true, userId, userName, userImage) { newUserName, newUserImage ->

                objData.put("username", newUserName)
                // The payload is rewritten so subscribers see the same name and image as the
                // notification; whatever insertMessage returns is then stored under u_id.
                objData.put("image"   , newUserImage)

                //Add messages to sql
                objData.put("u_id", DatabaseHelper.getInstance(context).dao.insertMessage(
                    objData.getInt("id"),
                    false,
                    objData.get("data").toString(),
                    objData.getInt("type").toByte(),
                    objData.getInt("from").toByte(),
                    objData.getInt("duration"),
                    false,
                    if (AppUtils.myUserId == objData.getInt("id")) 0 else 1,
                    DateTimeCalculator.get(context).getCurrentDateTime()))

                //Show notification
                if (AppUtils.myUserId != objData.getInt("id")) {

                    // Raised only when the id differs from myUserId; the same comparison picks the
                    // status byte sent back and whether a detail event is posted.
                    PushNotifier(context).showNotification(
                        objData.getInt("id"),
                        newUserName,
                        newUserImage,
                        objData.get("data").toString(),
                        objData.getInt("type").toByte(),
                    )
                }

                //Message status
                emitIfConnected("message_status_channel_app2server", JSONObject().also {
                    // The status byte is 0 when the id equals myUserId and 1 otherwise; if not yet
                    // connected the status is silently dropped.
                    it.put("id"      , AppState.userId)
                    it.put("receiver", objData.getInt("id"))
                    it.put("status"  , if (AppUtils.myUserId == objData.getInt("id")) 0.toByte() else 1.toByte())
                })

                // Sticky, so a subscriber that registers later still gets the latest message; the
                // detail event below is not sticky and reaches only current subscribers.
                EventBus.getDefault().postSticky(EventBusMessage(objData))

                if (AppUtils.myUserId == objData.getInt("id")) EventBus.getDefault().post(EventBusMessageDetail(objData))
            }

        })

        //Event message status
        mSocket.on("message_status_channel_server2app", ChannelEventListener(1, this))

        //User status
        mSocket.on("user_status_channel_server2app", SocketEventListener.userStatusListener)

        //Call request
        mSocket.on("call_channel_server2app", SocketEventListener.callListener)

        //Call data
        mSocket.on("call_data_channel_server2app", SocketEventListener.callDataListener)

        //Block
        mSocket.on("block_channel_server2app", ChannelEventListener(2, this))

        // Called last, so every listener above is registered before any event can arrive.
        mSocket.connect()
    }

    //Url
    fun getSocketBaseUrl() : String {

        // The token is a JSON object encrypted by CompressMain and then URL-encoded; if encoding
        // fails, urlEncodeOrDecode returns the encrypted text unchanged.
        return AppUtils.socketUrl + "?token=" + AppUtils.urlEncodeOrDecode(CompressMain.encrypt(JSONObject().also {

            it.put("id"              , AppState.userId)
            // Ids are comma-joined, e.g. [3, 8] gives 3,8; an empty list gives an empty string.
            it.put("block_list"      , AppState.blockIds.joinToString(separator = ","))
            it.put("type"            , 0)
            // A random integer from 1000000 to 10000000 inclusive, built anew on each call.
            it.put("rnd_number"      , (1000000 .. 10000000).random())

        }.toString()), true)
    }

    //Emit if connected
    fun emitIfConnected(message : String, args : JSONObject){

        // Emits made while disconnected are dropped, not queued.
        if (connected) mSocket.emit(message, args)

    }

    //Listener bound to the socket instance
    class ChannelEventListener(private val position : Int, private val parent : ChatSocket) : Emitter.Listener {

        override fun call(vararg args: Any?) {

            // Position is fixed when the listener is registered: 0 for connect, 1 for message
            // status, 2 for block.
            when (position) {

                0 -> {

                    // connected is never cleared in this class, so only the first connect posts
                    // EVENT_CONNECT and reconnects post nothing.
                    if (!parent.connected){

                        parent.connected = true

                        EventBus.getDefault().post(EventBusPost(EventBusEnum.EVENT_CONNECT))
                    }

                }

                1 -> {

                    val objData    = args[0]  as JSONObject
                    val messageId  = objData.getInt("id")
                    val statusType = objData.getInt("status").toByte()

                    //Update database
                    DatabaseHelper.getInstance(parent.context).dao.updateMessageStatus(true, messageId, statusType)

                    // The database is updated first, so a subscriber that reads it on this event
                    // sees the new status.
                    EventBus.getDefault().postSticky(EventBusMessageStatus(messageId, statusType))

                    if (AppUtils.myUserId == objData.getInt("id")) EventBus.getDefault().post(EventBusMessageDetailStatus(messageId, statusType))

                }

                //Blocked: close the task
                2 -> {

                    // The context must be an Activity; any other Context fails the cast with
                    // ClassCastException.
                    parent.context.let { (it as Activity).finishAndRemoveTask() }
                }
            }
        }
    }

    /**
     * Shared instances that only post to EventBus, so unlike ChannelEventListener they need no
     * ChatSocket.
     */
    class SocketEventListener(private val position : Int) : Emitter.Listener {

        companion object {

            //User status
            @JvmField
            val userStatusListener = SocketEventListener(0)

            //Call info
            @JvmField
            val callListener = SocketEventListener(1)

            //Call data
            @JvmField
            val callDataListener = SocketEventListener(2)
        }

        override fun call(vararg args: Any?) {

            when (position) {

                0 -> {

                    val objData = args[0] as JSONObject

                    EventBus.getDefault().post(EventBusUserStatus(objData.getInt("id"), objData.getBoolean("status")))
                }

                1 -> {

                    val objData = args[0]  as JSONObject
                    val type    = objData.getInt("process").toByte()

                    objData.remove("process")

                    // process 0 posts a sticky incoming-call event with the caller id; 1 to 5 map
                    // to cancel, busy, decline, answer and close; any other value posts nothing.
                    when (type) {

                        0.toByte() -> EventBus.getDefault().postSticky(EventBusCallInComing(objData.getInt("id")))

                        1.toByte() -> EventBus.getDefault().post(EventBusCallProcess(CallEnum.CALL_CANCEL))

                        2.toByte() -> EventBus.getDefault().post(EventBusCallProcess(CallEnum.CALL_BUSSY))

                        3.toByte() -> EventBus.getDefault().post(EventBusCallProcess(CallEnum.CALL_DECLINE))

                        4.toByte() -> EventBus.getDefault().post(EventBusCallProcess(CallEnum.CALL_ANSWER))

                        5.toByte() -> EventBus.getDefault().post(EventBusCallProcess(CallEnum.CALL_CLOSE))
                    }
                }

                //Call datas
                2 -> {

                    val objData = args[0] as JSONObject

                    // The whole payload is forwarded unchanged.
                    EventBus.getDefault().post(EventBusCallData(objData))
                }
            }
        }
    }

    //For static access
    companion object {

        //Static self instance
        @JvmField
        var instance: ChatSocket? = null

        //The shared socket, created on first use
        @JvmStatic
        fun getInstance(context: Context): ChatSocket {

            // The first caller's context is kept for the instance's lifetime; contexts passed
            // later are ignored.
            if (instance == null) instance = ChatSocket(context)

            return instance!!
        }
    }
}
