// Stand-in for the React Native bridge (the host framework, not part of this project).
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
