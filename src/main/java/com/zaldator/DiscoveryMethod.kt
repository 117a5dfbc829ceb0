/*
 * Lists five discovery methods as plain constants without fields or behavior.
 */
package com.zaldator

enum class DiscoveryMethod {
  BLUETOOTH_SCAN,
  INTERNET,
  TAP_TO_PAY,
  HANDOFF,
  USB,
}
