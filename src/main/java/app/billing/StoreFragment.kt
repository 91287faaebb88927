/*
 * Store screen that cycles a four-page banner pager, lets the user pick one of three products and
 * passes the pick to the host's purchase call. A single handler reposts AutoScroller every 1.5 s
 * between onResume and onPause. A touch pauses advancing through the shared autoScroll flag, and a
 * second handler turns it back on 2 s after the finger lifts. The host context must implement
 * AppCallback, whose storeStatus decides whether prices are shown and the purchase button becomes
 * clickable. selectedProduct holds the current pick, and updateProductSelection keeps the button
 * highlights in step with it.
 */
package app.billing

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.config.AppUtils
import app.main.ViewIds
import com.eltenia.android.AppCallback
import com.eltenia.android.Libs.TextViewWithFont
import com.eltenia.android.R

class StoreFragment : Fragment(), View.OnClickListener {
    lateinit var appCallback: AppCallback

    var currentPage = 0
    val handler = Handler()
    /**
     * Reposts itself every 1500 ms. When autoScroll is off it skips the page change but keeps the
     * loop alive, so scrolling resumes without a restart.
     */
    inner class AutoScroller : Runnable {
        override fun run() {
            if (autoScroll) {
                // Wraps after the last page: from 3, currentPage becomes 4, and 4 % 4 == 0 resets
                // it to 0, matching StoreAdapter's count of four.
                currentPage++
                if (currentPage % 4 == 0 ) {
                    currentPage = 0
                }

                activity!!.runOnUiThread(object : Runnable {
                    override fun run() {
                        val storeViewPager = requireView().findViewById<ViewPager>(ViewIds.storeViewPager)
                        storeViewPager.setCurrentItem(currentPage)
                    }
                })
            }
            // Reposted whether or not a page changed; only onPause removes it.
            handler.postDelayed(this, 1500)
        }
    }
    val autoScroller = AutoScroller()

    /**
     * Shared by the touch listener, the page-change listener and AutoScroller; it is false while a
     * finger is down and for 2 s after it lifts.
     */
    var autoScroll = true
    val touchHandler = Handler()

    var selectedProduct = 0
    var priceViews: List<TextView>? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val context = this@StoreFragment.context!!
        appCallback = context as AppCallback

        priceViews = listOf<TextView>(
            this.requireView().findViewById<TextView>(ViewIds.storeProduct0PriceView),
            this.requireView().findViewById<TextView>(ViewIds.storeProduct1PriceView),
            this.requireView().findViewById<TextView>(ViewIds.storeProduct2PriceView))

        val storeViewPager = this.requireView().findViewById<ViewPager>(ViewIds.storeViewPager)
        storeViewPager.adapter = StoreAdapter(context)

