/*
 * Public-field holder for a Baidu push notification message, with a nested custom payload that
 * carries an id list and a type.
 */
package jp.co.prinera.fooop.connect.base.model;

import java.util.List;

public class BaiduPushNotifMsgVo {

  public String title;

  public String description;

  public int notification_builder_id;

  public String ids;

  public int open_type;

  public Custom_content custom_content;

  public static class Custom_content {
    public List<String> ids;
    public String type;
  }

}
