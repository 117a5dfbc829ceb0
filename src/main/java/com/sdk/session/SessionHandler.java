package com.sdk.session;

import com.sdk.config.SessionConfig;
import com.sdk.model.SessionRequest;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SessionHandler {
    @Nullable
    default Object connect(@NotNull SessionRequest request, @NotNull SessionConfig config, @NotNull Continuation<? super Object> continuation) {
        return defaultConnect(this, request, config, continuation);
    }

    // Default body of connect, kept as a static helper the way Kotlin emits interface defaults
    static Object defaultConnect(SessionHandler handler, SessionRequest request, SessionConfig config, Continuation<? super Object> continuation) {
        return null;
    }

    default void dispatch() {}
}
