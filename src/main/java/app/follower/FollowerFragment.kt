/*
 * Shows a follower list in a two-column grid that pages from the server as the user scrolls. Row
 * actions from FollowerAdapter open a follower's story or profile, or ask to delete the follower.
 * Deletions go through removeFollower, which also counts them in removedCount so the paging check
 * stays aligned. Each page request shows the loader, appends a successful result to the adapter's
 * list, then hides the loader and updates the empty view. The companion's JvmStatic helpers expose
 * the private adapter and AppCallback to Java callers.
 */
package app.follower

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.AppUtils
import app.main.ViewIds
import app.network.request.FollowerCallback
import app.network.request.FollowerRequest
import app.story.shower.StoryShowerFragment
import app.ui.userdetail.UserDetailFragment
import com.eltenia.android.AppCallback
import com.eltenia.android.Background.Enums.AnimEnum
import com.eltenia.android.Background.Enums.FragmentEnum
import com.eltenia.android.Background.Models.ModelFollower
import com.eltenia.android.Background.Models.ModelStoryWall
import com.eltenia.android.Libs.EndlessRecyclerViewScrollListener
import com.eltenia.android.R
import app.state.AppState

/**
 * A Show User Follower List
 */
class FollowerFragment : Fragment(), View.OnClickListener {
	private lateinit var appCallback: AppCallback

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View = inflater.inflate(R.layout.layout_follower, container, false)

	private lateinit var scrollListener: EndlessRecyclerViewScrollListener
	private lateinit var adapter: FollowerAdapter

	/**
	 * Rows deleted on this screen since it opened; onLoadMore adds it back to the shown count, and
	 * it is never reduced.
	 */
	private var removedCount = 0

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// The hosting context must implement AppCallback; the cast throws otherwise.
		appCallback = context!! as AppCallback

		/*
		Prepare RecyclerView
		 */
		adapter = FollowerAdapter(context!!) { action: Byte, ItemIndex: Int ->
			when (action.toInt()) {
				// Action codes from the adapter: 0 opens the story, 1 opens user detail, 2 asks to
				// delete.
				1 -> {
					// Show User Detail Fragment View
					appCallback.onShowFragment(
						UserDetailFragment(
							adapter.followers[ItemIndex].modId,
							adapter.followers[ItemIndex].modUsername,
							adapter.followers[ItemIndex].modImage
						) {
							// Update Follower List
							removeFollower(this, ItemIndex)
						}, true, false,
						AnimEnum.ENTER_BOTTOM, AnimEnum.EXIT_BOTTOM,
						FragmentEnum.USER_DETAIL_FRAGMENT
					)
				}

				0 -> {
					// Open User Story
					appCallback.onShowFragment(
						StoryShowerFragment(
							true, false,
							ModelStoryWall(
								adapter.followers[ItemIndex].modId,
								adapter.followers[ItemIndex].modUsername,
								adapter.followers[ItemIndex].modImage,
								"",
								adapter.followers[ItemIndex].modOnline,
								adapter.followers[ItemIndex].modStoryLikeCount,
								adapter.followers[ItemIndex].modStoryFrom,
								adapter.followers[ItemIndex].modStoryType,
								adapter.followers[ItemIndex].modIsPremium,
								adapter.followers[ItemIndex].modStoryDateTimeStamp
							)
						) {
							// Update Item State
							AppState.seenIds.add(adapter.followers[ItemIndex].modId)
							adapter.notifyItemChanged(ItemIndex)
						}, true, false,
						AnimEnum.ENTER_BOTTOM, AnimEnum.EXIT_BOTTOM,
						FragmentEnum.STORY_SHOWER_FRAGMENT
					)

					// Update Item State
					AppState.seenIds.add(adapter.followers[ItemIndex].modId)
					// The story is marked seen as soon as it opens. The viewer's callback repeats
					// this so the row is refreshed again when it returns.
					adapter.notifyItemChanged(ItemIndex)
				}

				// Delete Follower
				2 -> {
					// Check and Remove
					AlertDialog.Builder(context!!).apply {
						this.setCancelable(true)

						this.setMessage(getString(R.string.follower_delete_confirm_text))

						// Confirming hands the fragment and the row index to
						// DeleteFollowerClickListener; cancelling only dismisses the dialog.
						this.setPositiveButton(
							getString(R.string.done_text),
							DeleteFollowerClickListener(this@FollowerFragment, ItemIndex)
						)

						this.setNegativeButton(getString(R.string.cancel_text), null)
							.show()
					}
				}
			}
		}

