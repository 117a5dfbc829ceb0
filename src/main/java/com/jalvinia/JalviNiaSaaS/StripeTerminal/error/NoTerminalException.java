/*
 * Fixed-message checked exception; ErrorService rejects it with code NoTerminalException.
 */
package com.jalvinia.JalviNiaSaaS.StripeTerminal.error;

public class NoTerminalException extends Exception {
  public NoTerminalException() {
    super("No discovered reader has this serial number");
  }
}
