/*
 * Lets subclasses supply a key by implementing only provideKey. loadKey and getKey both call it
 * and return its key unchanged, updating two static counters on the way.
 */
package com.sdk.crypto;

import java.security.Key;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractKeyProvider extends KeyProvider {
    private static int counter;
    private static int step = 1;

    @Override
    @NotNull
    protected Key loadKey() {
        int i = counter;
        int masked = i & 0x37;
        step = (masked - ~-(-(i ^ 0x37 | masked)) - 1) % 128;
        Key key = provideKey();
        int current = step;
        int low = current & 9;
        counter = (((current | 9) & ~low) - ~(low << 1) - 1) % 128;
        return key;
    }

    @Override
    @NotNull
    public Key getKey() {
        counter = (step + 53) % 128;
        Key key = provideKey();
        int i = counter + 81;
        step = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return key;
    }

    /**
     * Subclasses must return a non-null key; loadKey and getKey hand it back as is.
     */
    @NotNull
    public abstract Key provideKey();
}
