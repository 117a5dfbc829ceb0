// Stand-in for the React Native bridge (the host framework, not part of this project).
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String code, String message, Throwable throwable);
}
