package com.zaldator

import com.facebook.react.bridge.WritableMap

/**
 * A native map filled by block.
 */
fun nativeMapOf(block: (WritableMap) -> Unit): WritableMap = NativeTypeFactory.writableNativeMap().apply(block)
