// Stand-in for the card reader terminal SDK (a vendor library with its readers and payment server,
// not part of this project): simulated readers and payments, in memory.
package com.stripe.stripeterminal.callable;

/**
 * The application's source of connection tokens, called on the terminal's own thread.
 */
public interface ConnectionTokenProvider {
  void fetchConnectionToken(ConnectionTokenCallback callback);
}
