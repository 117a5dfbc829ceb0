/*
 * Fixed-message checked exception; ErrorService rejects it with code NoCollectException.
 */
package com.jalvinia.JalviNiaSaaS.StripeTerminal.error;

public class NoCollectException extends Exception {
  public NoCollectException() {
    super("No payment method collection is in progress");
  }
}
