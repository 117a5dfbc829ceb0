// Stand-in for the React Native bridge (the host framework, not part of this project).
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
  boolean hasKey(String name);

  boolean getBoolean(String name);

  HashMap<String, Object> toHashMap();
}
