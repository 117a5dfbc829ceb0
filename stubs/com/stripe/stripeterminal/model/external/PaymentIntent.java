// Stand-in for the card reader terminal SDK (a vendor library with its readers and payment server,
// not part of this project): simulated readers and payments, in memory.
package com.stripe.stripeterminal.model.external;

import java.util.ArrayList;
import java.util.List;

public class PaymentIntent {
  private final List<Charge> charges = new ArrayList<>();

  public List<Charge> getCharges() {
    return charges;
  }
}
