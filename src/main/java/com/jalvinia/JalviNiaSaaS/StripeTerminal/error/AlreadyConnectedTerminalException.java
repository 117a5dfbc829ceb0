/*
 * Fixed-message checked exception; ErrorService rejects it with code
 * AlreadyConnectedTerminalException.
 */
package com.jalvinia.JalviNiaSaaS.StripeTerminal.error;

public class AlreadyConnectedTerminalException extends Exception {
  public AlreadyConnectedTerminalException() {
    super("A reader is already connected");
  }
}
