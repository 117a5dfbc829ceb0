/*
 * Exposes exactly one native module to the React Native host: a StripeTerminalModule created on
 * each call with the given context.
 */
package com.jalvinia.JalviNiaSaaS.StripeTerminal;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers the card reader module with the React Native host.
 */
public class StripeTerminalPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // An immutable one-element list, so callers cannot add modules to it.
    return Collections.singletonList(new StripeTerminalModule(reactContext));
  }
}
