/*
 * Subclasses supply the key: loadKey internally, getKey for callers.
 */
package com.sdk.crypto;

import java.security.Key;

public abstract class KeyProvider {
    protected abstract Key loadKey();

    public abstract Key getKey();
}
