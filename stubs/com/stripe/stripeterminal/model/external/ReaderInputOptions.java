// Stand-in for the card reader terminal SDK (a vendor library with its readers and payment server,
// not part of this project): simulated readers and payments, in memory.
package com.stripe.stripeterminal.model.external;

import java.util.List;

public class ReaderInputOptions {
  private final List<String> options;

  public ReaderInputOptions(List<String> options) {
    this.options = options;
  }

  @Override
  public String toString() {
    return String.join(" / ", options);
  }
}
