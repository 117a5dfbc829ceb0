/*
 * Fixed-message checked exception; ErrorService rejects it with code AlreadyInitializedException.
 */
package com.jalvinia.JalviNiaSaaS.StripeTerminal.error;

public class AlreadyInitializedException extends Exception {
  public AlreadyInitializedException() {
    super("The terminal is already initialized");
  }
}
