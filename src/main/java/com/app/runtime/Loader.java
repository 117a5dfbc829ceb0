package com.app.runtime;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks classes up in the encrypted class table. The table is not part of this project, so every
 * lookup fails with TypeNotPresentException.
 */
public final class Loader {
  public static final Map methodCache = new HashMap();

  private Loader() {
  }

  public static Object load(int id, char tag, int length) {
    throw new TypeNotPresentException("hidden class " + id, null);
  }
}
