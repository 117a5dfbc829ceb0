// Stand-in for the React Native bridge (the host framework, not part of this project).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * A list-backed array; nested maps and arrays become plain ones in toArrayList.
 */
public class WritableNativeArray implements WritableArray {
  private final List<Object> values = new ArrayList<>();

  @Override
  public void pushMap(ReadableMap map) {
    values.add(map);
  }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> list = new ArrayList<>();
    for (Object value : values) {
      list.add(plain(value));
    }
    return list;
  }

  static Object plain(Object value) {
    if (value instanceof ReadableMap) {
      return ((ReadableMap) value).toHashMap();
    }
    if (value instanceof ReadableArray) {
      return ((ReadableArray) value).toArrayList();
    }
    return value;
  }

  @Override
  public String toString() {
    return toArrayList().toString();
  }
}
