package com.runtime.cipher;

/**
 * State of one stream decode: the position and the last key char.
 */
public final class StreamState {
  public int index;
  public char value;
}
