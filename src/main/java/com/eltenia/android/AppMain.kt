/*
 * Main activity that hosts a three-page ViewPager (story wall, messages, profile), keeps those
 * pages in step with socket and push events, and launches in-app purchases through the billing
 * client. onRefreshRequested builds everything: the billing manager, pager adapter, page listener,
 * clock callback and tab buttons. It then sets initialized and handles the launch intent.
 * onMessageData, onMessageStatusChanged, onNewIntent and the lifecycle hooks do nothing until
 * initialized is true. goPurchaseProduct works out a result code step by step; on success it opens
 * ProxyBillingActivity, and otherwise it reports the result through the billing client.
 */
package com.eltenia.android

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BuyIntentTask
import com.android.billingclient.api.ExtraParamsBuyIntentTask
import com.android.billingclient.api.BillingClientImpl
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseResults
import com.android.billingclient.api.ReplaceSkuBuyIntentTask
import app.main.BaseMainActivity
import app.main.MainPagerAdapter
import app.main.ViewIds
import app.config.AppUtils
import app.database.DatabaseHelper
import app.socket.ChatSocket
import app.state.AppState
import app.messagedetail.MessageDetailFragment
import app.message.MessageFragment
import app.profile.PremiumIconUpdater
import app.billing.BillingManager
import app.ui.userdetail.UserDetailFragment
import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.util.BillingHelper
import com.eltenia.android.Background.Enums.AnimEnum
import com.eltenia.android.Background.Enums.BundleEnum
import com.eltenia.android.Background.Enums.FragmentEnum
import com.eltenia.android.Background.Models.ModelMessage
import com.eltenia.android.Background.Models.ModelStoryWall
import com.eltenia.android.Libs.DateTimeCalculator
import com.eltenia.android.Libs.ServerDateTimeMain
import com.eltenia.android.Libs.TextViewWithFont
import org.json.JSONObject
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Acts as its own click listener for the three tab buttons. The lateinit fields are assigned only
 * in onRefreshRequested, so any member that reads them before that throws
 * UninitializedPropertyAccessException.
 */
class AppMain : BaseMainActivity(), View.OnClickListener {

    /**
     * False until onRefreshRequested has assigned every lateinit field, and false again after
     * onDestroy, so the guarded callbacks become no-ops outside that window.
     */
    private var initialized: Boolean = false
    /**
     * Holds the per-tick callback built in onRefreshRequested; onPause, onResume and onDestroy are
     * forwarded to it only while initialized.
     */
    private lateinit var serverDateTimeMain: ServerDateTimeMain
    private lateinit var adapter: MainPagerAdapter
    /**
     * Billing manager created against this activity; goPurchaseProduct reads its client and
     * context and stores the pending purchase state on it.
     */
    private lateinit var storeBase: BillingManager

    /**
     * Reads the billing manager's connection flag, so it needs onRefreshRequested to have run
     * first.
     */
    override fun getStoreStatus(): Boolean {
        return storeBase.mIsServiceConnected
    }

    /**
     * Hands back the stories list held by the story wall adapter, the same list that onBlockUser
     * and setUpdateStoryListLikeCount change.
     */
    override fun getStoryList(): MutableList<ModelStoryWall>? {
        return adapter.tabOne.adapter.stories
    }

