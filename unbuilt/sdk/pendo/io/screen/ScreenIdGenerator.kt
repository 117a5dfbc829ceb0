/*
 * Declares the contract for turning screen state into a screen-ID string; all six methods return a
 * String. Five of them accept a nullable ViewHierarchy.RootViewData, and only the platform-state
 * builder does without it. The three fragment builders share one parameter set, and each later
 * variant adds one input.
 */
package sdk.pendo.io.screen

import android.app.Activity
import sdk.pendo.io.hierarchy.ViewHierarchy
import sdk.pendo.io.listeners.views.PendoDrawerListener
import sdk.pendo.io.sdk.react.PlatformStateManager
import sdk.pendo.io.sdk.xamarin.XamarinBridge
import java.util.ArrayList

/**
 * Builds screen IDs from the current screen, route, fragment hierarchy or platform state.
 */
internal interface ScreenIdGenerator {

    /**
     * Takes the screen ID already in use plus a Xamarin bridge and drawer listener, either of
     * which may be null.
     */
    fun buildScreenId(
        currentScreenId: String,
        rootViewData: ViewHierarchy.RootViewData?,
        xamarinBridge: XamarinBridge?,
        drawerListener: PendoDrawerListener?
    ): String

    /**
     * Takes no current screen ID; the route may be null, and drawer and bottom-sheet state arrive
     * as plain flags.
     */
    fun buildRouteScreenId(
        route: String?,
        isDrawerOpen: Boolean,
        isBottomSheetOpen: Boolean,
        rootViewData: ViewHierarchy.RootViewData?
    ): String

    /**
     * Each FragmentInfo in the list pairs a fragment name and level with its root view's hash
     * code.
     */
    fun buildFragmentScreenId(
        fragmentHelper: FragmentHelper,
        fragmentsInfoList: ArrayList<FragmentInfo>,
        activity: Activity?,
        rootViewData: ViewHierarchy.RootViewData?,
        currentScreenId: String,
        drawerListener: PendoDrawerListener?
    ): String

    /**
     * Same inputs as buildFragmentScreenId plus a flag selecting the old or new ID format.
     */
    fun buildFragmentScreenIdForFormat(
        fragmentHelper: FragmentHelper,
        fragmentsInfoList: ArrayList<FragmentInfo>,
        activity: Activity?,
        rootViewData: ViewHierarchy.RootViewData?,
        isOldScreenIdFormat: Boolean,
        currentScreenId: String,
        drawerListener: PendoDrawerListener?
    ): String

    /**
     * Adds an optional Xamarin bridge to the format-aware variant, so it carries every
     * fragment-related input.
     */
    fun buildFragmentScreenIdWithXamarin(
        fragmentHelper: FragmentHelper,
        fragmentsInfoList: ArrayList<FragmentInfo>,
        activity: Activity?,
        rootViewData: ViewHierarchy.RootViewData?,
        isOldScreenIdFormat: Boolean,
        currentScreenId: String,
        xamarinBridge: XamarinBridge?,
        drawerListener: PendoDrawerListener?
    ): String

    /**
     * Builds a screen ID from the given [PlatformStateManager] and the [currentScreenId].
     */
    fun buildScreenIdFromPlatformState(
        platformStateManager: PlatformStateManager,
        currentScreenId: String
    ): String
}
