// Stand-in for the card reader terminal SDK (a vendor library with its readers and payment server,
// not part of this project): simulated readers and payments, in memory.
package com.stripe.stripeterminal.model.external;

public class ReaderSoftwareUpdate {
  public enum UpdateTimeEstimate {
    LESS_THAN_ONE_MINUTE("Less than 1 minute");

    private final String description;

    UpdateTimeEstimate(String description) {
      this.description = description;
    }

    public String getDescription() {
      return description;
    }
  }

  private final String version;
  private final UpdateTimeEstimate timeEstimate;

  public ReaderSoftwareUpdate(String version, UpdateTimeEstimate timeEstimate) {
    this.version = version;
    this.timeEstimate = timeEstimate;
  }

  public String getVersion() {
    return version;
  }

  public UpdateTimeEstimate getTimeEstimate() {
    return timeEstimate;
  }
}
