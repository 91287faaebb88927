/*
 * Shows a swipeable, full-screen pager of stories that opens on a given story and, unless in
 * single-story mode, continues with the rest of the shared story list. The pager adapter reports
 * likes, story completion and pull-down touchability back through a callback, and completion
 * either advances one page or goes back from the last one. The pull-down layout fades a base view
 * with drag progress and sends status bytes that pause, resume or, after a 400 ms hold, hide the
 * current item's controls. currentPosition, set on page selection, ties every action to the
 * visible item.
 */
package app.story.shower

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.main.ViewIds
import com.eltenia.android.AppCallback
import com.eltenia.android.Background.Models.ModelStoryWall
import com.eltenia.android.Foreground.StoryShower.StoryShowerAdapterCallback
import com.eltenia.android.Libs.PullDownLayout
import com.eltenia.android.Libs.ZoomOutPageTransformer
import com.eltenia.android.R

class StoryShowerFragment(private val singleStoryMode:Boolean,private val canFollow:Boolean,val initialStory: ModelStoryWall, val onLikeChanged: ((isLike:Boolean) -> Unit )?): Fragment() {

    private var stories: MutableList<ModelStoryWall>?=null
    private lateinit var adapter: StoryPagerAdapter
    private var currentPosition=0
    /**
     * Lets isReleased be written only when the scroll state moves between idle and non-idle, not
     * on every state change.
     */
    private var isDragging=false
    private lateinit var storyShowerLongTouchWorkRunnable: Runnable
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    val handler=Handler()


    private fun getCurrentItem(): StoryShowerItemFragment {
        // The cast depends on currentPosition staying inside the adapter's fragment list, which
        // onPageSelected maintains.
        return adapter.fragments[currentPosition] as StoryShowerItemFragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_story_shower,container,false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        stories=if(singleStoryMode){
            mutableListOf(initialStory)
        }else{
            (requireContext() as AppCallback).storyList.filter {
                it.modId!=initialStory.modId
            }.toMutableList()
                .apply {
              add(0,initialStory)
            }
        }
        requireView().findViewById<PullDownLayout>(ViewIds.storyShowerPullbackView).setOnProgressListener { isTouch, progiress ->
            if(isTouch){
                // While touching, alpha falls as the drag grows; a progress of 0.25 gives an alpha
                // of 0.75.
                requireView().findViewById<RelativeLayout>(ViewIds.storyShowerPullDonwBaseView).alpha=1-progiress
            }else{
                requireView().findViewById<RelativeLayout>(ViewIds.storyShowerPullDonwBaseView).alpha=0f
            }
        }

        adapter= StoryPagerAdapter(
            stories!!,
            canFollow,
            object : StoryShowerAdapterCallback{

                override fun setLike(isLike: Boolean) {
                    onLikeChanged?.invoke(isLike)
                }

                override fun storyFinish() {
                    // This is the last page when currentPosition equals size minus 1; with 3
                    // stories, finishing at 2 goes back, while finishing at 1 moves to page 2.
                    if(stories?.size?.minus(1)==(currentPosition)){
                        requireActivity().onBackPressed()
                    }else{
                        requireView().findViewById<ViewPager>(ViewIds.storyShowerViewPager).currentItem = currentPosition+1
                    }
                }

                override fun setPullDonwLayoutToucAble(isTouchAble: Boolean) {
                    requireView().findViewById<PullDownLayout>(ViewIds.storyShowerPullbackView).isTouchAble = isTouchAble
                }

            },
            childFragmentManager
        )


        requireView().findViewById<ViewPager>(ViewIds.storyShowerViewPager).apply {
            adapter=this@StoryShowerFragment.adapter
            offscreenPageLimit = 0
            currentItem =0
            setPageTransformer(true,ZoomOutPageTransformer())
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                override fun onPageScrollStateChanged(p0: Int) {
                    // Any non-idle state cancels a pending hold action, so a swipe never hides the
                    // controls.
                    if(p0>0){
                        if(!isDragging){
                            isDragging = true
                            this@StoryShowerFragment.getCurrentItem().isReleased = isDragging
                            handler.removeCallbacks(storyShowerLongTouchWorkRunnable)

                        }
                    }else{
                        if(isDragging){
                            isDragging = false
                            this@StoryShowerFragment.getCurrentItem().isReleased = isDragging
                        }
                    }
                }

                override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

                }

                override fun onPageSelected(p0: Int) {
                    currentPosition=p0
                }

            })
        }
        // Must be assigned before either listener fires, since both use this lateinit runnable.
        storyShowerLongTouchWorkRunnable = Runnable{
            getCurrentItem().setPlayerPaused(true)
            getCurrentItem().setActionViewsVisible(false)

        }
        requireView().findViewById<PullDownLayout>(ViewIds.storyShowerPullbackView).setOnActionStatusListener {

            when(it){
                // Status 0 schedules the hold action in 400 ms; status 1 pauses at once and
                // cancels it; status 2 resumes, cancels it and shows the controls again.
                0.toByte() ->{

                    handler.postDelayed(storyShowerLongTouchWorkRunnable,400)

                }
                1.toByte()->{
                    getCurrentItem().setPlayerPaused(true)
                    handler.removeCallbacks(storyShowerLongTouchWorkRunnable)

                }
                2.toByte()->{
                    getCurrentItem().setPlayerPaused(false)
                    handler.removeCallbacks(storyShowerLongTouchWorkRunnable)
                    getCurrentItem().setActionViewsVisible(true)

                }
            }





        }

    }
}
