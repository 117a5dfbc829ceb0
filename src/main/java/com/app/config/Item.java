/*
 * Holds an integer code and a string name, set directly, through setters, or read from an enum
 * constant by invoking two methods found through reflection. Each method is looked up on a class
 * returned by Loader.load and stored in the shared Loader.methodCache map under its own integer
 * key, so later constructions reuse it. Any failure is rethrown unchecked, and its cause is thrown
 * in its place when it has one.
 */
package com.app.config;

import android.graphics.drawable.Drawable;
import android.text.AndroidCharacter;
import android.view.View;
import android.view.ViewConfiguration;

import com.app.runtime.Loader;

import java.lang.reflect.Method;
import java.util.Map;

public class Item {
  private int code;
  private String name;

  public Item() {
  }

  public Item(Enum type) {
    try {
      // code and name are read from the enum through cached reflective lookups
      Map methodCache = Loader.methodCache;
      Object cached;
      // The assignment inside the test both reads the cache and keeps the hit. On a miss, the
      // method is resolved and stored so that later calls skip the lookup.
      if ((cached = methodCache.get(-1981135186)) == null) {
        Class<?> klass = (Class<?>) Loader.load(0 + View.getDefaultSize(0, 0), (char) (ViewConfiguration.getPressedStateDuration() >> 16), AndroidCharacter.getMirror('0') - 27);
        Method method = klass.getMethod("Connect");
        cached = method;
        methodCache.put(-1981135186, method);
      }

      // The returned Object is cast to Integer and unboxed. A null return throws
      // NullPointerException, and the catch below rethrows it.
      this.code = ((Integer) ((Method) cached).invoke(type)).intValue();
      if ((cached = methodCache.get(-601275048)) == null) {
        Class<?> klass = (Class<?>) Loader.load(0 + Drawable.resolveOpacity(0, 0), (char) View.combineMeasuredStates(0, 0), 21 + (ViewConfiguration.getFadingEdgeLength() >> 16));
        Method method = klass.getMethod("Dashboard");
        cached = method;
        methodCache.put(-601275048, method);
      }

      this.name = (String) ((Method) cached).invoke(type);
    } catch (Throwable throwable) {
      // rethrow the exception raised inside the invoked method, if any
      Throwable cause = throwable.getCause();
      // Any throwable with a cause is replaced by that cause, not only the wrapper from
      // Method.invoke. A throwable without a cause is thrown unchanged.
      if (cause != null) {
        throw rethrow(cause);
      }
      throw rethrow(throwable);
    }
  }

  public Item(int code, String name) {
    this.code = code;
    this.name = name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public int getCode() {
    return this.code;
  }

  /**
   * The cast to T is erased at runtime, so checked exceptions leave without a throws clause. The
   * method always throws, and its RuntimeException return type only lets callers write throw
   * rethrow(...).
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
