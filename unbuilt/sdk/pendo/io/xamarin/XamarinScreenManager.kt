/*
 * Extends the base screen manager so that an optional Xamarin bridge, taken from the additional
 * options, hears about layout changes and takes part in building screen ids. The flag
 * useOnlyXamarinBridgeProvidedScreenId chooses between a bridge-provided id and a fragment-based
 * id. It starts from the options and is replaced when an access token arrives. Leaving the drawer
 * screen on a flyout page waits briefly before the base new-screen handling runs.
 */
package sdk.pendo.io.xamarin

import android.app.Activity
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import sdk.pendo.io.Pendo
import sdk.pendo.io.views.ViewHierarchyUtils
import sdk.pendo.io.listeners.views.PendoDrawerListener
import sdk.pendo.io.logging.PendoLogger
import sdk.pendo.io.network.interfaces.GetAuthToken
import sdk.pendo.io.screen.ScreenManager
import sdk.pendo.io.sdk.react.PlatformStateManager
import sdk.pendo.io.sdk.xamarin.XamarinBridge
import sdk.pendo.io.sdk.xamarin.XamarinFlyoutPageListener

class XamarinScreenManager( pendoOptions: Pendo.PendoOptions) : ScreenManager(pendoOptions){
    /**
     * Null when the entry is missing or is not a XamarinBridge, and then every bridge call below
     * is skipped.
     */
    private val xamarinBridge = additionalOptions?.get("xamarinBridge") as? XamarinBridge
    /**
     * Mutable because handleAccessTokenResponseReceived overwrites it after construction.
     */
    private var useOnlyXamarinBridgeProvidedScreenId = pendoOptions.useOnlyXamarinBridgeProvidedScreenId

    init {
        // Runs once at construction, and no listener is registered when there is no bridge.
        xamarinBridge?.addFlyoutListener(XamarinFlyoutPageListener())
    }

    override fun calculateId(): String {
        val currentActivity: Activity? = currentActivityRef.get()
        val drawerListener: PendoDrawerListener? = pendoDrawerListenerRef?.get()
        // The provided-id path uses no activity or fragment data.
        return if(useOnlyXamarinBridgeProvidedScreenId) {
            screenIdGenerator.generateProvidedScreenId(
                currentScreenId,
                currentRootViewData,
                xamarinBridge,
                drawerListener
            )
        } else {
            screenIdGenerator.generateScreenId(
                fragmentHelper,
                fragmentsInfoList,
                currentActivity,
                currentRootViewData,
                isOldScreenIdFormat,
                currentScreenId,
                xamarinBridge,
                drawerListener
            )
        }
    }

    override fun doHandleGlobalLayoutChanges() {
        val currentActivity = currentActivityRef.get()
        if( currentActivity != null) {
            // The root view data is refreshed before the bridge is notified and before
            // activityStateChange, so later id work sees the current layout.
            currentRootViewData = ViewHierarchyUtils.getRootViewData(currentActivity)
            xamarinBridge?.onLayoutChanged()
            activityStateChange()
        } else {
            PendoLogger.w("ScreenManager mGlobalLayoutStateChangeSubject -> activity is null")
        }
    }

    override fun calculateScreenData(rootView: View) {
        xamarinBridge?.onLayoutChanged()
        super.calculateScreenData(rootView)
    }

    override fun handleAccessTokenResponseReceived(accessToken: GetAuthToken.GetAuthTokenResponse?) {
        super.handleAccessTokenResponseReceived(accessToken)
        if (accessToken != null) {
            useOnlyXamarinBridgeProvidedScreenId = accessToken.useOnlyXamarinBridgeProvidedScreenId
            // A Boolean under "useProvidedScreenId" overrides the token value, and a missing or
            // non-Boolean entry keeps it. A null token leaves the flag unchanged.
            useOnlyXamarinBridgeProvidedScreenId = (additionalOptions?.get("useProvidedScreenId") as? Boolean) ?: useOnlyXamarinBridgeProvidedScreenId
        }
    }

    override fun calculateScreenIdentifier() {
        if (shouldIgnoreChangesInApp) return

        // Fragment info is read only by generateScreenId, so it is refreshed only on that path.
        if (!useOnlyXamarinBridgeProvidedScreenId) {
            fragmentHelper.updateFragmentsInfo(
                currentActivityRef.get(),
                fragmentsInfoList,
                ignoreDynamicFragmentsInScrollView
            )
        }

        val newScreenId = calculateId()
        setNewScreenId(newScreenId, PlatformStateManager.forceNotifyNewScreen)
    }

    override fun handleNewScreenId(previousScreenId: String){
        try {
            xamarinBridge?.let { bridge ->
                if(bridge.isFlyoutPage() && previousScreenId == "__DRAWER__") {
                    // Short pause when leaving the flyout drawer
                    runBlocking(Dispatchers.Default) {
                        // runBlocking holds the calling thread for the full 300 ms.
                        delay(300L)
                    }
                }
            }
        } catch (e: Exception) {
            // A bridge exception is logged at debug level, and the base handling below still runs.
            PendoLogger.d(e, "XamarinScreenManager -> Error reading from xamarin forms bridge")
        }
        super.handleNewScreenId(previousScreenId)
    }

}
