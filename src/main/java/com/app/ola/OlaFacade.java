/*
 * Singleton with no fields that forwards each call to a static method on c and passes its
 * arguments unchanged. Methods that return a status convert it with OlaError.Companion.FromInt.
 * Results other than the status travel in Holders.SingleObjectHolder arguments whose type differs
 * per call, such as OlaErrorIndicator, OlaUiRequest, OlaOutcomeParameter, char[], Byte, Integer or
 * byte[]. No method here checks argument values or reads the holders itself.
 */
package com.app.ola;

import ca.dalrerix.agnos.impl.ola.c;
import ca.dalrerix.agnos.sdk.ola.types.AID;
import ca.dalrerix.agnos.sdk.ola.types.BCD;
import ca.dalrerix.agnos.sdk.ola.types.OlaError;
import ca.dalrerix.agnos.sdk.ola.types.OlaErrorIndicator;
import ca.dalrerix.agnos.sdk.ola.types.OlaOutcomeParameter;
import ca.dalrerix.agnos.sdk.ola.types.OlaUiRequest;
import ca.dalrerix.agnos.sdk.ola.utils.Holders;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OlaFacade {
  @NotNull
  public static final OlaFacade instance = new OlaFacade();

  private OlaFacade() {
  }

  @NotNull
  public final OlaError getErrorIndicator(@NotNull Holders.SingleObjectHolder<OlaErrorIndicator> outErrorIndicator) {
    return OlaError.Companion.FromInt(c.a15(outErrorIndicator));
  }

  @NotNull
  public final OlaError getUIRequestRestart(@NotNull Holders.SingleObjectHolder<OlaUiRequest> uiRequest) {
    return OlaError.Companion.FromInt(c.a14(uiRequest));
  }

  @NotNull
  public final OlaError getUIRequestUponOutcome(@NotNull Holders.SingleObjectHolder<OlaUiRequest> uiRequest) {
    return OlaError.Companion.FromInt(c.a13(uiRequest));
  }

  @NotNull
  public final OlaError getOutcome(@NotNull Holders.SingleObjectHolder<OlaOutcomeParameter> outcomeParameter) {
    return OlaError.Companion.FromInt(c.a12(outcomeParameter));
  }

  /**
   * clean, commitSupportedAIDs and flushAIDSupported return nothing, so no status reaches the
   * caller from these three.
   */
  public final void clean() {
    c.a11();
  }

  /**
   * doTransaction and preprocess take no arguments, so the converted status is their whole result.
   */
  @NotNull
  public final OlaError doTransaction() {
    return OlaError.Companion.FromInt(c.a10());
  }

  @NotNull
  public final OlaError preprocess() {
    return OlaError.Companion.FromInt(c.a9());
  }

  @NotNull
  public final OlaError getCardPreferredLanguage(@NotNull Holders.SingleObjectHolder<char[]> preferredLanguage) {
    // The holder is typed char[], not String, so callers get raw characters.
    return OlaError.Companion.FromInt(c.a8(preferredLanguage));
  }

  @NotNull
  public final OlaError finalSelectCandidate(int candidateIndex, @NotNull Holders.SingleObjectHolder<Byte> selIndex) {
    // candidateIndex is an int while selIndex holds a Byte. Both reach c.a7 without any range
    // check here.
    return OlaError.Companion.FromInt(c.a7(candidateIndex, selIndex));
  }

  @NotNull
  public final OlaError getTagFromCandidate(int candidateIndex, int tag, @NotNull Holders.SingleObjectHolder<byte[]> data) {
    // Any int candidateIndex and tag reach c.a6 as given. The returned status is the only error
    // signal.
    return OlaError.Companion.FromInt(c.a6(candidateIndex, tag, data));
  }

  @NotNull
  public final OlaError buildCandidateList(@NotNull Holders.SingleObjectHolder<Integer> nbCandidate) {
    // The holder goes to c.a5 as passed. This method neither reads nor resets it.
    return OlaError.Companion.FromInt(c.a5(nbCandidate));
  }

  public final void commitSupportedAIDs() {
    c.a4();
  }

  @NotNull
  public final OlaError addDRLSupported(@NotNull byte[] drl, @Nullable BCD newMaxTransactionLimitNoCvm, @Nullable BCD newCvmRequiredLimit, @Nullable BCD newFloorLimit, boolean useGrayScaleReader, boolean grayScaleContactlessEXPAllowed, int efDrlOid) {
    // All seven arguments pass through in order. Null BCD limits are forwarded as null and are not
    // replaced by defaults.
    return OlaError.Companion.FromInt(c.a3(drl, newMaxTransactionLimitNoCvm, newCvmRequiredLimit, newFloorLimit, useGrayScaleReader, grayScaleContactlessEXPAllowed, efDrlOid));
  }

  @NotNull
  public final OlaError addAIDSupported(@NotNull AID aidConf, boolean grayScaleAllowed, byte extendedSelectSupport, @NotNull byte[] additionalTerminalCapabilities) {
    // extendedSelectSupport is a raw byte and additionalTerminalCapabilities a byte array. Both
    // are forwarded without any length or value check.
    return OlaError.Companion.FromInt(c.a2(aidConf, grayScaleAllowed, extendedSelectSupport, additionalTerminalCapabilities));
  }

  public final void flushAIDSupported() {
    c.a1();
  }
}
