/*
 * Fixed-message checked exception; ErrorService rejects it with code NoConnectedTerminalException.
 */
package com.jalvinia.JalviNiaSaaS.StripeTerminal.error;

public class NoConnectedTerminalException extends Exception {
  public NoConnectedTerminalException() {
    super("No reader is connected");
  }
}