        this.requireView().findViewById<ViewPager>(ViewIds.storeViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) { }
            override fun onPageSelected(position: Int) { }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // While the user drags, the shown position is copied into currentPage, so
                // auto-scroll resumes from the page the user left instead of jumping back.
                if (!autoScroll) {
                    currentPage = position
                }
            }
        })

        this.requireView().findViewById<ViewPager>(ViewIds.storeViewPager).setOnTouchListener { _, event ->
            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Cancels any pending re-enable from an earlier touch, so a new touch within 2
                    // s keeps auto-scroll off.
                    touchHandler.removeCallbacksAndMessages(null)
                    autoScroll = false
                }
                MotionEvent.ACTION_UP -> touchHandler.postDelayed(object : Runnable {
                        override fun run() { autoScroll = true }
                    }, 2000)
            }
            // Returning false leaves the event unconsumed, so the pager still handles swipes.
            false
        }

        this.requireView().findViewById<LinearLayout>(ViewIds.storeProduct0ButtonView).setOnClickListener(this)
        this.requireView().findViewById<LinearLayout>(ViewIds.storeProduct1ButtonView).setOnClickListener(this)
        this.requireView().findViewById<LinearLayout>(ViewIds.storeProduct2ButtonView).setOnClickListener(this)
        this.requireView().findViewById<RelativeLayout>(ViewIds.storeMainBaseView).setOnClickListener(this)

        this.requireView().findViewById<CardView>(ViewIds.storePurchaseButtonView).setOnClickListener(this)
        // setOnClickListener marks the view clickable, so clickability is cleared afterwards; the
        // purchase button stays inert unless storeStatus enables it below.
        this.requireView().findViewById<FrameLayout>(ViewIds.storePurchaseButtonView).isClickable = false

        if (appCallback.storeStatus) {
            // Product i's price text goes into the i-th of the three price views.
            for (i in AppUtils.products.indices) {
                priceViews!![i].text = AppUtils.products[i].priceWithType
            }

            this.requireView().findViewById<FrameLayout>(ViewIds.storePurchaseButtonView).isClickable = true
        }
        // Applies the highlight for selectedProduct, which is 0 unless changed.
        updateProductSelection(selectedProduct)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_store, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Resets all three product buttons and status texts to the disabled look, then highlights only
     * productIndex. An index outside 0..2 leaves all of them disabled but is still stored as
     * selectedProduct.
     */
    fun updateProductSelection(productIndex: Int) {
        //Disable All Buttons
        this.requireView().findViewById<LinearLayout>(ViewIds.storeProduct0ButtonView).setBackgroundResource(R.drawable.store_product_disabled_button)
        this.requireView().findViewById<LinearLayout>(ViewIds.storeProduct1ButtonView).setBackgroundResource(R.drawable.store_product_disabled_button)
        this.requireView().findViewById<LinearLayout>(ViewIds.storeProduct2ButtonView).setBackgroundResource(R.drawable.store_product_disabled_button)

        this.requireView().findViewById<TextViewWithFont>(ViewIds.storeProduct0StatusView).setTextColor(ContextCompat.getColor(context!!, R.color.black_15))
        this.requireView().findViewById<TextViewWithFont>(ViewIds.storeProduct1StatusView).setTextColor(ContextCompat.getColor(context!!, R.color.black_15))
        this.requireView().findViewById<TextViewWithFont>(ViewIds.storeProduct2StatusView).setTextColor(ContextCompat.getColor(context!!, R.color.black_15))


        //Activate Product
        when(productIndex) {
            0 -> {
                this.requireView().findViewById<LinearLayout>(ViewIds.storeProduct0ButtonView).setBackgroundResource(R.drawable.store_product_enabled_button)
                this.requireView().findViewById<TextViewWithFont>(ViewIds.storeProduct0StatusView).setTextColor(ContextCompat.getColor(context!!, R.color.app_color))
            }
            1 -> {
                this.requireView().findViewById<LinearLayout>(ViewIds.storeProduct1ButtonView).setBackgroundResource(R.drawable.store_product_enabled_button)
                this.requireView().findViewById<TextViewWithFont>(ViewIds.storeProduct1StatusView).setTextColor(ContextCompat.getColor(context!!, R.color.app_color))
            }
            2 -> {
                this.requireView().findViewById<LinearLayout>(ViewIds.storeProduct2ButtonView).setBackgroundResource(R.drawable.store_product_enabled_button)
                this.requireView().findViewById<TextViewWithFont>(ViewIds.storeProduct2StatusView).setTextColor(ContextCompat.getColor(context!!, R.color.app_color))
            }
        }

        selectedProduct = productIndex
    }

    override fun onClick(view : View?) {
        when (view?.id) {
            R.id.storeMainBaseView -> { activity!!.onBackPressed() }
            R.id.storeProduct0ButtonView -> { updateProductSelection(0) }
            R.id.storeProduct1ButtonView -> { updateProductSelection(1) }
            R.id.storeProduct2ButtonView -> { updateProductSelection(2) }
            // Sends whichever product is highlighted, which is product 0 if the user never tapped
            // one.
            R.id.storePurchaseButtonView -> { appCallback.goPurchaseProduct(selectedProduct) }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the auto-scroll loop while the screen is paused; onResume restarts it after 1.5 s.
        handler.removeCallbacks(autoScroller)
    }

    override fun onResume() {
        super.onResume()
        handler.postDelayed(autoScroller, 1500)
    }
}
