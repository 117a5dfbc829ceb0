// Stand-in for the card reader terminal SDK (a vendor library with its readers and payment server,
// not part of this project): simulated readers and payments, in memory.
package com.stripe.stripeterminal.callable;

import com.stripe.stripeterminal.model.external.ConnectionStatus;
import com.stripe.stripeterminal.model.external.PaymentStatus;
import com.stripe.stripeterminal.model.external.Reader;
import com.stripe.stripeterminal.model.external.ReaderEvent;

public interface TerminalListener {
  void onReportReaderEvent(ReaderEvent event);

  void onReportLowBatteryWarning();

  void onUnexpectedReaderDisconnect(Reader reader);

  void onConnectionStatusChange(ConnectionStatus status);

  void onPaymentStatusChange(PaymentStatus status);
}
