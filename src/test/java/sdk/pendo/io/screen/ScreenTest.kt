/*
 * Checks PendoWindowCallback and ViewNode under Robolectric. The callback wraps an optional
 * original Window.Callback: it forwards each call and returns the original's answer, or false or
 * null when there is none. It also feeds touch events to a GestureDetector and, when the window
 * detaches, reports its id to a removal lambda. The original is a dynamic proxy that logs each
 * method name into calls, so the order of forwarding can be asserted. ViewNode holds either a view
 * or a fragment, and a fragment with no other reference can be collected.
 */
package sdk.pendo.io.screen

import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.Window
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class ScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Method names in call order, shared by the proxy and the removal lambda.
     */
    private val calls = mutableListOf<String>()
    private val panel = View(app)

    // the window's own callback: consumes every event and gives its panel view
    private val original = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Window.Callback::class.java)) { _, method, _ ->
        if (method.name != "toString") calls.add(method.name)
        when (method.returnType) {
            String::class.java -> "original"
            Boolean::class.javaPrimitiveType -> true
            View::class.java -> panel
            else -> null
        }
    } as Window.Callback
    private var taps = 0
    /**
     * Counts single taps so a test can see that a down/up pair reached the detector.
     */
    private val detector = GestureDetector(app, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            taps++
            return true
        }
    })

    /**
     * A touch at (5, 5) with down time 0 and event time 10.
     */
    private fun touch(action: Int) = MotionEvent.obtain(0, 10, action, 5f, 5f, 0)

    @Test
    fun windowCallbackDelegatesAndFeedsTheDetector() {
        var removed: Int? = null
        // The lambda receives the id given to the constructor, here 42.
        val callback = PendoWindowCallback(original, detector, 42) {
            removed = it
            calls.add("removed")
        }
        assertTrue(callback.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)))
        assertTrue(callback.onSearchRequested())
        assertSame(panel, callback.onCreatePanelView(0))
        callback.onWindowFocusChanged(true)
        // The down/up pair is forwarded to the original and also fed to the detector, which counts
        // it as one tap.
        assertTrue(callback.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN)))
        assertTrue(callback.dispatchTouchEvent(touch(MotionEvent.ACTION_UP)))
        assertEquals(1, taps)
        callback.onDetachedFromWindow()
        assertEquals(42, removed)
        // "removed" comes before "onDetachedFromWindow", so the removal lambda runs before the
        // detach is forwarded.
        assertEquals(listOf("dispatchKeyEvent", "onSearchRequested", "onCreatePanelView", "onWindowFocusChanged",
            "dispatchTouchEvent", "dispatchTouchEvent", "removed", "onDetachedFromWindow"), calls)
    }

    @Test
    fun windowCallbackWithoutOriginalAnswersFalseOrNull() {
        var removed: Int? = null
        // With no original, each forwarded call gets the default false or null answer.
        val callback = PendoWindowCallback(null, detector, 7) { removed = it }
        assertFalse(callback.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)))
        assertFalse(callback.onSearchRequested())
        assertNull(callback.onCreatePanelView(0))
        assertNull(callback.onWindowStartingActionMode(null))
        assertFalse(callback.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN)))
        assertFalse(callback.dispatchTouchEvent(touch(MotionEvent.ACTION_UP)))
        // The detector is still fed without an original, so the pair again counts as one tap.
        assertEquals(1, taps)
        callback.onDetachedFromWindow()
        assertEquals(7, removed)
    }

    @Test
    fun viewNodeHoldsItsKindWeakly() {
        val viewNode = ViewNode(panel)
        val fragment = Fragment()
        val fragmentNode = ViewNode(fragment)
        assertSame(panel, viewNode.view)
        assertNull(viewNode.getFragment())
        assertSame(fragment, fragmentNode.getFragment())
        assertNull(fragmentNode.view)
        // A node built with no argument holds neither a view nor a fragment.
        assertNull(ViewNode().view)
        viewNode.addChild(fragmentNode)
        assertEquals(listOf(fragmentNode), viewNode.children)

        // Nothing else refers to this fragment, so once the collector runs its weak reference
        // should clear.
        val dropped = ViewNode(Fragment())
        // Runs the collector up to 20 times, 10 ms apart, and stops as soon as the fragment is
        // gone.
        for (i in 0 until 20) {
            if (dropped.getFragment() == null) break
            System.gc()
            Thread.sleep(10)
        }
        assertNull(dropped.getFragment())
    }
}
