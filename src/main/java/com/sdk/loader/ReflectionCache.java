package com.sdk.loader;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks classes up in the encrypted class table. The table is not part of this project, so every
 * lookup fails with TypeNotPresentException.
 */
public final class ReflectionCache {
  public static final Map methodCache = new HashMap();

  private ReflectionCache() {
  }

  public static Object loadClass(int id, char tag, int length) {
    throw new TypeNotPresentException("hidden class " + id, null);
  }
}
