package sdk.pendo.io.screen

import android.view.ActionMode
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import sdk.pendo.io.logging.PendoLogger

/**
 * A custom Window.Callback implementation that wraps an existing callback to monitor user interactions.
 *
 * @property originalCallback The original callback that all window events are delegated to.
 * @property gestureDetector The GestureDetector that also receives every dispatched touch event.
 * @property windowHashCode The hash code of the window associated with this callback.
 * @property removeWindowFromList Invoked with [windowHashCode] when the window is detached.
 */
internal class PendoWindowCallback(
    private val originalCallback: Window.Callback?,
    private val gestureDetector: GestureDetector,
    private val windowHashCode: Int,
    private val removeWindowFromList: (Int) -> Unit
) : Window.Callback {

    /**
     * [TAG] labels the debug log written on entry to every callback, including each touch and key
     * event.
     */
    companion object {
        private const val TAG = "PendoWindowCallback"
    }

    /**
     * With no [originalCallback], every method still logs and then returns false or null or does
     * nothing, so the window acts as if nothing handled the call.
     */
    override fun onSearchRequested(): Boolean {
        PendoLogger.d(TAG, "onSearchRequested ")
        // Return false by default if no original callback
        return originalCallback?.onSearchRequested() ?: false
    }

    /**
     * Null tells the system to present its own action mode, which is also the result when there is
     * no original callback.
     */
    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        PendoLogger.d(TAG, "onWindowStartingActionMode $callback")
        // Return null by default if no original callback
        return originalCallback?.onWindowStartingActionMode(callback)
    }

    override fun onSearchRequested(searchEvent: SearchEvent?): Boolean {
        PendoLogger.d(TAG, "onSearchRequested $searchEvent")
        // Return false by default if no original callback
        return originalCallback?.onSearchRequested(searchEvent) ?: false
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        PendoLogger.d(TAG, "onWindowStartingActionMode $callback $type")
        // Return null by default if no original callback
        return originalCallback?.onWindowStartingActionMode(callback, type)
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
        PendoLogger.d(TAG, "dispatchGenericMotionEvent $event")
        // Return false by default if no original callback
        return originalCallback?.dispatchGenericMotionEvent(event) ?: false
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        PendoLogger.d(TAG, "dispatchKeyEvent $event")
        // Return false by default if no original callback
        return originalCallback?.dispatchKeyEvent(event) ?: false
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
        PendoLogger.d(TAG, "dispatchKeyShortcutEvent $event")
        // Return false by default if no original callback
        return originalCallback?.dispatchKeyShortcutEvent(event) ?: false
    }

    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean {
        PendoLogger.d(TAG, "dispatchPopulateAccessibilityEvent $event")
        // Return false by default if no original callback
        return originalCallback?.dispatchPopulateAccessibilityEvent(event) ?: false
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        PendoLogger.d(TAG, "dispatchTouchEvent $event, originalCallback ${originalCallback}")
        // Dispatch touch event to the original callback if it exists
        val handled = originalCallback?.dispatchTouchEvent(event) ?: false
        // The detector sees the event only after the original callback, and its result is ignored.
        // Gesture tracking therefore never changes the returned value, and it also runs for events
        // the original callback consumed.
        gestureDetector.onTouchEvent(event!!)
        return handled
    }

    /**
     * Delegates the trackball event to the original callback.
     *
     * @param event The trackball motion event.
     * @return True if the event was consumed.
     */
    override fun dispatchTrackballEvent(event: MotionEvent?): Boolean {
        PendoLogger.d(TAG, "dispatchTrackballEvent $event")
        // Return false by default if no original callback
        return originalCallback?.dispatchTrackballEvent(event) ?: false
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        PendoLogger.d(TAG, "onActionModeFinished $mode")
        // Delegate to the original callback if it exists
        originalCallback?.onActionModeFinished(mode)
    }

    override fun onActionModeStarted(mode: ActionMode?) {
        PendoLogger.d(TAG, "onActionModeStarted $mode")
        // Delegate to the original callback if it exists
        originalCallback?.onActionModeStarted(mode)
    }

    override fun onAttachedToWindow() {
        PendoLogger.d(TAG, "onAttachedToWindow ")
        // Delegate to the original callback if it exists
        originalCallback?.onAttachedToWindow()
    }

    override fun onContentChanged() {
        PendoLogger.d(TAG, "onContentChanged")
        // Delegate to the original callback if it exists
        originalCallback?.onContentChanged()
    }

    /**
     * Returning false stops the panel from being shown, so with no original callback the panel
     * never appears.
     */
    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
        PendoLogger.d(TAG, "onCreatePanelMenu $featureId $menu")
        // Return false by default if no original callback
        return originalCallback?.onCreatePanelMenu(featureId, menu) ?: false
    }

    /**
     * Null keeps the default panel view.
     */
    override fun onCreatePanelView(featureId: Int): View? {
        PendoLogger.d(TAG, "onCreatePanelView $featureId")
        // Return null by default if no original callback
        return originalCallback?.onCreatePanelView(featureId)
    }

    override fun onDetachedFromWindow() {
        // The window is removed from the tracked list before delegating, so removal still happens
        // if the original callback throws.
        PendoLogger.d(TAG, "onDetachedFromWindow ")
        // Remove this window from the tracked windows
        removeWindowFromList(windowHashCode)
        // Delegate to the original callback if it exists
        originalCallback?.onDetachedFromWindow()
    }

    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
        PendoLogger.d(TAG, "onMenuItemSelected $featureId $item")
        // Return false by default if no original callback
        return originalCallback?.onMenuItemSelected(featureId, item) ?: false
    }

    /**
     * False stops the menu from opening when there is no original callback.
     */
    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        PendoLogger.d(TAG, "onMenuOpened $featureId $menu")
        // Return false by default if no original callback
        return originalCallback?.onMenuOpened(featureId, menu) ?: false
    }

    override fun onPanelClosed(featureId: Int, menu: Menu) {
        PendoLogger.d(TAG, "onPanelClosed $featureId $menu")
        // Delegate to the original callback if it exists
        originalCallback?.onPanelClosed(featureId, menu)
    }

    /**
     * False here also keeps the panel hidden.
     */
    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        PendoLogger.d(TAG, "onPreparePanel $featureId $view $menu")
        // Return false by default if no original callback
        return originalCallback?.onPreparePanel(featureId, view, menu) ?: false
    }

    override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) {
        PendoLogger.d(TAG, "onWindowAttributesChanged $attrs")
        // Delegate to the original callback if it exists
        originalCallback?.onWindowAttributesChanged(attrs)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        PendoLogger.d(TAG, "onWindowFocusChanged $hasFocus, originalCallback ${originalCallback}")
        // Delegate to the original callback if it exists
        originalCallback?.onWindowFocusChanged(hasFocus)
    }
}
