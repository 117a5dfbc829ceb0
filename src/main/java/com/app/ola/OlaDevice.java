/*
 * Singleton with no state of its own that forwards device setup and version queries to static
 * methods on a.
 */
package com.app.ola;

import ca.dalrerix.agnos.impl.ola.a;
import ca.dalrerix.agnos.sdk.ola.types.OlaError;

import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;

/**
 * Singleton. Only initializeAtStartUp maps its result to OlaError; the other readers return their
 * values directly.
 */
public final class OlaDevice {
  /**
   * getSystemHandle never reaches the native layer and always returns this zero constant.
   */
  private static final long DEFAULT_VALUE = 0L;
  @NotNull
  public static final OlaDevice instance = new OlaDevice();

  private OlaDevice() {
  }

  /**
   * context is typed Object, so any value compiles. It is passed to a.a5 unchanged, together with
   * the serial number.
   */
  public final void asysInit(@NotNull Object context, @NotNull String serialNumber) {
    a.a5(context, serialNumber);
  }

  @NotNull
  public final String getApiVersion() {
    // The bytes from a.a3 are decoded as UTF-8, and a new String is built on each call.
    return new String(a.a3(), Charsets.UTF_8);
  }

  @NotNull
  public final OlaError initializeAtStartUp(@NotNull byte[] glueBuf) {
    return OlaError.Companion.FromInt(a.a4(glueBuf));
  }

  @NotNull
  public final String getImplementationVersion() {
    return a.a2();
  }

  @NotNull
  public final String getAgnosVersions() {
    return a.a1();
  }

  public final long getSystemHandle() {
    return DEFAULT_VALUE;
  }
}
