// Stand-in for the card reader terminal SDK (a vendor library with its readers and payment server,
// not part of this project): simulated readers and payments, in memory.
package com.stripe.stripeterminal.model.external;

public class TerminalException extends Exception {
  public enum TerminalErrorCode {
    CANCELED,
    CANCEL_FAILED,
    CONNECTION_TOKEN_PROVIDER_ERROR,
    INVALID_CLIENT_SECRET,
    INVALID_REQUIRED_PARAMETER,
    NOT_CONNECTED_TO_READER
  }

  private final TerminalErrorCode errorCode;

  public TerminalException(TerminalErrorCode errorCode, String message, Throwable cause) {
    super(message, cause);
    this.errorCode = errorCode;
  }

  public TerminalErrorCode getErrorCode() {
    return errorCode;
  }
}
