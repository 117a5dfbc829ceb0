package com.sdk.cipher;

/**
 * State of one string decode: the position, the rotation and the last input char.
 */
public final class CipherState {
  public int index;
  public int rotation;
  public char value;
}
