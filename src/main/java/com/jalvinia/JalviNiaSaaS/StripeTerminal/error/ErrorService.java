package com.jalvinia.JalviNiaSaaS.StripeTerminal.error;

import com.facebook.react.bridge.Promise;
import com.stripe.stripeterminal.model.external.TerminalException;

public final class ErrorService {
  private ErrorService() {
  }

  /**
   * Rejects with the terminal's error code, or else the exception's class name, as the code.
   */
  public static void doReject(Promise promise, Exception e) {
    String code = e instanceof TerminalException
        ? ((TerminalException) e).getErrorCode().name()
        : e.getClass().getSimpleName();
    promise.reject(code, e.getMessage(), e);
  }
}
