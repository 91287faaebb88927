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
import r.b.c

class ChatSocket(private val context : Context) {

    private lateinit var mSocket : Socket
    private var connected = false

    init {

        try {

            val opts = IO.Options()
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

            val objData    = args[0] as c
            val objDao     = DatabaseHelper.getInstance(context).dao
            val isResponse = objData.d("type").toByte() == 4.toByte()
            val userId     = objData.d("id")
            val userName   = objData.a("username").toString()
            val userImage  = objData.d("image").toShort()

            objDao.saveUser(isResponse, true, userId, userName, userImage) { newUserName, newUserImage ->

                objData.o("username", newUserName)
                objData.o("image"   , newUserImage)

                //Add messages to sql
                objData.n("u_id", DatabaseHelper.getInstance(context).dao.insertMessage(
                    objData.d("id"),
                    false,
                    objData.a("data").toString(),
                    objData.d("type").toByte(),
                    objData.d("from").toByte(),
                    objData.d("duration"),
                    false,
                    if (AppUtils.myUserId == objData.d("id")) 0 else 1,
                    DateTimeCalculator.get(context).getCurrentDateTime()))

                //Show notification
                if (AppUtils.myUserId != objData.d("id")) {

                    PushNotifier(context).showNotification(
                        objData.d("id"),
                        newUserName,
                        newUserImage,
                        objData.a("data").toString(),
                        objData.d("type").toByte(),
                    )
                }

                //Message status
                emitIfConnected("message_status_channel_app2server", c().also {
                    it.m("id"      , AppState.userId)
                    it.m("receiver", objData.d("id"))
                    it.o("status"  , if (AppUtils.myUserId == objData.d("id")) 0.toByte() else 1.toByte())
                })

                r.a.a.c.b().j(EventBusMessage(objData))

                if (AppUtils.myUserId == objData.d("id")) r.a.a.c.b().g(EventBusMessageDetail(objData))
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

        mSocket.connect()
    }

    //Url
    fun getSocketBaseUrl() : String {

        return AppUtils.socketUrl + "?token=" + AppUtils.urlEncodeOrDecode(CompressMain.instance.encrypt(c().also {

            it.m("id"              , AppState.userId)
            it.o("block_list"      , AppState.blockList.joinToString(separator = ","))
            it.m("type"            , 0)
            it.m("rnd_number"      , (1000000 .. 10000000).random())

        }.toString()), true)
    }

    //Emit if connected
    fun emitIfConnected(message : String, args : c){

        if (connected) mSocket.emit(message, args)

    }

    //Listener bound to the socket instance
    class ChannelEventListener(private val position : Int, private val parent : ChatSocket) : Emitter.Listener {

        override fun call(vararg args: Any?) {

            when (position) {

                0 -> {

                    if (!parent.connected){

                        parent.connected = true

                        r.a.a.c.b().g(EventBusPost(EventBusEnum.EVENT_CONNECT))
                    }

                }

                1 -> {

                    val objData    = args[0]  as c
                    val messageId  = objData.d("id")
                    val statusType = objData.d("status").toByte()

                    //Update database
                    DatabaseHelper.getInstance(parent.context).dao.updateMessageStatus(true, messageId, statusType)

                    r.a.a.c.b().j(EventBusMessageStatus(messageId, statusType))

                    if (AppUtils.myUserId == objData.d("id")) r.a.a.c.b().g(EventBusMessageDetailStatus(messageId, statusType))

                }

                //Blocked: close the task
                2 -> {

                    parent.context.let { (it as Activity).finishAndRemoveTask() }
                }
            }
        }
    }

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

                    val objData = args[0] as c

                    r.a.a.c.b().g(EventBusUserStatus(objData.d("id"), objData.b("status")))
                }

                1 -> {

                    val objData = args[0]  as c
                    val type    = objData.d("process").toByte()

                    objData.b_4.remove("process")

                    when (type) {

                        0.toByte() -> r.a.a.c.b().j(EventBusCallInComing(objData.d("id")))

                        1.toByte() -> r.a.a.c.b().g(EventBusCallProcess(CallEnum.CALL_CANCEL))

                        2.toByte() -> r.a.a.c.b().g(EventBusCallProcess(CallEnum.CALL_BUSSY))

                        3.toByte() -> r.a.a.c.b().g(EventBusCallProcess(CallEnum.CALL_DECLINE))

                        4.toByte() -> r.a.a.c.b().g(EventBusCallProcess(CallEnum.CALL_ANSWER))

                        5.toByte() -> r.a.a.c.b().g(EventBusCallProcess(CallEnum.CALL_CLOSE))
                    }
                }

                //Call datas
                2 -> {

                    val objData = args[0] as c

                    r.a.a.c.b().g(EventBusCallData(objData))
                }
            }
        }
    }

    //For static access
    companion object {

        //Static self instance
        var instance: ChatSocket? = null
    }
}
