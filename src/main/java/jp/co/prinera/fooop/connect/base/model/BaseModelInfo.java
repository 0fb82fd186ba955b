/*
 * Pairs a JSON URL with an update date. The JSONHint annotations let jsonic fill the setters from
 * the keys "jsonFileUrl" and "uDate" rather than from the property names.
 */
package jp.co.prinera.fooop.connect.base.model;

import java.util.Date;

import net.arnx.jsonic.JSONHint;

public class BaseModelInfo {
  private String jsonUrl;
  private Date updateDate;

  public BaseModelInfo() {}

  public BaseModelInfo(String jsonUrl, Date updateDate) {
    this.jsonUrl = jsonUrl;
    this.updateDate = updateDate;
  }

  public String getJsonUrl() {
    return jsonUrl;
  }

  @JSONHint(name="jsonFileUrl")
  public void setJsonUrl(String jsonUrl) {
    this.jsonUrl = jsonUrl;
  }

  public Date getUpdateDate() {
    return updateDate;
  }

  @JSONHint(name="uDate")
  public void setUpdateDate(Date updateDate) {
    this.updateDate = updateDate;
  }

}
