package ca.dalrerix.agnos.sdk

import com.app.ola.StateListener

/**
 * Hears the reader device's state changes.
 */
interface DevListener : StateListener
