// Stand-in for the card reader terminal SDK (a vendor library with its readers and payment server,
// not part of this project): simulated readers and payments, in memory.
package com.stripe.stripeterminal.callable;

import com.stripe.stripeterminal.model.external.ReaderDisplayMessage;
import com.stripe.stripeterminal.model.external.ReaderInputOptions;

public interface ReaderDisplayListener {
  void onRequestReaderInput(ReaderInputOptions options);

  void onRequestReaderDisplayMessage(ReaderDisplayMessage message);
}
