/*
 * Runs one conversation screen for the user modId. Messages are paged newest first from the local
 * tbl_messages table, interleaved with date items, and shown in a reversed RecyclerView so index 0
 * sits at the bottom. Outgoing messages go through sendMessage, which stores them, posts an
 * EventBusMessage and either emits them on the chat socket (types 1 and 4) or uploads the file
 * first and emits the returned address. Incoming messages and delivery statuses arrive as EventBus
 * events for this modId. loadMessages(0) must run before later pages because it resets the
 * grouping state kept on the dao, and messageOffset ties the messages added here to the scroll
 * listener's paging arithmetic.
 */
package app.messagedetail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.AppUtils
import app.database.DatabaseHelper
import app.imageviewer.ImageViewerFragment
import app.main.ViewIds
import app.socket.ChatSocket
import app.state.AppState
import app.ui.userdetail.UserDetailFragment
import com.eltenia.android.Api.HttpMultiPartPostMain
import com.eltenia.android.Background.Enums.ActivityResultEnum
import com.eltenia.android.Background.Enums.AnimEnum
import com.eltenia.android.Background.Enums.CameraFromEnum
import com.eltenia.android.Background.Enums.CameraMediaTypeEnum
import com.eltenia.android.Background.Enums.FragmentEnum
import com.eltenia.android.Background.Enums.PostFileTypeEnum
import com.eltenia.android.Background.Events.EventBusMessage
import com.eltenia.android.Background.Events.EventBusMessageDetail
import com.eltenia.android.Background.Events.EventBusMessageDetailStatus
import com.eltenia.android.Background.Models.ModelFilePost
import com.eltenia.android.Background.Models.ModelMessageDetail
import com.eltenia.android.Foreground.MessageDetail.MessageDetailAdapter
import com.eltenia.android.Foreground.MessageDetail.MessageDetailIO
import com.eltenia.android.Libs.DateTimeCalculator
import com.eltenia.android.Libs.EndlessRecyclerViewScrollListener
import com.eltenia.android.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.io.File
import java.util.TreeMap

/**
 * Built with the other user's id, name and avatar id, which go to MessageDetailFragmentBase;
 * userName and avatarId can later change through incoming type 4 messages.
 */
class MessageDetailFragment: MessageDetailFragmentBase {
    // region vars
    private var initialized = false
    /**
     * Counts messages added by sendMessage in either direction since loading began; onLoadMore
     * subtracts it so they do not shift the page check.
     */
    var messageOffset = 0
    /**
     * Only the first non-empty page waits the 250 ms delay; every later page is inserted at once.
     */
    private var loadScheduled = false
    // endregion

    // region public components
    lateinit var messageDetailIO: MessageDetailIO
    // endregion

    // region private components
    lateinit var mAdapter: MessageDetailAdapter
    // endregion

    // region initialization
    constructor(modId: Int, _modUserName: String, avatarId: Short) : super(modId, _modUserName, avatarId)
    // endregion

