/*
 * Settings screen whose close, block-list, info-page, delete-conversation and deactivate-account
 * rows all route through one onClick. The two destructive rows first show a cancelable
 * confirmation dialog and give only its positive button a listener built with this fragment. The
 * block list opens through the host's onShowFragment, and the info rows open numbered web pages.
 * The host context must implement AppCallback, and the version label is filled from
 * AppUtils.getAppVersionName when the activity is created.
 */
package app.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.block.BlockFragment
import app.config.AppUtils
import app.main.ViewIds
import com.eltenia.android.AppCallback
import com.eltenia.android.Background.Enums.AnimEnum
import com.eltenia.android.Background.Enums.FragmentEnum
import com.eltenia.android.Libs.TextViewWithFont
import com.eltenia.android.R

class SettingFragment : Fragment(), View.OnClickListener {
    lateinit var appCallback: AppCallback

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        var context = this@SettingFragment.context!!
        // The cast throws ClassCastException if the hosting context does not implement
        // AppCallback.
        appCallback = context as AppCallback

        // Every row registers this fragment as its listener, so onClick dispatches by view id; an
        // id absent from the when is ignored.
        this.requireView().findViewById<TextViewWithFont>(ViewIds.settingCloseButtonView).setOnClickListener(this)
        this.requireView().findViewById<LinearLayout>(ViewIds.settingDeleteConversationButtonView).setOnClickListener(this)

        this.requireView().findViewById<LinearLayout>(ViewIds.settingBlockButtonView).setOnClickListener(this)
        this.requireView().findViewById<LinearLayout>(ViewIds.settingInfo1ButtonView).setOnClickListener(this)
        this.requireView().findViewById<LinearLayout>(ViewIds.settingInfo2ButtonView).setOnClickListener(this)
        this.requireView().findViewById<LinearLayout>(ViewIds.settingInfo3ButtonView).setOnClickListener(this)
        this.requireView().findViewById<LinearLayout>(ViewIds.settingDeactiveAccountButtonView).setOnClickListener(this)

        val versionView = this.requireView().findViewById<TextViewWithFont>(ViewIds.settingVersionView)
        versionView.text = AppUtils.getAppVersionName(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_setting, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A null view gives a null id, which matches no branch, so the click does nothing.
     */
    override fun onClick(view : View?) {
        when (view?.id) {
            //Header
            R.id.settingCloseButtonView -> { activity!!.onBackPressed() }

            //Delete Conversation
            R.id.settingDeleteConversationButtonView -> {
                val context = this@SettingFragment.context!!
                // The dialog is cancelable and its negative listener is null, so back, an outside
                // tap or Cancel all just dismiss it; ClearCacheListener runs only on the done
                // button.
                val alertDialogBuilder = AlertDialog.Builder(context)
                alertDialogBuilder.setCancelable(true)
                alertDialogBuilder.setMessage(getString(R.string.setting_delete_conversation_confirm_text))
                alertDialogBuilder.setPositiveButton(getString(R.string.done_text), ClearCacheListener(this))
                alertDialogBuilder.setNegativeButton(getString(R.string.cancel_text), null)
                alertDialogBuilder.show()
            }

            //Block List
            R.id.settingBlockButtonView -> { appCallback.onShowFragment(BlockFragment(), true,false, AnimEnum.ENTER_BOTTOM,AnimEnum.EXIT_BOTTOM, FragmentEnum.BLOCK_FRAGMENT) }

            //Info Links
            R.id.settingInfo1ButtonView -> { openInfoPage(0x02) }
            // Info rows 1, 2 and 3 open pages 2, 3 and 4; row 2, for example, goes to serverUrl +
            // "/Info/app/3".
            R.id.settingInfo2ButtonView -> { openInfoPage(0x03) }
            R.id.settingInfo3ButtonView -> { openInfoPage(0x04) }

            //Deactivate Account
            R.id.settingDeactiveAccountButtonView -> {
                val context = this@SettingFragment.context!!
                val alertDialogBuilder = AlertDialog.Builder(context)
                alertDialogBuilder.setCancelable(true)
                alertDialogBuilder.setMessage(getString(R.string.setting_deactive_confirm_text))
                // Same confirmation pattern as delete. Only the positive button reaches
                // FreezeStatusListener.
                alertDialogBuilder.setPositiveButton(getString(R.string.done_text), FreezeStatusListener(this))
                alertDialogBuilder.setNegativeButton(getString(R.string.cancel_text), null)
                alertDialogBuilder.show()
            }
        }
    }

    /**
     * Builds serverUrl + "/Info/app/" + page number and hands it to any app that handles
     * ACTION_VIEW. If none is installed, the exception is only logged and the screen stays as it
     * is.
     */
    fun openInfoPage(pageType : Byte) {
        try {
            // pageType.toInt() prints the number in decimal, so 0x04 becomes "/Info/app/4".
            val requestUrl = AppUtils.serverUrl + "/Info/app/" + pageType.toInt()
            val openIntent = Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl))
            // startActivity throws ActivityNotFoundException when nothing handles the intent, and
            // that is the only exception caught here.
            startActivity(openIntent)
        } catch (e : ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
