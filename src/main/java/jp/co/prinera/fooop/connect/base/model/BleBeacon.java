/*
 * Database model for one BLE beacon row in "ble_beacons", holding device id, UUID, major, minor
 * and a service type. initWithRecord reads a Row into the fields and getValues writes them back
 * under the same column names, so the two must change together. The service type is stored in the
 * "type" column as its EnumUtils id and is turned back into the enum on load.
 */
package jp.co.prinera.fooop.connect.base.model;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;

public class BleBeacon extends DatabaseModel {

  private static final long serialVersionUID = -7296385376514297272L;

  private String deviceId;
  private String uuid;
  private String major;
  private String minor;
  private StaticTables.BleServiceType bleServiceType;

  public static BleBeacon newInstance() {
    return createInstance(BleBeacon.class);
  }

  public String getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getMajor() {
    return major;
  }

  public void setMajor(String major) {
    this.major = major;
  }

  public String getMinor() {
    return minor;
  }

  public void setMinor(String minor) {
    this.minor = minor;
  }

  public StaticTables.BleServiceType getBleServiceType() {
    return bleServiceType;
  }

  public void setBleServiceType(StaticTables.BleServiceType bleServiceType) {
    this.bleServiceType = bleServiceType;
  }

  /**
   * Major is kept as text, so this returns 0 when it is null or not a whole number; for example,
   * "12a" gives 0. A result of 0 therefore cannot be told apart from a real major of 0.
   */
  public int getMajorIntValue() {
    int ret = 0;
    try {
      ret = Integer.valueOf(major);
    } catch (NumberFormatException e) {
    }
    return ret;
  }

  /**
   * Applies the same parsing rule as getMajorIntValue to minor.
   */
  public int getMinorIntValue() {
    int ret = 0;
    try {
      ret = Integer.valueOf(minor);
    } catch (NumberFormatException e) {
    }
    return ret;
  }

  @Override
  public String getTableName() {
    return "ble_beacons";
  }

  @Override
  public void initWithRecord(Row rec) {
    deviceId = rec.getString("device_id");
    uuid = rec.getString("uuid");
    major = rec.getString("major");
    minor = rec.getString("minor");
    bleServiceType = EnumUtils.findValueById(StaticTables.BleServiceType.class,
        rec.getString("type"));
  }

  @Override
  public Values getValues() {
    Values values = new Values();
    values.put("device_id", deviceId);
    values.put("uuid", uuid);
    values.put("major", major);
    values.put("minor", minor);
    values.put("type", EnumUtils.getId(bleServiceType));
    return values;
  }

}