    // region logic
    // See if last message has same date as new message, if no, insert new date model
    override fun sendMessage(isOutgoing: Boolean, uId: Long, data: String, type: Byte, from: Byte, duration: Int) {
        // The local date-time string is split at the first space, so its first part is the date
        // compared with the newest row below.
        val dateTime = DateTimeCalculator.get(requireContext()).currentDateTime
        val date = dateTime.split(" ")[0]
        // Shadows the parameter so an outgoing message can switch to the id of its new local row;
        // incoming messages keep the id they came with.
        var uId = uId
        // Outgoing rows are stored with status 2 for types 1 and 4 and 4 for everything else,
        // while the row shown here starts at 3 for types 2 and 3 and at 2 otherwise; incoming
        // messages are shown with status 0 and are not stored by this method.
        if (isOutgoing) {
            // The user record is saved on the first outgoing message only when no history was
            // loaded, because loadMessages sets initialized once rows exist.
            if (!initialized) {
                initialized = true
                // saveUser gets no result callback here, only the name and avatar this screen
                // already holds.
                DatabaseHelper.getInstance(requireContext()).dao.saveUser(
                    false,
                    false,
                    modId,
                    userName,
                    avatarId,
                    null
                )
            }

            // Store the message locally and use its local id from here on
            uId = DatabaseHelper.getInstance(requireContext()).dao.insertMessage(modId, true, data, type, from, duration, true, if (type == 1.toByte() || type == 4.toByte()) 2 else 4, dateTime)

            // Broadcast the new message to other subscribers
            val messageJson = JSONObject()
            messageJson.put("id", modId)
            messageJson.put("username", userName)
            messageJson.put("image", avatarId)
            messageJson.put("receiver", modId)
            messageJson.put("data", data)
            messageJson.put("type", type)
            // A plain post, unlike logCall's sticky one, and without u_id, from or duration.
            EventBus.getDefault().post(EventBusMessage(messageJson))

            // Distribute message (types 1 and 4 are sent directly, other types are uploaded first)
            if (type == 1.toByte() || type == 4.toByte()) {
                // Example: a type 1 text goes straight to the socket, while a type 2 photo is
                // uploaded first and sent only once the server returns its address.
                sendToServer(data, type, from, duration)
            }
            else {
                uploadMedia(false, uId, data, type, from, duration)
            }
        }

        // Here, before inserting new date item above others, see newest msg data
        val sizeBefore = mAdapter.messages.size
        // sizeBefore lets inserted count one or two rows: the first message of a new day adds a
        // date item and the message, giving notifyItemRangeInserted(0, 2).
        if (mAdapter.messages.size > 0) {
            // Index 0 is the newest row, which the reversed layout draws at the bottom. A date
            // item is added only when today differs from that row's date; date items hold just the
            // date, so the split still works on them. The message added next lands below it on
            // screen.
            if (mAdapter.messages[0].modDateTime.split(" ")[0] != date) {
                // Date items reuse the message's id, with empty data and data type 0, which is
                // what onLoadMore counts as a date item.
                mAdapter.messages.add(0, ModelMessageDetail(uId, true, "", 0, 0, 0, true, 0, date))
            }
        }
        else {
            // An empty list always gets a date item first, so the very first message of a
            // conversation shows its day.
            mAdapter.messages.add(0, ModelMessageDetail(uId, true, "", 0, 0, 0, true, 0, date))
        }

        // Prepare new model
        val status: Byte = if (isOutgoing) (if (type == 2.toByte() || type == 3.toByte()) 3 else 2) else 0

        // Finally add new msg to adapter and at MessageDetail ui list items
        mAdapter.messages.add(0, ModelMessageDetail(uId, isOutgoing, data, type, from, duration, true, status, dateTime))
        // The message and, on a new day, its date item
        val inserted = mAdapter.messages.size - sizeBefore
        // Posted to the RecyclerView so the notify and scroll run from the UI thread's queue after
        // this call, on the list itself even when the screen's view is gone by then. Scrolling to
        // 0 keeps the newest row, at the bottom, in view.
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.messageDetailRecyclerView)
        recyclerView.post { mAdapter.notifyItemRangeInserted(0, inserted)
            recyclerView.scrollToPosition(0)
            (recyclerView.layoutManager as LinearLayoutManager).scrollToPosition(0)
        }

