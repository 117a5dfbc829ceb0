/*
 * Builds a new map on each call with one entry per Event. Key and value are both the constant's
 * name, for example onDidReadersDiscovered mapped to itself.
 */
package com.jalvinia.JalviNiaSaaS.StripeTerminal.utils;

import com.jalvinia.JalviNiaSaaS.StripeTerminal.model.Event;

import java.util.HashMap;
import java.util.Map;

public final class Constants {
  private Constants() {
  }

  /**
   * The event names, so that JavaScript subscribes by constant.
   */
  public static Map<String, Object> getConstants() {
    Map<String, Object> constants = new HashMap<>();
    for (Event event : Event.values()) {
      constants.put(event.name(), event.name());
    }
    return constants;
  }
}
