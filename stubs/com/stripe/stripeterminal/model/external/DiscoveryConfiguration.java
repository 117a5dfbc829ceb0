// Stand-in for the card reader terminal SDK (a vendor library with its readers and payment server,
// not part of this project): simulated readers and payments, in memory.
package com.stripe.stripeterminal.model.external;

/**
 * timeout in seconds, 0 for none; simulated discovery finds simulated readers.
 */
public class DiscoveryConfiguration {
  private final int timeout;
  private final DeviceType deviceType;
  private final boolean isSimulated;

  public DiscoveryConfiguration(int timeout, DeviceType deviceType, boolean isSimulated) {
    this.timeout = timeout;
    this.deviceType = deviceType;
    this.isSimulated = isSimulated;
  }

  public int getTimeout() {
    return timeout;
  }

  public DeviceType getDeviceType() {
    return deviceType;
  }

  public boolean isSimulated() {
    return isSimulated;
  }
}
