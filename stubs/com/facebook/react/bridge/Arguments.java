// Stand-in for the React Native bridge (the host framework, not part of this project).
package com.facebook.react.bridge;

public final class Arguments {
  private Arguments() {
  }

  public static WritableMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableArray createArray() {
    return new WritableNativeArray();
  }
}