        // Update total messages and toggle info display
        messageOffset++
        updateInfoVisibility()
    }

    // Update visibility of no message info
    fun updateInfoVisibility() {
        // Each branch writes visibility only when it differs, so repeated calls change nothing.
        if (mAdapter.messages.size > 0) {
            if (requireView().findViewById<LinearLayout>(ViewIds.messageDetailInfoView).visibility == View.VISIBLE) requireView().findViewById<LinearLayout>(ViewIds.messageDetailInfoView).visibility = View.GONE
        }
        else {
            if (requireView().findViewById<LinearLayout>(ViewIds.messageDetailInfoView).visibility == View.GONE) requireView().findViewById<LinearLayout>(ViewIds.messageDetailInfoView).visibility = View.VISIBLE
        }
    }

    // Loads a page of messages from the database, adding a date item wherever the date changes.
    // The list is shown in reverse layout, so rows come newest first.
    fun loadMessages(startOffset: Int) {
        // Start loader
        setLoaderVisible(true)

        // Get messages
        val dao = DatabaseHelper.getInstance(requireContext()).dao
        val targetId = modId
        // These dao fields carry the date grouping state from one page to the next, so a day split
        // across a page boundary still gets a single date item. Only the first page resets them
        // and counts the conversation's messages.
        if (startOffset == 0) {
            dao.previousDate = ""
            dao.groupDate = ""
            dao.dateGroupStarted = false
            val query = "select count(id) from tbl_messages where owner=$targetId"
            val db = dao.dbHelper.readableDatabase
            val cursor = db.rawQuery(query, null)
            var initialOffset = 0
            // An empty cursor leaves the count at 0.
            if (cursor.moveToFirst()) initialOffset = cursor.getInt(0)
            cursor.close()
            // Example: 45 stored messages give messageCount 45 and rowsRead 0; three pages of 20
            // then read rows 1 to 20, 21 to 40 and 41 to 45.
            dao.messageCount = initialOffset
            dao.rowsRead = 0
        }
        // Newest first, with ties broken by id, so each LIMIT offset pages further back in time.
        val s = "SELECT id,me,data,data_type,media_from,media_duration,media_is_local,status,event_datetime FROM tbl_messages WHERE owner=$targetId ORDER BY datetime(event_datetime) DESC,id DESC LIMIT $startOffset,${AppUtils.pageSize}"
        val items = ArrayList<ModelMessageDetail>()
        val db = dao.dbHelper.readableDatabase
        val cursor = db.rawQuery(s, null)
        if (cursor.moveToFirst()) {
            do {
                // Counted before the oldest-row check below, so it includes the current row.
                dao.rowsRead++
                val id = cursor.getLong(0)
                // me is true for any positive stored value, while isUploaded needs exactly 1.
                val me = cursor.getInt(1) > 0
                val modData = cursor.getString(2)
                val type = cursor.getInt(3).toByte()
                val from = cursor.getInt(4).toByte()
                val duration = cursor.getInt(5)
                val isUploaded = cursor.getInt(6) == 1
                val status = cursor.getInt(7).toByte()
                val modDateTime = cursor.getString(8)
                val eventDateOnly = modDateTime.split(" ")[0]

                // Start ordering here
                if (!dao.dateGroupStarted) {
                    dao.dateGroupStarted = true
                    dao.groupDate = eventDateOnly
                }
                var modelItem: ModelMessageDetail
                // When messageCount (the conversation's total, counted on the first page) equals
                // rowsRead (rows read so far across all pages), this row is the oldest message.
                // Its date item goes after it in the list, which the reversed layout shows above
                // it. E.g. with 45 messages, the 45th row read, on the third page of 20, takes
                // this branch.
                if (dao.messageCount == dao.rowsRead) {
                    // Oldest message: on a date change the newer day's date item first, as below
                    if (eventDateOnly != dao.groupDate) items.add(ModelMessageDetail(id, me, "", 0, 0, 0, true, status, dao.previousDate))
                    // Oldest message: add it, then its date item
                    modelItem = ModelMessageDetail(id, me, modData, type, from, duration, isUploaded, status, modDateTime)
                    items.add(modelItem)

                    // The oldest row's date item takes that row's id and status, with empty data
                    // and type 0.
                    modelItem = ModelMessageDetail(id, me, "", 0, 0, 0, true, status, eventDateOnly)
                    items.add(modelItem)
                }
                else {
                    // Rows arrive newest first, so a date change means the previous row ended a
                    // day. The date item gets that previous row's date (held in previousDate)
                    // and is placed before the current row, so on screen it sits above the newer
                    // day's messages. E.g. rows dated D2, D2, D1 yield D2 message, D2 message, D2
                    // date item, D1 message.
                    if (eventDateOnly != dao.groupDate) {                                                 // Insert a date item when the date changes
                        // This date item takes the current row's id and status, though it names
                        // the previous day.
                        modelItem = ModelMessageDetail(id, me, "", 0, 0, 0, true, status, dao.previousDate)
                        items.add(modelItem)
                        // groupDate moves to the new day only after that day's boundary item is
                        // added.
                        dao.groupDate = eventDateOnly
                    }
                    modelItem = ModelMessageDetail(id, me, modData, type, from, duration, isUploaded, status, modDateTime)
                    items.add(modelItem)
                }
                // Updated after every row so the next date change knows which day just ended,
                // across page boundaries too.
                dao.previousDate = eventDateOnly
            } while (cursor.moveToNext())
        }
        cursor.close()
        // An empty page, for example past the last message, only hides the loader; initialized
        // stays as it was.
        if (items.size > 0) {
            // Append the loaded items to the list
            if (!initialized) initialized = true
            // Labelled lambda; the same block runs delayed for the first page and directly for
            // later ones.
            val insertItemsToView = InsertItemsToView@{
                setLoaderVisible(false)
                // Older pages are appended at the end of the list, which the reversed layout shows
                // at the top. positionStart must be read before addAll.
                val positionStart = mAdapter.messages.size
                mAdapter.messages.addAll(items)
                // The rows are added at once while the notify is posted, so the adapter's data is
                // already complete when the notify runs.
                requireView().findViewById<RecyclerView>(ViewIds.messageDetailRecyclerView).post { mAdapter.notifyItemRangeInserted(positionStart, items.size) }
                updateInfoVisibility()
            }

            // The first page is shown after a short delay
            if (!loadScheduled) {
                loadScheduled = true
                // The loader stays visible until the delayed insert runs.
                Handler().postDelayed(DelayedRunner(insertItemsToView), 250)
            }
            else {
                insertItemsToView()
            }
        }
        else setLoaderVisible(false)
    }
    // endregion

    // region helpers
    // Send a new message to server
    fun sendToServer(data: String, type: Byte, from: Byte, duration: Int) {
        val chatJsonData = JSONObject()
        // id carries AppState.userId as the sender, and receiver is this screen's modId.
        chatJsonData.put("id", AppState.userId)
        // Only type 4 carries the sender's name and image. Other types send an empty name and
        // image -1. Incoming type 4 messages update the shown name and avatar in onMessageEvent.
        if (type == 4.toByte()) {
            chatJsonData.put("username", AppState.username)
            chatJsonData.put("image", AppState.userImage)
        }
        else {
            chatJsonData.put("username", "")
            chatJsonData.put("image", -1)
        }
        chatJsonData.put("receiver", modId)
        chatJsonData.put("data", data)
        chatJsonData.put("type", type)
        chatJsonData.put("from", from)
        chatJsonData.put("duration", duration)

        // Uses mAdapter.context, not requireContext(), which throws once the fragment is detached;
        // this also runs from the upload callback.
        val chatSocket = ChatSocket.getInstance(mAdapter.context)
        // Emitted on message_channel_app2server; this method touches neither the database nor the
        // list.
        chatSocket.emitIfConnected("message_channel_app2server", chatJsonData)
    }
    // Upload media to server
    fun uploadMedia(isForceUpload: Boolean, uId: Long, data: String, type: Byte, from: Byte, duration: Int) {
        // Try to upload file
        val file = File(AppUtils.urlEncodeOrDecode(data, false))
        if (file.exists()) {
            val filesToUpload = ArrayList<ModelFilePost>()
            // Type 2 is posted as JPG, every other type as audio.
            filesToUpload.add(ModelFilePost("data_temp_file", file.readBytes(), if (type == 2.toByte()) PostFileTypeEnum.FILE_JPG else PostFileTypeEnum.FILE_AUDIO))

            // Upload target
            val targetUsers = TreeMap<String, Any>()
            // The multipart form names the target user and the data type alongside the file.
            targetUsers["target_id"] = modId
            targetUsers["data_type"] = type
            // One callback object handles the whole result; progress reports are ignored.
            HttpMultiPartPostMain(filesToUpload, targetUsers, object: HttpMultiPartPostMain.HttpMultiPartPostMainCallback {
                override fun onProgress(pos: Byte, percent: Float) {

                }

                // Any exception from the database, list or socket updates is only printed.
                override fun onServerResult(code: Int, responseData: String) {
                    try {
                        // On success the encoded response replaces the local path in the database
                        // and the list. It is then sent over the socket as the message data.
                        if (code == 200) {
                            // Delete the local file and store the uploaded file's address
                            file.delete()
                            val dao = DatabaseHelper.getInstance(mAdapter.context).dao
                            // Status 2 marks the uploaded media, in the table and in the adapter
                            // row alike.
                            dao.updateMessageData(uId, AppUtils.urlEncodeOrDecode(responseData, true), 2)
                            mAdapter.updateMedia(uId, AppUtils.urlEncodeOrDecode(responseData, true), 2)
                            // The encoded server address, not the local path, is what the receiver
                            // gets.
                            sendToServer(AppUtils.urlEncodeOrDecode(responseData, true), type, from, duration)
                        }
                        else {
                            // Upload failed: a first attempt is marked for retry, a forced retry is marked as failed
                            if (!isForceUpload) {
                                // A first failed attempt changes only the list item. The database
                                // row is not updated here.
                                val index = mAdapter.indexOfUId(uId)
                                // Example: with the row at index 5, its status becomes 4 and only
                                // that row redraws; a row not found (-1) is skipped.
                                if (index > -1) { mAdapter.messages[index].modStatus = 4; mAdapter.notifyItemChanged(index) }
                            }
                            else {
                                // A failed forced retry is recorded as 5 in both the database and
                                // the list, as is a missing file below.
                                DatabaseHelper.getInstance(mAdapter.context).dao.updateMessageData(uId, "", 5)
                                mAdapter.updateMedia(uId, "", 5)
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }).execute("AppMessage/uploadMediaToMessageGallery")
        }
        else {                                    // No file to upload
            // The row's data is cleared and its status set to 5, in the table and on screen.
            DatabaseHelper.getInstance(requireContext()).dao.updateMessageData(uId, "", 5)
            mAdapter.updateMedia(uId, "", 5)
        }
    }
    // endregion

    // region life cycle events
    @SuppressLint("ClickableViewAccessibility")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // InputOutput module
        val ioCallback: MessageDetailIO.MessageDetailIOCallback = object: MessageDetailIO.MessageDetailIOCallback {
            override fun onOutputData(data: String, type: Byte, from: Byte, duration: Int) {
                // The data goes through urlEncodeOrDecode with true before it is stored and sent;
                // only types 2 and 4 also reset the input.
                sendMessage(true, 0, AppUtils.urlEncodeOrDecode(data, true), type, from, duration)
                if (type == 2.toByte() || type == 4.toByte()) {
                    resetEditText()
                }
            }

            override fun onError() {
                val str = getString(R.string.message_detail_voice_record_short_text)
                getAppCallback().onPopupMessage(false, str)
            }
        }
        // rootView must be non-null here; the !! throws otherwise.
        messageDetailIO = MessageDetailIO(requireContext(), rootView!!, ioCallback)

        // Our RecyclerView adapter and deals with interaction
        val adapterCallback: MessageDetailAdapter.MessageDetailAdapterCallback = object: MessageDetailAdapter.MessageDetailAdapterCallback {
            override fun onImageDetail(type: Byte, data: String, pos: Byte) {
                // The image viewer gets this conversation's user and the tapped media; the input
                // is reset after the screen is requested.
                getAppCallback().onShowFragment(ImageViewerFragment(modId, userName, avatarId, type, pos, data), true, false, AnimEnum.ENTER_BOTTOM, AnimEnum.EXIT_BOTTOM, FragmentEnum.IMAGE_VIEWER_FRAGMENT)
                resetEditText()
            }

            override fun onMediaReUpload(uId: Long, data: String, type: Byte, pos: Byte, duration: Int) {
                // A retry from the list uploads with isForceUpload true, so a second failure is
                // final at status 5; pos is passed on as the media source.
                uploadMedia(true, uId, AppUtils.urlEncodeOrDecode(data, true), type, pos, duration)
            }

            override fun onUserDetail() {
                getAppCallback().onShowFragment(UserDetailFragment(modId, userName, avatarId, null), true, false, AnimEnum.ENTER_BOTTOM, AnimEnum.EXIT_BOTTOM, FragmentEnum.USER_DETAIL_FRAGMENT)
                resetEditText()
            }

            override fun onAdapterNotifyChanged(pos: Int) {
                // Uses view?. so a notify requested after the view is gone is dropped instead of
                // throwing.
                view?.findViewById<RecyclerView>(ViewIds.messageDetailRecyclerView)?.post(Runnable { mAdapter.notifyItemChanged(pos) })
            }
        }
        // Built with this screen's id, name and avatar as they are now; onMessageEvent updates the
        // adapter's copies later.
        mAdapter = MessageDetailAdapter(requireContext(), modId, userName, avatarId, adapterCallback)

        // Setup the view itself and related layout manager (reversed order and reverse list)
        val layoutManager = LinearLayoutManager(requireContext())
        // Index 0 is drawn at the bottom, so adding at 0 shows a message as the newest.
        layoutManager.reverseLayout = true
        requireView().findViewById<RecyclerView>(ViewIds.messageDetailRecyclerView).layoutManager = layoutManager
        // No item animator, so inserts and status changes redraw without animations.
        requireView().findViewById<RecyclerView>(ViewIds.messageDetailRecyclerView).itemAnimator = null
        requireView().findViewById<RecyclerView>(ViewIds.messageDetailRecyclerView).adapter = mAdapter
        // Returns false so the touch still reaches the list for scrolling.
        requireView().findViewById<RecyclerView>(ViewIds.messageDetailRecyclerView).setOnTouchListener { v, event ->
            resetEditText()
            false
        }

        // Setup the scrollview
        val scrollListener: EndlessRecyclerViewScrollListener = object: EndlessRecyclerViewScrollListener(layoutManager) {

            // Load the next page from the database
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // Date items do not count as loaded messages
                val dateItems = ArrayList<ModelMessageDetail>()
                for (item in mAdapter.messages) {
                    // Date items are built with data type 0, which is how they are told apart
                    // here.
                    if (item.modDataType == 0.toByte()) dateItems.add(item)
                }
                val dateItemsSize = dateItems.size
                val offset = page * AppUtils.pageSize

                // messageOffset counts the messages added since the list was loaded
                if (offset == totalItemsCount - messageOffset - dateItemsSize) {
                    loadMessages(totalItemsCount - dateItemsSize)
                }
            }
        }
        requireView().findViewById<RecyclerView>(ViewIds.messageDetailRecyclerView).addOnScrollListener(scrollListener)

        // Load messages from beginning
        loadMessages(0)
    }

    override fun onActivityResult(pos: Int, resCode: Int, intent: Intent?) {
        super.onActivityResult(pos, resCode, intent)

        // Handle an image returned for this conversation
        if (pos == ActivityResultEnum.MESSAGE_DETAIL_IN_MEDIA_CALLBACK.code && resCode == Activity.RESULT_OK && intent != null) {
            // Both extras must be present; a missing one makes the cast throw.
            val cameraFrom = intent.getSerializableExtra("media_from") as CameraFromEnum
            val mediaType = intent.getSerializableExtra("media_type") as CameraMediaTypeEnum
            // Only the first three CameraFromEnum ordinals are accepted; any other ordinal throws.
            val from: Byte = when (cameraFrom.ordinal) {
                0 -> 0
                1 -> 1
                2 -> 2
                else -> throw NoWhenBranchMatchedException()
            }
            // Any other media type is ignored.
            if (mediaType == CameraMediaTypeEnum.MEDIA_IMAGE) {
                val data = intent.getStringExtra("image_data")
                // Routed through the IO callback so the image follows the same send path as type 2
                // output from MessageDetailIO, including the input reset.
                messageDetailIO.callback.onOutputData(data!!, 2, from, 0)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    // endregion

    // region public events
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventBusMessageDetail) {
        // Events for other conversations are ignored.
        if (event.modJsonData.getInt("id") == modId) {
            // u_id becomes the shown row's id, which later status and media updates look up.
            val id = event.modJsonData.getLong("u_id")
            val data = event.modJsonData.get("data").toString()
            val type = event.modJsonData.getInt("type").toByte()
            val from = event.modJsonData.getInt("from").toByte()
            val duration = event.modJsonData.getInt("duration")
            if (type == 4.toByte()) {
                // Type 4 carries the sender's current name and image, which replace the ones shown
                // for the whole conversation before the message is added.
                userName = event.modJsonData.get("username").toString()
                avatarId = event.modJsonData.getInt("image").toShort()
                mAdapter.userName = userName
                mAdapter.profileImageId = avatarId
            }
            sendMessage(false, id, data, type, from, duration)
        }
    }

    // Pause any audio recording or playing when application goes to background
    override fun onPause() {
        super.onPause()
        resetEditText()

        // Stop voice recording
        val voiceRecorder = messageDetailIO.voiceRecorder
        voiceRecorder.isCancelled = true
        voiceRecorder.resetViews()
        voiceRecorder.stopRecording(true)
        messageDetailIO.setVoiceMode(false)

        // Single player
        val pos = mAdapter.indexOfUId(mAdapter.playingUId)
        // indexOfUId returns -1 when the playing message is not in the list, and nothing is paused
        // then.
        if (pos > -1) {
            // Pauses the adapter's single shared player, marks the model as stopped, then redraws
            // the row through the posted notify.
            mAdapter.player.playWhenReady = false
            mAdapter.messages[pos].modPlayer.isPlaying = false
            mAdapter.callback.onAdapterNotifyChanged(pos)
        }
    }

    // Updates the status of own messages when a new status is reported for this conversation
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventBusMessageDetailStatus) {
        // Reports for other conversations are ignored.
        if (event.modId == modId) {
            // Own messages with a status below 3 and above the reported one
            val pendingMessages = ArrayList<ModelMessageDetail>()
            for (item in mAdapter.messages) {
                // Only own messages below status 3 are touched, and only moved down to the
                // reported status, never up. Outgoing media at status 3 keeps its status.
                if (item.modIsMe && item.modStatus < 3 && item.modStatus > event.modStatus) {
                    pendingMessages.add(item)
                }
            }

            // Then we set their new status and thus ui
            for (item in pendingMessages) {
                // Example: own rows at statuses 2, 2 and 1 with a reported status 1 change only
                // the two at 2; a report of 0 would move all three to 0.
                item.modStatus = event.modStatus
                // Matches by identity so this exact model is found even if another item compares
                // equal.
                mAdapter.notifyItemChanged(mAdapter.messages.indexOfFirst { it === item })
            }
        }
    }
    // endregion

    // region public helpers
    fun setLoaderVisible(isVisible: Boolean) {
        requireView().findViewById<LinearLayout>(ViewIds.messageDetailLoaderView).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Wraps a Kotlin function so Handler.postDelayed, which takes a Runnable, can run it.
     */
    private class DelayedRunner(action: () -> Unit) : Runnable {
        private val action: () -> Unit
        override fun run() {
            action()
        }

        init {
            this.action = action
        }
    }
    // endregion
}
