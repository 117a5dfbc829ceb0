package com.runtime.reflect;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks classes up in the encrypted class table. The table is not part of this project, so every
 * lookup fails with TypeNotPresentException.
 */
public final class ClassResolver {
  public static final Map<Object, Object> methodCache = new HashMap<>();

  private ClassResolver() {
  }

  public static Object resolve(int id, char tag, int length) {
    throw new TypeNotPresentException("hidden class " + id, null);
  }
}
