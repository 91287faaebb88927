/*
 * Shows the stored conversation list and turns each row action from the adapter into navigation or
 * a confirmation dialog. onActivityCreated builds the adapter, whose callback receives an action
 * byte and a row position, attaches it to the RecyclerView, then fills it from the database and
 * sets the empty placeholder. updateEmptyView and updateMessageStatus both work on the adapter's
 * messages list, so they need onActivityCreated to have run first. updateEmptyView also needs the
 * view to still exist.
 */
package app.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.database.DatabaseHelper
import app.follower.FollowerFragment
import app.main.ViewIds
import app.messagedetail.MessageDetailFragment
import app.ui.userdetail.UserDetailFragment
import com.eltenia.android.AppCallback
import com.eltenia.android.Background.Enums.AnimEnum
import com.eltenia.android.Background.Enums.FragmentEnum
import com.eltenia.android.Libs.TextViewWithFont
import com.eltenia.android.R

class MessageFragment : Fragment(), View.OnClickListener {

    /**
     * Both lateinit fields are assigned in onActivityCreated, and reading either one earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var appCallback: AppCallback
    lateinit var adapter: MessageAdapter

    /**
     * Hides the placeholder first and shows it again only for an empty list, so one call covers
     * both the filled and the empty case.
     */
    fun updateEmptyView() {
        requireView().findViewById<LinearLayout?>(ViewIds.messageNullView).visibility = View.GONE
        if (this.adapter.messages.isEmpty()) {
            requireView().findViewById<LinearLayout?>(ViewIds.messageNullView).visibility = View.VISIBLE
        }
    }

    /**
     * Updates only the first row whose modId matches, and an index of -1 (no such conversation)
     * leaves everything unchanged. notifyItemChanged redraws just that one row.
     */
    fun updateMessageStatus(modId: Int, status: Byte) {
        val index = this.adapter.messages.indexOfFirst { it.modId == modId }
        if (index > -1) {
            this.adapter.messages[index].modStatus = status
            this.adapter.notifyItemChanged(index)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_message, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        this.appCallback = requireContext() as AppCallback

        // Action 0 opens the chat, 1 the profile, 2 asks about deletion and 3 asks about blocking.
        // Any other byte does nothing.
        this.adapter = MessageAdapter(requireContext()) { action: Byte, position: Int ->
            when (action.toInt()) {
                // open the conversation
                0 -> {
                    // The row is looked up by position at click time, so the position must still
                    // be a valid index into messages.
                    val modId = this.adapter.messages[position].modId
                    val modUserName = this.adapter.messages[position].modUsername
                    val modUserImage = this.adapter.messages[position].modImage
                    val messageDetailFragment = MessageDetailFragment(modId, modUserName, modUserImage)
                    this.appCallback.onShowFragment(messageDetailFragment, true, true, AnimEnum.ENTER_RIGHT, AnimEnum.EXIT_RIGHT, FragmentEnum.MESSAGE_DETAIL_FRAGMENT)
                }
                // open the user's profile
                1 -> {
                    val modId = this.adapter.messages[position].modId
                    val modUserName = this.adapter.messages[position].modUsername
                    val modUserImage = this.adapter.messages[position].modImage
                    val userDetailFragment = UserDetailFragment(modId, modUserName, modUserImage, null)
                    this.appCallback.onShowFragment(userDetailFragment, true, false, AnimEnum.ENTER_BOTTOM, AnimEnum.EXIT_BOTTOM, FragmentEnum.USER_DETAIL_FRAGMENT)
                }
                // confirm deleting the conversation
                2 -> {
                    val builder = AlertDialog.Builder(requireContext())
                    builder.setCancelable(true)
                    builder.setMessage(getString(R.string.message_delete_confirm_text))
                    // The listener gets this fragment and the row position as it was when the
                    // dialog was built.
                    builder.setPositiveButton(getString(R.string.done_text), DeleteMessageClickListener(this, position))
                    builder.setNegativeButton(getString(R.string.cancel_text), null)
                    builder.show()
                }
                // confirm blocking the user
                3 -> {
                    val modId = this.adapter.messages[position].modId
                    val modUserName = this.adapter.messages[position].modUsername
                    // A modImage of -1 as a Short means there is no image. For example, 7 gives
                    // true and -1 gives false.
                    val hasModImage = this.adapter.messages[position].modImage != (-1).toShort()

                    val builder = AlertDialog.Builder(requireContext())
                    builder.setCancelable(true)
                    builder.setMessage(getString(R.string.block_add_confirm_text))
                    builder.setPositiveButton(getString(R.string.done_text), BlockUserClickListener(this, modId, hasModImage, modUserName))
                    builder.setNegativeButton(getString(R.string.cancel_text), null)
                    builder.show()
                }
            }
        }
        requireView().findViewById<RecyclerView?>(ViewIds.messageRecyclerView).apply {
            this.layoutManager = LinearLayoutManager(requireContext())
            this.itemAnimator = DefaultItemAnimator()
            this.adapter = this@MessageFragment.adapter
        }
        requireView().findViewById<TextViewWithFont?>(ViewIds.messageFollowersButtonView).setOnClickListener(this)

        // Rows are read from the local database here, with no network request.
        this.adapter.messages.addAll(DatabaseHelper.getInstance(requireContext()).dao.getMessageList())

        // Runs after loading, so the placeholder shows only when the database returned no
        // messages.
        this.updateEmptyView()
    }

    override fun onClick(view: View?) {
        // A null view or any other id matches no branch, so nothing happens.
        when (view?.id) {
            R.id.messageFollowersButtonView -> {
                val followerFragment = FollowerFragment()
                this.appCallback.onShowFragment(followerFragment, true, true, AnimEnum.ENTER_RIGHT, AnimEnum.EXIT_RIGHT, FragmentEnum.FOLLOWER_FRAGMENT)
            }
        }
    }
}
