/*
 * Fixed-message checked exception; ErrorService rejects it with code InitTerminalException.
 */
package com.jalvinia.JalviNiaSaaS.StripeTerminal.error;

public class InitTerminalException extends Exception {
  public InitTerminalException() {
    super("The terminal is not initialized");
  }
}