    /**
     * Shows the loader and records the pending purchase and its index before any check runs, so
     * these flags are set even when the purchase fails at the first step.
     */
    override fun goPurchaseProduct(productIndex: Int) {
        storeBase.callback.onLoader(true)
        storeBase.purchasePending = true
        storeBase.productIndex = productIndex
        // Both casts assume the manager holds a BillingClientImpl and an Activity context;
        // anything else throws ClassCastException.
        val billingHelper: BillingClientImpl = storeBase.billingClient as BillingClientImpl
        val activity = storeBase.context as Activity
        // productIndex must be a valid index into AppUtils.products. Flow params not loaded yet
        // report an error result.
        val params: BillingFlowParams = AppUtils.products.get(productIndex).productBillingFlowParams
            ?: return billingHelper.notifyResult(PurchaseResults.internalError)
        // Each branch yields a result code into execute, which is reported once at the end. The
        // non-zero response, success, timeout and cancellation paths return early instead.
        val execute = if (!billingHelper.isReady()) {
            PurchaseResults.serviceDisconnected
        } else {
            // The first entry supplies the type, token and package used to build the intent; an
            // empty list would throw at get(0).
            val skuDetailsParamsList = ArrayList<SkuDetails>()
            skuDetailsParamsList.addAll(params.skuDetailsList)
            val skuDetails = skuDetailsParamsList.get(0)
            val type = skuDetails.type
            // Only "subs" entries need subscription support; other types skip this check.
            if (type == "subs" && !billingHelper.subscriptionsSupported) {
                BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions.")
                PurchaseResults.subscriptionsNotSupported
            } else {
                // A non-null oldSku marks a replacement purchase. It needs update support, and
                // without extra params it is launched through ReplaceSkuBuyIntentTask.
                val hasSubsSkuDetails = params.oldSku != null
                if (hasSubsSkuDetails && !billingHelper.subscriptionsUpdateSupported) {
                    BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions update.")
                    PurchaseResults.subscriptionsUpdateNotSupported
                } else {
                    // Stays true only when every entry's packageName is non-empty. One empty value turns
                    // it false and stops the scan.
                    var containsExtraOfferTag = true
                    val iterator = params.skuDetailsList.iterator()
                    while (iterator.hasNext()) {
                        if (iterator.next().packageName.isEmpty()) {
                            containsExtraOfferTag = false
                            break
                        }
                    }
                    // Extra params are needed for a VR flow, an accountId or profileId, a non-zero
                    // prorationMode, or when every entry has a non-empty packageName. If they are needed
                    // and the client lacks support, the purchase fails here.
                    if (!(!params.vrPurchaseFlow && params.accountId == null && params.profileId == null
                                && params.prorationMode == 0 && !containsExtraOfferTag)
                        && !billingHelper.extraParamsSupported
                    ) {
                        BillingHelper.logWarn(
                            "BillingClient",
                            "Current client doesn't support extra params for buy intent."
                        )
                        PurchaseResults.extraParamsNotSupported
                    } else {
                        // Builds a log string from each entry's string form joined by ", ", with
                        // no trailing separator: three entries give "a, b, c".
                        var skuIds = ""
                        for (i in skuDetailsParamsList.indices) {
                            skuIds += skuDetailsParamsList.get(i)
                            if (i < skuDetailsParamsList.size - 1) {
                                skuIds += ", "
                            }
                        }
                        BillingHelper.logVerbose("BillingClient", "Constructing buy intent for $skuIds, item type: $type")
                        // With extra-params support, one task carries everything. Otherwise the
                        // simpler task is chosen by whether a SKU is being replaced.
                        val buyIntentToWait = if (billingHelper.extraParamsSupported) {
                            val extraParams = BillingHelper.constructExtraParamsForLaunchBillingFlow(
                                params, billingHelper.apiV9Supported,
                                billingHelper.pendingPurchasesEnabled, billingHelper.clientVersion
                            )
                            if (!skuDetails.skuDetailsToken.isEmpty()) {
                                extraParams.putString(
                                    "skuDetailsToken",
                                    skuDetails.skuDetailsToken
                                )
                            }
                            if (!TextUtils.isEmpty(skuDetails.packageName)) {
                                extraParams.putString(
                                    "skuPackageName", skuDetails
                                        .packageName
                                )
                            }
                            if (!TextUtils.isEmpty(null)) {
                                extraParams.putString("accountName", null)
                            }
                            // Entries after the first are passed by sku under "additionalSkus":
                            // for three entries the list holds the second and third, with size 2.
                            if (skuDetailsParamsList.size > 1) {
                                val skusToPurchaseLaterList = ArrayList<String>(
                                    skuDetailsParamsList
                                        .size - 1
                                )
                                for (i in 1 until skuDetailsParamsList.size) {
                                    skusToPurchaseLaterList.add(
                                        skuDetailsParamsList.get(
                                            i
                                        ).sku
                                    )
                                }
                                extraParams.putStringArrayList(
                                    "additionalSkus",
                                    skusToPurchaseLaterList
                                )
                            }
                            // The checks run in order: apiV9Supported gives 9, otherwise a VR flow
                            // gives 7, otherwise 6. For example, apiV9Supported false and
                            // vrPurchaseFlow true gives 7.
                            val apiVersion = if (billingHelper.apiV9Supported) 9 else if (params.vrPurchaseFlow) 7 else 6
                            ExtraParamsBuyIntentTask(billingHelper, apiVersion, skuDetails, type, params, extraParams)
                        } else {
                            if (hasSubsSkuDetails) {
                                ReplaceSkuBuyIntentTask(billingHelper, params, skuDetails)
                            } else {
                                BuyIntentTask(billingHelper, skuDetails, type)
                            }
                        }
                        // The task runs on the client's executor with a 5000 ms timeout, and the
                        // get below blocks the calling thread for up to another 5000 ms.
                        val buyIntentFuture: Future<*> = billingHelper.executeAsync(buyIntentToWait, 5000L, null)
                        // Waits for the buy intent and opens the purchase screen, or reports the failure
                        try {
                            // The cast assumes the future completes with a Bundle.
                            val billingBundle = buyIntentFuture.get(5000L, TimeUnit.MILLISECONDS) as Bundle
                            val responseCode = BillingHelper.getResponseCodeFromBundle(billingBundle, "BillingClient")
                            val debugMessage =
                                BillingHelper.getDebugMessageFromBundle(billingBundle, "BillingClient")
                            // A non-zero code goes straight to the purchases-updated listener with
                            // the bundle's code and debug message and returns, so notifyResult is
                            // not called on this path.
                            if (responseCode != 0) {
                                BillingHelper.logWarn(
                                    "BillingClient",
                                    "Unable to buy item, Error response code: $responseCode"
                                )
                                val builder = BillingResult.newBuilder()
                                builder.setResponseCode(responseCode)
                                builder.setDebugMessage(debugMessage)
                                val result = builder.build()
                                billingHelper.broadcastManager.receiver.listener.onPurchasesUpdated(result, null)
                                return
                            }
                            // Success path: ProxyBillingActivity receives the client's result
                            // receiver and the bundle's pending intent, so the purchase outcome
                            // comes back through that receiver and not through this method.
                            val intent = Intent(
                                activity,
                                ProxyBillingActivity::class.java
                            )
                            intent.putExtra("result_receiver", billingHelper.resultReceiver)
                            intent.putExtra(
                                "BUY_INTENT",
                                billingBundle.getParcelable<PendingIntent>("BUY_INTENT")
                            )
                            activity.startActivity(intent)
                            val ok = PurchaseResults.ok
                            return
                        } catch (e: TimeoutException) {
                            BillingHelper.logWarn(
                                "BillingClient",
                                "Time out while launching billing flow: ; for sku: $skuIds; try to reconnect"
                            )
                            billingHelper.notifyResult(PurchaseResults.serviceTimeout)
                            return
                        } catch (e: CancellationException) {
                            BillingHelper.logWarn(
                                "BillingClient",
                                "Time out while launching billing flow: ; for sku: $skuIds; try to reconnect"
                            )
                            billingHelper.notifyResult(PurchaseResults.serviceTimeout)
                            return
                        } catch (e: Exception) {
                            BillingHelper.logWarn(
                                "BillingClient",
                                "Exception while launching billing flow: ; for sku: $skuIds; try to reconnect"
                            )
                        }
                        PurchaseResults.serviceDisconnected
                    }
                }
            }
        }
        // Reports the disconnected, unsupported and fallback results in one place.
        billingHelper.notifyResult(execute)
    }

