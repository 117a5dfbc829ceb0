// Stand-in for the card reader terminal SDK (a vendor library with its readers and payment server,
// not part of this project): simulated readers and payments, in memory.
package com.stripe.stripeterminal.callable;

import com.stripe.stripeterminal.model.external.*;

public interface PaymentIntentCallback {
  void onSuccess(PaymentIntent paymentIntent);

  void onFailure(TerminalException e);
}
