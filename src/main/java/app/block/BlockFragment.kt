/*
 * Shows a paged list of entries in a RecyclerView, with a close button and a confirmation dialog
 * before deleting an entry. onActivityCreated builds the adapter, attaches the list and an
 * endless-scroll listener, then requests the first page. Each loadPage shows the loader through
 * the host's AppCallback and enqueues a BlockListRequest. Its result appends items to
 * adapter.blocks and posts an insert notification, and a RefreshLoaderRunnable follows. The
 * adapter and removedCount are shared with the scroll check and the delete flow.
 */
package app.block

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
import app.config.AppUtils
import app.main.ViewIds
import app.network.request.BlockListCallback
import app.network.request.BlockListRequest
import com.eltenia.android.AppCallback
import com.eltenia.android.R
import com.eltenia.android.Libs.EndlessRecyclerViewScrollListener
import com.eltenia.android.Libs.TextViewWithFont

class BlockFragment : Fragment(), View.OnClickListener {

    /**
     * Page index sent with the first request.
     */
    private val INITIAL_PAGE = 0

    /**
     * Taken from the host context; it must be set before loadPage runs, because loadPage calls
     * onLoader straight away.
     */
    private lateinit var appCallback: AppCallback
    lateinit var adapter: BlockListAdapter
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener

    /**
     * Read only in the onLoadMore check; nothing in this class changes it.
     */
    @JvmField var removedCount = 0

    // Hides the empty-state block, then shows it again only when the list has no entries
    fun refreshEmptyView() {
        // Hiding first means the result depends only on the current list size, not on the previous
        // visibility.
        requireView().findViewById<LinearLayout>(ViewIds.blockNullView).visibility = View.GONE
        if (adapter.blocks.size == 0) {
            requireView().findViewById<LinearLayout>(ViewIds.blockNullView).visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.layout_block, container, false)

    }

    /**
     * Order matters: the adapter must exist before the RecyclerView gets it and before loadPage,
     * whose result writes into adapter.blocks.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        /* CALLBACK */

        appCallback = requireContext() as AppCallback

        /* ADAPTER */

        val deleteListener: (Int) -> Unit = { position: Int ->
            val builder = AlertDialog.Builder(requireContext())
            builder.setCancelable(true)
            builder.setMessage(getString(R.string.block_delete_confirm_text))
            builder.setPositiveButton(getString(R.string.done_text), DeleteClickListener(this, position))
            builder.setNegativeButton(getString(R.string.cancel_text), null)
            builder.show()
        }

        // The delete listener above only opens the dialog for the tapped position; removal runs in
        // DeleteClickListener on confirm, and Cancel does nothing.
        adapter = BlockListAdapter(requireContext(), deleteListener)

        /* RECYCLER */

        val llManager = LinearLayoutManager(requireContext())

        requireView().findViewById<RecyclerView>(ViewIds.blockRecyclerView).apply {
            layoutManager = llManager
            itemAnimator = DefaultItemAnimator()
            adapter = this@BlockFragment.adapter
        }

        scrollListener = object : EndlessRecyclerViewScrollListener(llManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // More is fetched only when the list holds exactly full pages. With a page size of
                // 20, page 2 loads at 40 items. At 35 items the last page came back short, so
                // nothing is requested. removedCount adds back the rows deleted from the list.
                if (page * AppUtils.pageSize == removedCount + totalItemsCount) {
                    loadPage(page)
                }
            }
        }

        requireView().findViewById<RecyclerView>(ViewIds.blockRecyclerView).addOnScrollListener(scrollListener)

        /* BUTTONS */

        requireView().findViewById<TextViewWithFont>(ViewIds.blockCloseButtonView).setOnClickListener(this)

        /* LOAD DATA */

        loadPage(INITIAL_PAGE)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            /* CLOSE BUTTON */
            R.id.blockCloseButtonView -> {
                requireActivity().onBackPressed()
            }
        }
    }

    private fun loadPage(page: Int) {

        appCallback.onLoader(true)

        // The result is ignored once the fragment's view is gone, so a late response never touches
        // destroyed views.
        var request = BlockListRequest(page) { success, items ->

            if (view != null) {

                if (success) {
                    // Throws if a request reports success with a null list.
                    items!!

                    if (items.size > 0) {
                        // The old size is where the new rows begin: with 20 rows held and 20
                        // received, rows 20 to 39 are reported as inserted.
                        val startIndex = adapter.blocks.size

                        adapter.blocks.addAll(items)

                        // Posting defers the adapter notification to the RecyclerView's next
                        // message, not during the response handling.
                        requireView().findViewById<RecyclerView>(ViewIds.blockRecyclerView).post(NotifyInsertedRunnable(adapter, startIndex))
                    }

                } else {

                    /* SHOW POPUP */
                    appCallback.onPopupMessage(false, getString(R.string.later_error_text))

                }

                /* REFRESH */

                activity!!.runOnUiThread(RefreshLoaderRunnable(this))

            }

        }

        /* CALL REQUEST */

        request.call.enqueue(BlockListCallback(request))

    }

    companion object {
        @JvmStatic
        fun getCallback(fragment: BlockFragment): AppCallback = fragment.appCallback

        @JvmStatic
        fun getAdapter(fragment: BlockFragment): BlockListAdapter = fragment.adapter
    }

}
