/*
 * Creates empty React Native bridge maps and arrays, exposed only through their writable interface
 * types.
 */
package com.zaldator

import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap

object NativeTypeFactory {
  /**
   * The suppression silences the warning that inlining a plain constructor call gives no benefit.
   */
  @Suppress("NOTHING_TO_INLINE")
  inline fun writableNativeMap(): WritableMap = WritableNativeMap()

  @Suppress("NOTHING_TO_INLINE")
  inline fun writableNativeArray(): WritableArray = WritableNativeArray()
}
