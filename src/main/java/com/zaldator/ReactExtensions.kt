/*
 * Emits named device events from a React application context to JavaScript, with an optional
 * payload built by nativeMapOf from a caller-supplied function.
 */
package com.zaldator

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

object ReactExtensions {
  fun ReactApplicationContext.sendEvent(
    eventName: String,
    map: ((WritableMap) -> Unit)?,
  ) {
    // When map is null, the event is emitted with a null payload.
    this
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(eventName, map?.let { nativeMapOf(it) })
  }
}
