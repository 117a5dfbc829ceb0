/*
 * Singleton that forwards card-verification and tag get/set calls to static methods on d and
 * converts each integer status with OlaError.Companion.FromInt. Output arguments are
 * Holders.SingleObjectHolder objects.
 */
package com.app.ola;

import ca.dalrerix.agnos.impl.ola.d;
import ca.dalrerix.agnos.sdk.ola.types.OlaCvmEmv;
import ca.dalrerix.agnos.sdk.ola.types.OlaError;
import ca.dalrerix.agnos.sdk.ola.utils.Holders;

import org.jetbrains.annotations.NotNull;

public final class OlaData {
  @NotNull
  public static final OlaData instance = new OlaData();

  private OlaData() {
  }

  @NotNull
  public final OlaError getCVMResults(@NotNull Holders.SingleObjectHolder<OlaCvmEmv> outCvmBlob) {
    // A temporary Integer holder goes to d.a3. outCvmBlob is set only when the status is OLA_OK,
    // so for any other status the caller's holder keeps its earlier content.
    Holders.SingleObjectHolder<Integer> cvmBlobInt = new Holders.SingleObjectHolder<>(null);

    OlaError result = OlaError.Companion.FromInt(d.a3(cvmBlobInt));
    if (OlaError.OLA_OK==result) {
      outCvmBlob.set(OlaCvmEmv.Companion.FromInt(cvmBlobInt.get()));
    }
    return result;
  }

  @NotNull
  public final OlaError getTag(int tag, @NotNull Holders.SingleObjectHolder<byte[]> outBuffer) {
    return OlaError.Companion.FromInt(d.a2(tag, outBuffer));
  }

  @NotNull
  public final OlaError setTag(int tag, @NotNull byte[] inBuffer) {
    return OlaError.Companion.FromInt(d.a1(tag, inBuffer));
  }
}
