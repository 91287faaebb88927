/*
 * Shows four access states (network, camera, audio and storage) and walks the user through
 * granting them one group at a time. It calls onPermissionsGranted when the checker reports
 * nothing missing. Once the host activity exists, a PermissionChecker is built whose callback
 * paints each status row and requests the first missing group. Each system answer comes back
 * through onRequestPermissionsResult, which marks granted groups and then asks again, opens the
 * app's settings page or moves on to the network check. The checker and status views are set up in
 * onActivityCreated and must exist before any result arrives.
 */
package app.permission

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.main.ViewIds
import com.eltenia.android.AppCallback
import com.eltenia.android.Libs.TextViewWithFont
import com.eltenia.android.R

/**
 * The type Permission fragment.
 */
class PermissionFragment(@JvmField val onPermissionsGranted: () -> Unit) : Fragment() {

    /**
     * Taken from the hosting context in onActivityCreated; reading it earlier throws because it is
     * lateinit.
     */
    lateinit var appCallback: AppCallback

    /**
     * Holds the permission lists and the allowed flags that both the result handler and the setup
     * callback read and update.
     */
    lateinit var permissionChecker: PermissionChecker
    /**
     * Indexed 0 network, 1 camera, 2 audio, 3 storage, matching the order in which
     * onActivityCreated builds the list.
     */
    private lateinit var permissionStatusViews: List<TextView>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_permission, container, false)
    }

    /**
     * Every request in this fragment uses code 100. Groups are resolved one per round trip in the
     * order camera, audio, storage, then network. anyGranted becomes true when any permission in
     * this result was granted. In that case the next missing group is requested again instead of
     * sending the user to settings.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        // An empty result, which the platform delivers when a request is interrupted, is ignored,
        // as is any other request code.
        if (permissions.isNotEmpty() && grantResults.isNotEmpty() && requestCode == 100) {
            var anyGranted = false
            // grantResults is read at the same index as permissions, so the two arrays must be the
            // same length.
            for (i in permissions.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    anyGranted = true
                    if (permissionChecker.cameraPermissions.contains(permissions[i])) {
                        permissionChecker.cameraAllowed = true
                        setPermissionStatus(1, true)
                    } else if (permissionChecker.audioPermissions.contains(permissions[i])) {
                        permissionChecker.audioAllowed = true
                        setPermissionStatus(2, true)
                    } else if (permissionChecker.storagePermissions.contains(permissions[i])) {
                        permissionChecker.storageAllowed = true
                        setPermissionStatus(3, true)
                    }
                }
            }
            // shouldShowRequestPermissionRationale returns false once the user has refused and
            // asked not to be asked again, so with nothing granted this round the code falls back
            // to the settings page.
            if (!permissionChecker.cameraAllowed) {
                if (shouldShowRequestPermissionRationale(permissionChecker.cameraPermissions[0]) || anyGranted) {
                    requestPermissions(permissionChecker.cameraPermissions.toTypedArray(), 100)
                } else {
                    openAppSettings()
                }
            } else if (!permissionChecker.audioAllowed) {
                if (shouldShowRequestPermissionRationale(permissionChecker.audioPermissions[0]) || anyGranted) {
                    requestPermissions(permissionChecker.audioPermissions.toTypedArray(), 100)
                } else {
                    openAppSettings()
                }
            } else if (!permissionChecker.storageAllowed) {
                // Storage is asked again if either of its first two entries may still be prompted,
                // so that list needs at least two entries.
                if (shouldShowRequestPermissionRationale(permissionChecker.storagePermissions[0]) || shouldShowRequestPermissionRationale(permissionChecker.storagePermissions[1]) || anyGranted) {
                    requestPermissions(permissionChecker.storagePermissions.toTypedArray(), 100)
                } else {
                    openAppSettings()
                }
            } else {
                // All three groups are granted here; the network step runs a NetworkCheckTask that
                // reports to a NetworkPermissionHandler.
                if (!permissionChecker.networkReachable) {
                    NetworkCheckTask(NetworkPermissionHandler(this)).execute()
                } else {
                    permissionChecker.networkReachable = true
                    setPermissionStatus(0, true)
                    // The network row is ticked first, then DelayedStartRunnable is posted to run
                    // 350 ms later on this thread's looper.
                    Handler().postDelayed(DelayedStartRunnable(this), 350L)
                }
            }
        }
    }

    /**
     * Shows a check icon in black when status is true, otherwise a close icon in black_25, on the
     * row at index; an index outside 0 to 3 throws, and so does a call while detached, through
     * context!!.
     */
    fun setPermissionStatus(index: Int, status: Boolean) {
        val color: Int
        if (status) {
            permissionStatusViews[index].text = getString(R.string.check_icon)
            color = R.color.black
        } else {
            permissionStatusViews[index].text = getString(R.string.close_icon)
            color = R.color.black_25
        }
        permissionStatusViews[index].setTextColor(ContextCompat.getColor(context!!, color))
    }

    /**
     * Opens the system details page for this package in a new task, then asks the host to show the
     * message that the permissions must be granted.
     */
    fun openAppSettings() {
        val packageUri = Uri.fromParts("package", context!!.packageName, null)
        val appSettingsIntent: Intent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = packageUri
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(appSettingsIntent)
        appCallback.onPopupMessage(false, getString(R.string.permission_must_grant_text))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws ClassCastException unless the hosting context implements AppCallback.
        appCallback = context!! as AppCallback
        permissionStatusViews = listOf(
                requireView().findViewById<TextViewWithFont>(ViewIds.networkPermsStatusView),
                requireView().findViewById<TextViewWithFont>(ViewIds.camPermsStatusView),
                requireView().findViewById<TextViewWithFont>(ViewIds.audioPermsStatusView),
                requireView().findViewById<TextViewWithFont>(ViewIds.storagePermsStatusView))
        permissionChecker = PermissionChecker(context!!) {
            // The screen may have been left before the check answers; then nothing is shown.
            if (context == null) return@PermissionChecker
            // A false flag means something is missing: every row is painted from the checker's
            // flags, and the first missing group in the order camera, audio, storage, network is
            // requested. With camera granted but audio not, the audio list goes out with code 100
            // and its answer arrives in onRequestPermissionsResult.
            if (!it) {
                setPermissionStatus(0, permissionChecker.networkReachable)
                setPermissionStatus(1, permissionChecker.cameraAllowed)
                setPermissionStatus(2, permissionChecker.audioAllowed)
                setPermissionStatus(3, permissionChecker.storageAllowed)
                if (!permissionChecker.cameraAllowed) {
                    requestPermissions(permissionChecker.cameraPermissions.toTypedArray(), 100)
                } else if (!permissionChecker.audioAllowed) {
                    requestPermissions(permissionChecker.audioPermissions.toTypedArray(), 100)
                } else if (!permissionChecker.storageAllowed) {
                    requestPermissions(permissionChecker.storagePermissions.toTypedArray(), 100)
                } else if (!permissionChecker.networkReachable) {
                    NetworkCheckTask(NetworkPermissionHandler(this)).execute()
                }
            } else {
                onPermissionsGranted()
            }
        }
    }
}