		requireView().findViewById<RecyclerView>(
			ViewIds.followerRecyclerView
		).also {
			// Two-column grid; the scroll listener reads this same GridLayoutManager.
			it.layoutManager = GridLayoutManager(context!!, 2)
			it.itemAnimator = DefaultItemAnimator()

			it.adapter = adapter
			it.addOnScrollListener(object : EndlessRecyclerViewScrollListener(it.layoutManager as GridLayoutManager) {
				override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
					// Fetch the next page only when the rows loaded so far fill whole pages.
					// Deleted rows are added back through removedCount so deletions do not stop
					// paging. For example, with pageSize 20 and page 1: 18 visible + 2 removed =
					// 20 loads more, while a short last page never matches and paging stops.
					if ((AppUtils.pageSize * page) == (totalItemsCount + removedCount)) loadFollowers(page)
				}
			}.also { scrollListener = it })
		}

		// Add Click Listeners
		requireView().findViewById<LinearLayout>(ViewIds.followerBaseView).setOnClickListener(this)
		requireView().findViewById<CardView>(ViewIds.followerCloseButtonView).setOnClickListener(this)

		// Loads page 0 right away; later pages come only from onLoadMore.
		loadFollowers(INITIAL_PAGE)
	}

	override fun onClick(view: View?) {
		when (view?.id) {
			// Tapping the dimmed background or the close button both leave through the activity's
			// back handling.
			R.id.followerBaseView, R.id.followerCloseButtonView -> activity!!.onBackPressed()
		}
	}

	fun updateEmptyView() {
		requireView().findViewById<LinearLayout>(ViewIds.followerNullView).visibility = View.GONE
		// The empty placeholder is hidden first and shown only when no followers remain.
		if (adapter.followers.size == 0) requireView().findViewById<LinearLayout>(ViewIds.followerNullView).visibility = View.VISIBLE
	}

	fun setLoaderVisible(visible: Boolean) {
		if (visible) requireView().findViewById<LinearLayout>(ViewIds.followerLoaderView).visibility = View.VISIBLE
		else requireView().findViewById<LinearLayout>(ViewIds.followerLoaderView).visibility = View.GONE
	}

	private fun loadFollowers(page: Int) {
		// Display Loader View
		setLoaderVisible(true)

		/*
		Get Followers list from server
		 */
		val handler = FollowersCallback@ { isSuccess: Boolean, followers: List<ModelFollower>? ->
			if (view != null) {
				// This block runs only while the fragment view exists. On failure the list keeps
				// its current rows and a popup is shown instead.
				if (isSuccess) {
					// followers!! throws if a success arrives with a null list; an empty page
					// changes nothing but the loader and empty view.
					if (followers!!.isNotEmpty()) {
						val followerAdapter = adapter
						followerAdapter.followers.addAll(followers)

						// Refresh List
						requireView().findViewById<RecyclerView>(ViewIds.followerRecyclerView).post {
							// Posted to the RecyclerView so the refresh runs on its message queue
							// after the new rows are added.
							followerAdapter.notifyDataSetChanged()
						}
					}
				} else appCallback.onPopupMessage(false, getString(R.string.later_error_text))

				// Hide Loading View
				activity!!.runOnUiThread {
					// Runs on both success and failure, so the loader never stays visible after a
					// response.
					setLoaderVisible(false)
					// Runs after the loader hides, so an empty first result shows the empty
					// placeholder.
					updateEmptyView()
				}
			}
		}

		// FollowerCallback is given the request itself, which carries the page and the handler;
		// enqueue returns without waiting, so this method only starts the load.
		FollowerRequest(page, handler).apply {
			this.call.enqueue(FollowerCallback(this))
		}
	}

	companion object {
		/**
		 * Java callers reach the private adapter and AppCallback through these static accessors.
		 */
		@JvmStatic
		fun adapterOf(fragment: FollowerFragment): FollowerAdapter = fragment.adapter

		@JvmStatic
		fun appCallback(fragment: FollowerFragment): AppCallback = fragment.appCallback

		/**
		 * Example: removing index 3 of 10 rows leaves 9, notifies that single removal and raises
		 * removedCount to 1; with no rows left the empty placeholder shows.
		 */
		@JvmStatic
		fun removeFollower(fragment: FollowerFragment, position: Int) {
			fragment.also {
				// Keeps the paging check in the scroll listener in step with the server offsets
				// after rows disappear locally.
				it.removedCount++
				it.adapter.also {
					// Must come before notifyItemRemoved, since the adapter is told about a list
					// that has already changed.
					it.followers.removeAt(position)
					it.notifyItemRemoved(position)
				}
			}.run { updateEmptyView() }
		}

		const val INITIAL_PAGE: Int = 0
	}
}