    /**
     * Moves the conversation with the payload's "id" to the top: a matching entry is removed, then
     * a new model is inserted at 0. An id found at position 3 is removed there and reinserted at
     * 0, so the size stays the same; an unknown id adds one entry. A missing key makes the JSON
     * getters throw. toShort and toByte truncate values outside their range.
     */
    override fun onMessageData(jsonData: JSONObject) {
        if (initialized) {
            val messageTab = adapter.tabTwo
            val modId = jsonData.getInt("id")
            val modContactUsername = jsonData.get("username").toString()
            val modContactImage = jsonData.getInt("image").toShort()
            val modMessage = jsonData.get("data").toString()
            val modType = jsonData.getInt("type").toByte()
            val receiver = jsonData.getInt("receiver")
            val adp = messageTab.adapter
            val messageList = adp.messages
            var findPos = -1
            for (i in messageList.indices) {
                if (messageList[i].modId == modId) {
                    findPos = i
                    break
                }
            }
            // Notifying the removal before the insert keeps the adapter positions in step with the
            // list at each step.
            if (findPos > -1) {
                messageList.removeAt(findPos)
                adp.notifyItemRemoved(findPos)
            }
            messageList.add(0,
                ModelMessage(
                    modId,
                    modContactUsername,
                    modContactImage,
                    modMessage,
                    modType,
                    if (receiver != AppState.userId) {
                        // 2 when receiver differs from AppState.userId, else 0 when modId
                        // equals AppUtils.myUserId, else 1.
                        2
                    } else if (AppUtils.myUserId == modId) {
                        0
                    } else {
                        1
                    },
                    receiver != AppState.userId,
                    DateTimeCalculator.get(messageTab.context!!).currentDateTime
                )
            )
            adp.notifyItemInserted(0)
            // requireView relies on the message page still having a view; offscreenPageLimit keeps
            // all three pages alive.
            val recyclerView =
                messageTab.requireView().findViewById<RecyclerView>(ViewIds.messageRecyclerView)
            // Scrolls only when the first visible row is already 0, so a user reading older rows
            // is not moved.
            if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0) {
                recyclerView.layoutManager?.scrollToPosition(0)
            }
            messageTab.updateEmptyView()

        }
    }

    /**
     * Delegates to the message page only once the pager exists.
     */
    override fun onMessageStatusChanged(finalUserId: Int, finalStatus: Byte) {
        if (initialized) {
            adapter.tabTwo.updateMessageStatus(finalUserId, finalStatus)
        }
    }

    /**
     * Acts only when "bundle_id" equals PUSH_NOTIFICATION_CALLBACK. Removing that extra first
     * means handling the same intent again does nothing. "id" defaults to 0 and "image" to -1, but
     * a missing "username" makes the !! throw.
     */
    private fun handleIntent(intent: Intent) {
        resetForeground()
        if (intent.extras != null) {
            val bundleId = intent.extras?.getSerializable("bundle_id")
            if (bundleId == BundleEnum.PUSH_NOTIFICATION_CALLBACK) {
                intent.removeExtra("bundle_id")
                val id: Int? = intent.extras?.getInt("id", 0)
                val username: String? = intent.extras?.getString("username")
                val image: Short? = intent.extras?.getShort("image", -1)
                val tabTwo: MessageFragment = adapter.tabTwo
                // Marks the conversation with status 0 before opening its detail screen.
                tabTwo.updateMessageStatus(id!!, 0)
                resetForeground()
                val fragment: MessageDetailFragment =
                    MessageDetailFragment(id, username!!, image!!)
                onShowFragment(
                    fragment,
                    true,
                    true,
                    AnimEnum.ENTER_RIGHT,
                    AnimEnum.EXIT_RIGHT,
                    FragmentEnum.MESSAGE_DETAIL_FRAGMENT
                )
            }
        }
    }

    /**
     * Has no initialized check, so it needs onRefreshRequested to have run. The message entry and
     * the story entry are looked up and removed independently; either may be missing without
     * affecting the other.
     */
    override fun onBlockUser(modId: Int) {
        resetForeground()
        val tabTwo = adapter.tabTwo
        val messageAdapter = tabTwo.adapter
        val messageList = messageAdapter.messages
        var findPos = -1
        for (i in messageList.indices) {
            if (messageList[i].modId == modId) {
                findPos = i
                break
            }
        }
        if (findPos > -1) {
            // Stored data for the user is deleted only when the conversation was found in the
            // list.
            val db = DatabaseHelper.getInstance(tabTwo.context!!)
            val dao = db.dao
            dao.deleteUserData(modId)
            messageList.removeAt(findPos)
            messageAdapter.notifyItemRemoved(findPos)
            tabTwo.updateEmptyView()
        }
        val tabOne = adapter.tabOne
        findPos = tabOne.findPosition(modId)
        if (findPos > -1) {
            val adapter = tabOne.adapter
            adapter.stories.removeAt(findPos)
            adapter.notifyItemRemoved(findPos)
        }
        // Sends the blocked id with process 0 on the socket, creating the shared ChatSocket
        // instance if none exists yet.
        Thread {
            val jsonSocket = JSONObject()
            jsonSocket.put("id", modId)
            jsonSocket.put("process", 0)
            if (ChatSocket.instance == null) {
                ChatSocket.instance = ChatSocket(this)
            }
            ChatSocket.instance!!.emitIfConnected("user_process_channel_app2server", jsonSocket)
        }.run()
    }

    /**
     * Changes the matching story's like count by one in place. An unknown id does nothing, and no
     * adapter notification is sent here.
     */
    override fun setUpdateStoryListLikeCount(isUp: Boolean, id: Int) {
        val tabOne = adapter.tabOne
        val pos = tabOne.findPosition(id)
        if (pos > -1) {
            if (isUp) {
                tabOne.adapter.stories.get(pos).modStoryLikeCount =
                    tabOne.adapter.stories.get(pos).modStoryLikeCount + 1
            } else {
                tabOne.adapter.stories.get(pos).modStoryLikeCount =
                    tabOne.adapter.stories.get(pos).modStoryLikeCount - 1
            }
        }
    }

    /**
     * Closes the current screen with onBackPressed before the user detail slides in from the
     * bottom.
     */
    override fun showUserDetailFromStory(id: Int, modUserName: String, image: Short) {
        onBackPressed()
        onShowFragment(
            UserDetailFragment(id, modUserName, image, null),
            true,
            false, AnimEnum.ENTER_BOTTOM, AnimEnum.EXIT_BOTTOM,
            FragmentEnum.USER_DETAIL_FRAGMENT
        )
    }

    /**
     * Order matters: the billing manager, adapter and clock callback must exist before initialized
     * is set, and handleIntent runs last because it reads adapter.tabTwo. Calling this again
     * replaces those objects and adds another page listener to the same pager.
     */
    override fun onRefreshRequested() {
        DatabaseHelper.getInstance(this)

        storeBase = BillingManager(this)

        adapter = MainPagerAdapter(this, this.supportFragmentManager)
        val viewPager = findViewById<ViewPager>(ViewIds.mainViewPager)
        viewPager.adapter = adapter
        // A limit of 3 exceeds the page count minus one, so all three fragments keep their views
        // while the user switches pages.
        viewPager.offscreenPageLimit = 3
        findViewById<ViewPager>(ViewIds.mainViewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Greys all three tab labels, then colours the selected one. A position above 2
                // returns early and leaves them all grey.
                override fun onPageSelected(position: Int) {
                    val main = adapter
                    main.rootView.findViewById<TextViewWithFont>(ViewIds.mainStoryWallButtonView)
                        .setTextColor(ContextCompat.getColor(main.context, R.color.black_25))
                    main.rootView.findViewById<TextViewWithFont>(ViewIds.mainMessageButtonView)
                        .setTextColor(ContextCompat.getColor(main.context, R.color.black_25))
                    main.rootView.findViewById<TextViewWithFont>(ViewIds.mainProfileButtonView)
                        .setTextColor(ContextCompat.getColor(main.context, R.color.black_25))
                    val view: View = when (position) {
                        0 -> {
                            main.rootView.findViewById(ViewIds.mainStoryWallButtonView)
                        }
                        1 -> {
                            main.rootView.findViewById(ViewIds.mainMessageButtonView)
                        }
                        2 -> {
                            main.rootView.findViewById(ViewIds.mainProfileButtonView)
                        }
                        else -> return
                    }
                    (view as TextViewWithFont).setTextColor(ContextCompat.getColor(main.context, R.color.app_color))
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        // Starts on the story wall page.
        findViewById<ViewPager>(ViewIds.mainViewPager).setCurrentItem(0)
        // Runs on each tick while initialized. It updates the own-story promotion panel, then
        // posts the profile premium icon update whether or not the panel is active.
        serverDateTimeMain =
            ServerDateTimeMain {
                if (initialized) {
                    val storyWallAction = adapter.tabOne.storyWallAction
                    // Locks on storyWallAction, so other code that synchronizes on the same object
                    // cannot interleave with this panel update.
                    synchronized(storyWallAction) {
                        // premiumActive: the own-story panel is shown (its story is live)
                        if (storyWallAction.premiumActive) {
                            // Once the own story has ended by the clock, the panel turns back into
                            // the create button.
                            if (AppState.createdTime < AppState.currentTime) {
                                app.story.execute.Action(1, adapter.tabOne).invoke()
                            }
                            // While premiumUntil is ahead of currentTime, the countdown text is
                            // rewritten on every tick. With premiumUntil 1000 and currentTime 900,
                            // the counter covers the remaining span; from 1000 on, the else branch
                            // runs instead.
                            if (AppState.premiumUntil > AppState.currentTime) {
                                val counter = DateTimeCalculator.get(storyWallAction.context)
                                    .getCounter(AppState.premiumUntil, AppState.currentTime)
                                storyWallAction.rootView
                                    .findViewById<TextViewWithFont>(ViewIds.storyWallCreatedStoryPromoteTextView)
                                    .text = counter
                                // createEnabled makes the icon colour change only when promotion
                                // starts or ends, not on every tick.
                                if (!storyWallAction.createEnabled) {
                                    storyWallAction.createEnabled = true
                                    storyWallAction.rootView
                                        .findViewById<TextViewWithFont>(ViewIds.storyWallCreatedStoryPromoteIconView)
                                        .setTextColor(ContextCompat.getColor(storyWallAction.context, R.color.app_color))
                                }
                            } else if (storyWallAction.createEnabled) {
                                storyWallAction.createEnabled = false
                                storyWallAction.rootView
                                    .findViewById<TextViewWithFont>(ViewIds.storyWallCreatedStoryPromoteIconView)
                                    .setTextColor(ContextCompat.getColor(storyWallAction.context, R.color.black_50))
                                storyWallAction.rootView
                                    .findViewById<TextViewWithFont>(ViewIds.storyWallCreatedStoryPromoteTextView)
                                    .text = storyWallAction.context.getString(R.string.story_wall_created_story_get_power_text)
                            }
                        }
                    }
                    val tabThree = adapter.tabThree
                    // activity!! throws if the profile fragment is detached; the updater itself
                    // runs on the UI thread.
                    tabThree.activity!!.runOnUiThread(PremiumIconUpdater(tabThree))
                }
            }
        findViewById<TextViewWithFont>(ViewIds.mainStoryWallButtonView).setOnClickListener(this)
        findViewById<TextViewWithFont>(ViewIds.mainMessageButtonView).setOnClickListener(this)
        findViewById<TextViewWithFont>(ViewIds.mainProfileButtonView).setOnClickListener(this)
        // Set only after every lateinit field is assigned, so the guarded callbacks never read an
        // unassigned field.
        initialized = true
        // Handles the launch intent, or the latest one stored by onNewIntent before setup
        // finished.
        handleIntent(intent)
    }

    /**
     * Maps each tab button to page 0, 1 or 2; the page listener then recolours the labels. Any
     * other view, or null, does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mainStoryWallButtonView -> {
                findViewById<ViewPager>(ViewIds.mainViewPager).setCurrentItem(0)
            }
            R.id.mainMessageButtonView -> {
                findViewById<ViewPager>(ViewIds.mainViewPager).setCurrentItem(1)
            }
            R.id.mainProfileButtonView -> {
                findViewById<ViewPager>(ViewIds.mainViewPager).setCurrentItem(2)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the flag before tearing down the clock callback, so callbacks arriving later skip
        // their work. Teardown happens only if the callback was built.
        if (initialized) {
            initialized = false
            serverDateTimeMain.onDestroy()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Before the main screen is built the intent is kept for the handleIntent that ends it.
        setIntent(intent)
        if (initialized) {
            // The !! throws on a null intent, but only after setup has finished.
            handleIntent(intent!!)
        }
    }

    override fun onPause() {
        super.onPause()
        if (initialized) {
            // Forwarded only when the clock callback exists.
            serverDateTimeMain.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (initialized) {
            // Forwarded only when the clock callback exists, matching onPause.
            serverDateTimeMain.onResume()
        }
    }
}
