package sdk.pendo.io.screen

import android.view.View
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Represents a node in the view hierarchy tree.
 *
 * A ViewNode can hold either a View or a Fragment, kept through a weak reference,
 * together with a list of child nodes.
 */
internal class ViewNode {

    /**
     * Typed as Any so one field can hold either a View or a Fragment. The weak reference lets
     * either be garbage collected while the tree is still alive.
     */
    private val viewRef: WeakReference<Any?>
    /**
     * [children] returns this list itself rather than a copy, so callers can change it.
     */
    private val childList = ArrayList<ViewNode>()

    /**
     * Creates an empty ViewNode.
     */
    constructor() {
        // In an empty node, both [view] and [getFragment] return null.
        viewRef = WeakReference<Any?>(null)
    }

    /**
     * Adds a child node to this node.
     * @param child The child node to add.
     */
    fun addChild(child: ViewNode) {
        childList.add(child)
    }

    /**
     * Creates a new ViewNode containing the specified View.
     * @param view The View to be held in this node.
     */
    constructor(view: View?) {
        viewRef = WeakReference(view)
    }

    /**
     * The child nodes of this node.
     */
    val children: ArrayList<ViewNode>
        get() = childList

    /**
     * Creates a new ViewNode containing the specified Fragment.
     * @param fragment The Fragment to be held in this node.
     */
    constructor(fragment: Fragment?) {
        viewRef = WeakReference<Any?>(fragment)
    }

    /**
     * Returns the fragment held in this node, or null if no fragment is held.
     * @return The Fragment instance, or null.
     */
    fun getFragment(): Fragment? {
        val obj = viewRef.get()
        // A node built from a View never yields a fragment here, and a cleared reference yields
        // null.
        if (obj is Fragment) {
            return obj
        }
        return null
    }

    /**
     * Returns the view held in this node, or null if no view is held or the WeakReference has been cleared.
     * @return The View instance, or null.
     */
    val view: View?
        get() {
            val obj = viewRef.get()
            if (obj is View) {
                return obj
            }
            return null
        }
}
