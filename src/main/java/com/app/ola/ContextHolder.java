/*
 * Keeps an optional Context that the caller sets and clears, and forwards each state change to the
 * StateListener given at construction.
 */
package com.app.ola;

import android.content.Context;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContextHolder {
  @Nullable
  private Context context;
  @NotNull
  private final StateListener callback;

  public final void clearContext() {
    context = null;
  }

  public final void setContext(@NotNull Context context) {
    this.context = context;
  }

  public final void onStateChanged(boolean isActive) {
    // isActive is not passed on, so onChanged runs the same way for true and for false.
    callback.onChanged();
  }

  public ContextHolder(@NotNull StateListener callback) {
    this.callback = callback;
  }
}
