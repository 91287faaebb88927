/*
 * A sign-up screen where the user picks a username and a gender, then submits both to the server.
 * Each edit to the username field restarts a 500 ms timer. When it fires, the name's length is
 * checked locally, and only then is an ApiRequest sent to "AppAuth/checkUsername", with
 * UsernameCheckHandler receiving the reply. The username and gender fields are shared state, and
 * updateCompleteButton reads both to decide whether the complete button can be pressed. Setup in
 * onActivityCreated has to run before any text change, because the text listener uses workRunnable
 * with a non-null assertion.
 */
package app.register

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.github.ybq.android.spinkit.SpinKitView
import com.eltenia.android.AppCallback
import com.eltenia.android.Libs.TextViewWithFont
import com.eltenia.android.R

import app.config.AppUtils
import app.main.ViewIds
import app.network.api.ApiRequest
import app.state.AppState

import java.util.TreeMap

class RegisterFragment(@JvmField val callback:()->Unit) : Fragment(), View.OnClickListener{
    /**
     * Posts and cancels the delayed username check. The no-argument constructor binds to the
     * looper of the thread that builds the fragment.
     */
    val handler = Handler()
    /**
     * Stays null until onActivityCreated assigns it, which happens before the text listener that
     * dereferences it with !! is attached.
     */
    var workRunnable: Runnable? = null
    /**
     * Fails with ClassCastException in onActivityCreated if the host context does not implement
     * AppCallback.
     */
    lateinit var appCallback:AppCallback
    /**
     * The name sent with the registration request, and the complete button is enabled only while
     * it is non-empty. The runnable in this class only ever resets it to "".
     */
    @JvmField var username:String = ""
    // 0 = none selected, 1 = male, 2 = female, 3 = other
    private var gender:Byte = 0
    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_register, container, false)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        appCallback = requireContext() as AppCallback
        val editText = requireView().findViewById<EditText>(ViewIds.registerUsernameEditTextView)
        // Makes the soft keyboard show a Done action instead of moving to another field.
        editText.imeOptions = EditorInfo.IME_ACTION_DONE
        // Runs on the handler's thread once typing pauses, so it reads the field's current text
        // rather than the text at the time it was scheduled.
        workRunnable = Runnable {
            try {
                val editText = requireView().findViewById<EditText>(ViewIds.registerUsernameEditTextView)
                val username = editText.text.toString()
                // An empty field hides the status line, clears the stored name and hides the
                // loader, so the button disables without any request.
                if(username.isEmpty()){
                    setUsernameStatus(0)
                    this.username = ""
                    updateCompleteButton()
                    setLoaderVisible(this,false)
                    return@Runnable
                }
                // The length is checked before any network call: "ab" (2) and a 21-character name
                // get status 1, while "abc" (3) through 20 characters go on to the server.
                if(username.length < 3 || username.length > 20){
                    setUsernameStatus(1)
                    this.username = ""
                    updateCompleteButton()
                    setLoaderVisible(this,false)
                    return@Runnable
                }
                // A TreeMap keeps the request parameters in sorted key order.
                val arrayMap: TreeMap<String, Any?>
                        = TreeMap()
                arrayMap["username"] = username
                // The loader stays visible here, so the response path is left to hide it and set
                // the status.
                ApiRequest(arrayMap, UsernameCheckHandler(this,username))
                    .execute("AppAuth/checkUsername")
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        requireView().findViewById<EditText>(ViewIds.registerUsernameEditTextView).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(c: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(c: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(c: Editable?) {
                // Debounce the username availability check while the user is typing
                setLoaderVisible(this@RegisterFragment,true)
                // Removing before posting restarts the timer on every keystroke, so typing "abc"
                // quickly triggers one check, 500 ms after the "c".
                handler.removeCallbacks(workRunnable!!)
                handler.postDelayed(workRunnable!!,500)
            }
        })
        // The listeners are attached with ViewIds constants, while onClick matches on R.id values.
        requireView().findViewById<LinearLayout>(ViewIds.registerBaseView).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.registerMaleButtonView).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.registerFemaleButtonView).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.registerOtherButtonView).setOnClickListener(this)
        requireView().findViewById<CardView>(ViewIds.registerCompleteButtonView).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.registerInfo1ButtonView).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.registerInfo2ButtonView).setOnClickListener(this)
        // Starts disabled, since username is "" and gender is 0. It also runs after
        // setOnClickListener, which would otherwise have left the card clickable.
        updateCompleteButton()
    }
    /**
     * Both conditions must hold. For example, a name with gender 0 keeps the button disabled.
     * Clearing isClickable stops onClick from reaching the card, and the ripple foreground appears
     * only in the enabled state.
     */
    fun updateCompleteButton(){
        if(username.isNotEmpty() && gender != 0.toByte()){
            requireView().findViewById<CardView>(ViewIds.registerCompleteButtonView).isClickable = true
            requireView().findViewById<CardView>(ViewIds.registerCompleteButtonView).setCardBackgroundColor(ContextCompat.getColor(requireContext(),R.color.black_50))
            requireView().findViewById<CardView>(ViewIds.registerCompleteButtonView).foreground = ContextCompat.getDrawable(requireContext(),R.drawable.selectable_item_background)
        }else{
            requireView().findViewById<CardView>(ViewIds.registerCompleteButtonView).isClickable = false
            requireView().findViewById<CardView>(ViewIds.registerCompleteButtonView).setCardBackgroundColor(ContextCompat.getColor(requireContext(),R.color.black_25))
            requireView().findViewById<CardView>(ViewIds.registerCompleteButtonView).foreground = null
        }
    }
    /**
     * First resets all three icons to black_25 and then highlights the chosen one, so a value
     * outside 1 to 3 leaves every icon grey but is still stored.
     */
    fun setGender(gender:Byte){
        // Hides the keyboard so it does not cover the options once the user moves on from the
        // username.
        AppUtils.toggleKeyboard(requireContext(),false, requireView().findViewById<EditText>(ViewIds.registerUsernameEditTextView))
        requireView().findViewById<TextViewWithFont>(ViewIds.registerMaleIconView).setTextColor(ContextCompat.getColor(requireContext(),R.color.black_25))
        requireView().findViewById<TextViewWithFont>(ViewIds.registerFemaleIconView).setTextColor(ContextCompat.getColor(requireContext(),R.color.black_25))
        requireView().findViewById<TextViewWithFont>(ViewIds.registerOtherIconView).setTextColor(ContextCompat.getColor(requireContext(),R.color.black_25))
        when (gender) {
            1.toByte() -> {
                requireView().findViewById<TextViewWithFont>(ViewIds.registerMaleIconView).setTextColor(ContextCompat.getColor(requireContext(),R.color.app_color))
            }
            2.toByte() -> {
                requireView().findViewById<TextViewWithFont>(ViewIds.registerFemaleIconView).setTextColor(ContextCompat.getColor(requireContext(),R.color.app_color))
            }
            3.toByte() -> {
                requireView().findViewById<TextViewWithFont>(ViewIds.registerOtherIconView).setTextColor(ContextCompat.getColor(requireContext(),R.color.app_color))
            }
        }
        // Stored before updateCompleteButton so that the button check sees the new value.
        this.gender = gender
        updateCompleteButton()
    }
    // 0 = hidden, 1 = not available, anything else = available
    fun setUsernameStatus(status:Byte){
        if(status == 0.toByte()) {
            requireView().findViewById<TextViewWithFont>(ViewIds.registerUsernameStatusIconView).visibility = View.GONE
            requireView().findViewById<TextViewWithFont>(ViewIds.registerUsernameStatusTextView).visibility = View.GONE
        }else{
            requireView().findViewById<TextViewWithFont>(ViewIds.registerUsernameStatusIconView).visibility = View.VISIBLE
            requireView().findViewById<TextViewWithFont>(ViewIds.registerUsernameStatusTextView).visibility = View.VISIBLE
            if(status == 1.toByte()){
                requireView().findViewById<TextViewWithFont>(ViewIds.registerUsernameStatusIconView).text = getString(R.string.close_icon)
                requireView().findViewById<TextViewWithFont>(ViewIds.registerUsernameStatusIconView).setTextColor(ContextCompat.getColor(requireContext(),R.color.red))
                requireView().findViewById<TextViewWithFont>(ViewIds.registerUsernameStatusTextView).text = getString(R.string.register_username_not_avaible_text)
                requireView().findViewById<TextViewWithFont>(ViewIds.registerUsernameStatusTextView).setTextColor(ContextCompat.getColor(requireContext(),R.color.red))
            }else{
                requireView().findViewById<TextViewWithFont>(ViewIds.registerUsernameStatusIconView).text = getString(R.string.check_icon)
                requireView().findViewById<TextViewWithFont>(ViewIds.registerUsernameStatusIconView).setTextColor(ContextCompat.getColor(requireContext(),R.color.app_color))
                requireView().findViewById<TextViewWithFont>(ViewIds.registerUsernameStatusTextView).text = getString(R.string.register_username_avaible_text)
                requireView().findViewById<TextViewWithFont>(ViewIds.registerUsernameStatusTextView).setTextColor(ContextCompat.getColor(requireContext(),R.color.app_color))
            }
        }
    }
    /**
     * Every branch matches one of the views registered in onActivityCreated, and any other id
     * falls through unhandled.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.registerMaleButtonView -> {
                setGender(1)
            }
            R.id.registerFemaleButtonView -> {
                setGender(2)
            }
            R.id.registerOtherButtonView -> {
                setGender(3)
            }
            // This is reachable only while updateCompleteButton has made the card clickable, so
            // username is non-empty and gender is 1 to 3. The app-wide loader is shown here, and
            // RegisterResponseHandler handles the reply.
            R.id.registerCompleteButtonView -> {
                appCallback.onLoader(true)
                val arrayMap: TreeMap<String, Any?>
                        = TreeMap()
                arrayMap["username"] = username
                // Gender is sent as the Byte 1, 2 or 3 chosen in setGender.
                arrayMap["gender"] = gender
                // The token, IP and country code are read from AppState at the moment of the tap,
                // not when the screen opens.
                arrayMap["gcm_code"] = AppState.token
                arrayMap["ip"] = AppState.ip
                arrayMap["country_code"] = AppState.countryCode
                ApiRequest(arrayMap, RegisterResponseHandler(this))
                    .execute("AppAuth/setRegister")
            }
            // The two info links open server pages 2 and 3 through openInfoPage.
            R.id.registerInfo1ButtonView -> {
                openInfoPage(2)
            }
            R.id.registerInfo2ButtonView -> {
                openInfoPage(3)
            }
            // Tapping the background only dismisses the keyboard.
            R.id.registerBaseView -> {
                AppUtils.toggleKeyboard(requireContext(),false, requireView().findViewById<EditText>(ViewIds.registerUsernameEditTextView))
            }
        }
    }
    fun openInfoPage(page:Byte){
        try{
            // The page number is appended to the path, e.g. page 2 gives serverUrl + "/Info/app/2".
            // With no app able to view the link, the exception is logged and nothing opens.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.serverUrl+"/Info/app/"+page)))
        }catch (e:ActivityNotFoundException){
            e.printStackTrace()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    companion object{
        /**
         * Showing the loader first hides the status line, so the spinner and an old result never
         * appear together. Hiding it touches only the spinner, leaving the status as the caller
         * set it.
         */
        fun setLoaderVisible(registerFragment: RegisterFragment, show:Boolean) {
            if (show) {
                registerFragment.setUsernameStatus(0)
                registerFragment.requireView()
                    .findViewById<SpinKitView>(ViewIds.registerUsernameStatusLoaderView).visibility =
                    View.VISIBLE
            } else {
                registerFragment.requireView()
                    .findViewById<SpinKitView>(ViewIds.registerUsernameStatusLoaderView).visibility =
                    View.GONE
            }
        }
    }
}
