// Stand-in for the card reader terminal SDK (a vendor library with its readers and payment server,
// not part of this project): simulated readers and payments, in memory.
package com.stripe.stripeterminal.model.external;

public class Reader {
  private final String serialNumber;
  private final DeviceType deviceType;
  private String softwareVersion;

  public Reader(String serialNumber, DeviceType deviceType, String softwareVersion) {
    this.serialNumber = serialNumber;
    this.deviceType = deviceType;
    this.softwareVersion = softwareVersion;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public DeviceType getDeviceType() {
    return deviceType;
  }

  public String getSoftwareVersion() {
    return softwareVersion;
  }

  public void setSoftwareVersion(String softwareVersion) {
    this.softwareVersion = softwareVersion;
  }
}
