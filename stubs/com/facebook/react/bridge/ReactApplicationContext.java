// Stand-in for the React Native bridge (the host framework, not part of this project).
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * The JavaScript side is not here: its event emitter logs each event (tag ReactNativeJS).
 */
public class ReactApplicationContext extends ContextWrapper {
  private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
      (eventName, data) -> Log.i("ReactNativeJS", eventName + " " + data);

  public ReactApplicationContext(Context base) {
    super(base);
  }

  public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
    return moduleInterface.cast(emitter);
  }
}
