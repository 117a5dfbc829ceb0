package com.app.ola;

import ca.dalrerix.agnos.impl.ola.a;
import ca.dalrerix.agnos.sdk.ola.types.OlaError;

import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;

/**
 * Singleton. Only sendData maps its result to OlaError; the other readers return their values
 * directly.
 */
public final class OlaDevice {
  private static final long DEFAULT_VALUE = 0L;
  @NotNull
  public static final OlaDevice instance = new OlaDevice();

  private OlaDevice() {
  }

  public final void record(@NotNull Object instance, @NotNull String serialNumber) {
    a.a5(instance, serialNumber);
  }

  @NotNull
  public final String readSerial() {
    // The bytes are decoded as UTF-8; invalid sequences become replacement characters rather than
    // throwing.
    byte[] serialBuffer = a.a3();
    return new String(serialBuffer, Charsets.UTF_8);
  }

  @NotNull
  public final OlaError sendData(@NotNull byte[] glueBuf) {
    return OlaError.Companion.FromInt(a.a4(glueBuf));
  }

  @NotNull
  public final String readModel() {
    return a.a2();
  }

  @NotNull
  public final String readName() {
    return a.a1();
  }

  /**
   * Always 0.
   */
  public final long getDefaultValue() {
    return DEFAULT_VALUE;
  }
}
