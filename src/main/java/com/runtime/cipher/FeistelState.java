package com.runtime.cipher;

/**
 * State of one Feistel block decode. The key schedule and round function belong to the hidden
 * table, so they do no cipher work here.
 */
public final class FeistelState {
  public int index;
  public int left;
  public int right;

  public static void mixKeys(int[] keys) {
    throw new UnsupportedOperationException("hidden key schedule");
  }

  public static int roundFunction(int half) {
    throw new UnsupportedOperationException("hidden round function");
  }
}
