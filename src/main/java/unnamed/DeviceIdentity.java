/*
 * Single shared holder of the device id, loaded from the preference store under phone.id; if
 * loading throws IOException it stays "0".
 */
package unnamed;

import java.io.IOException;

public class DeviceIdentity {
  public String deviceId = "0";
  public static final DeviceIdentity instance = new DeviceIdentity();

  private DeviceIdentity() {
    PreferenceStore store = new PreferenceStore();

    try {
      this.deviceId = (String)store.load("phone.id");
    } catch (IOException e) {
      ;
    }

  }

  /**
   * Removes the old entry before saving and ignores errors. deviceId changes only if the save
   * succeeds.
   */
  public void setDeviceId(String deviceId) {
    PreferenceStore store = new PreferenceStore();

    try {
      store.remove("phone.id");
    } catch (IOException e) {
      ;
    }

    try {
      store.save(deviceId, "phone.id");
      this.deviceId = deviceId;
    } catch (IOException e) {
      ;
    }

  }
}
