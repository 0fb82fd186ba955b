/*
 * Database model for a bookmarked content item in "bookmarks": content type, content id and
 * registration date, added on top of the columns handled by FocoDatabaseModel.
 */
package jp.co.prinera.fooop.connect.base.model;

import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

import java.util.Date;

import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;

public class Bookmark extends FocoDatabaseModel {

  private static final long serialVersionUID = 1967677123241079528L;

  private StaticTables.ContentType contentType;
  private String contentId;
  private Date registrationDate;

  public StaticTables.ContentType getContentType() {
    return contentType;
  }

  public void setContentType(StaticTables.ContentType contentType) {
    this.contentType = contentType;
  }

  public String getContentId() {
    return contentId;
  }

  public void setContentId(String contentId) {
    this.contentId = contentId;
  }

  public Date getRegistrationDate() {
    return registrationDate;
  }

  public void setRegistrationDate(Date registrationDate) {
    this.registrationDate = registrationDate;
  }

  @Override
  public String getTableName() {
    return "bookmarks";
  }

  @Override
  public void initWithRecord(Row rec) {
    // The superclass fills its own columns first. The content type column holds an EnumUtils id,
    // which is turned back into a ContentType here.
    super.initWithRecord(rec);
    contentId = rec.getString("content_id");
    contentType = EnumUtils.findValueById(StaticTables.ContentType.class,
        rec.getString("content_type"));
    registrationDate = rec.getDate("registration_date");
  }

  @Override
  public Values getValues() {
    // Starts from the superclass's Values so its columns are saved together with the three
    // bookmark columns. These use the same names that initWithRecord reads.
    Values values = super.getValues();
    values.put("content_id", contentId);
    values.put("content_type", EnumUtils.getId(contentType));
    values.put("registration_date", registrationDate);
    return values;
  }

}
