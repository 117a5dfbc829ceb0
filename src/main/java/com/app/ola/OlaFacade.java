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

/**
 * Stateless singleton. Every integer status from c is turned into an OlaError through
 * OlaError.Companion.FromInt, so callers compare against OlaError values rather than raw ints.
 */
public final class OlaFacade {
  @NotNull
  public static final OlaFacade instance = new OlaFacade();

  /**
   * Private so that instance is the only object of this class.
   */
  private OlaFacade() {
  }

  @NotNull
  public final OlaError errorFromIndicator(@NotNull Holders.SingleObjectHolder<OlaErrorIndicator> outErrorIndicator) {
    return OlaError.Companion.FromInt(c.a15(outErrorIndicator));
  }

  @NotNull
  public final OlaError showUi(@NotNull Holders.SingleObjectHolder<OlaUiRequest> uiRequest) {
    return OlaError.Companion.FromInt(c.a14(uiRequest));
  }

  @NotNull
  public final OlaError showUiForResult(@NotNull Holders.SingleObjectHolder<OlaUiRequest> uiRequest) {
    return OlaError.Companion.FromInt(c.a13(uiRequest));
  }

  @NotNull
  public final OlaError readOutcome(@NotNull Holders.SingleObjectHolder<OlaOutcomeParameter> outcomeParameter) {
    return OlaError.Companion.FromInt(c.a12(outcomeParameter));
  }

  /**
   * clear, close and shutdown return nothing, so no status reaches the caller from these three.
   */
  public final void clear() {
    c.a11();
  }

  @NotNull
  public final OlaError getStatus() {
    return OlaError.Companion.FromInt(c.a10());
  }

  @NotNull
  public final OlaError checkStatus() {
    return OlaError.Companion.FromInt(c.a9());
  }

  @NotNull
  public final OlaError readText(@NotNull Holders.SingleObjectHolder<char[]> resultText) {
    return OlaError.Companion.FromInt(c.a8(resultText));
  }

  @NotNull
  public final OlaError readByte(int identifier, @NotNull Holders.SingleObjectHolder<Byte> value) {
    return OlaError.Companion.FromInt(c.a7(identifier, value));
  }

  @NotNull
  public final OlaError readBytes(int identifier, int length, @NotNull Holders.SingleObjectHolder<byte[]> out) {
    return OlaError.Companion.FromInt(c.a6(identifier, length, out));
  }

  @NotNull
  public final OlaError readInt(@NotNull Holders.SingleObjectHolder<Integer> value) {
    return OlaError.Companion.FromInt(c.a5(value));
  }

  public final void close() {
    c.a4();
  }

  @NotNull
  public final OlaError transact(@NotNull byte[] tlvBlob, @Nullable BCD amount, @Nullable BCD amountOther, @Nullable BCD currencyCode, boolean outcomeConsumption, boolean startImmediately, int transactionType) {
    return OlaError.Companion.FromInt(c.a3(tlvBlob, amount, amountOther, currencyCode, outcomeConsumption, startImmediately, transactionType));
  }

  @NotNull
  public final OlaError perform(@NotNull AID aid, boolean overrideFlow, byte overrideEntryMode, @NotNull byte[] transactionSettings) {
    return OlaError.Companion.FromInt(c.a2(aid, overrideFlow, overrideEntryMode, transactionSettings));
  }

  public final void shutdown() {
    c.a1();
  }
}
