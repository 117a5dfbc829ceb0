/*
 * Builds a new bridge map on each call with three string fields from the reader: serial number,
 * device type as its enum constant name, and software version. getDeviceType must not return null,
 * since name() is called on it.
 */
package com.jalvinia.JalviNiaSaaS.StripeTerminal.model;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.stripe.stripeterminal.model.external.Reader;

public final class ReaderObject {
  private ReaderObject() {
  }

  public static WritableMap getJSObject(Reader reader) {
    WritableMap map = Arguments.createMap();
    map.putString("serialNumber", reader.getSerialNumber());
    map.putString("deviceType", reader.getDeviceType().name());
    map.putString("softwareVersion", reader.getSoftwareVersion());
    return map;
  }
}
