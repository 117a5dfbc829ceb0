/*
 * Sends one event to JavaScript through the device event emitter module of the given context. The
 * Event constant's exact name is the event name, and params is the payload.
 */
package com.jalvinia.JalviNiaSaaS.StripeTerminal.event;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.jalvinia.JalviNiaSaaS.StripeTerminal.model.Event;

public final class EventService {
  private EventService() {
  }

  public static void sendEvent(ReactApplicationContext context, Event event, WritableMap params) {
    context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(event.name(), params);
  }
}
