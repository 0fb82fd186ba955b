/*
 * Model for a community listing that is filled from server JSON and also stored in the
 * "communities" table. jsonic maps JSON keys onto the setters through JSONHint names,
 * initWithRecord loads a database Row into the same fields, and getValues writes them back. A new
 * field therefore needs a setter hint, a read and a write. The nested comparator orders
 * communities by start date. findByCommunityId looks a community up by building its SQL query as
 * text.
 */
package jp.co.prinera.fooop.connect.base.model;

import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

import java.util.Comparator;
import java.util.Date;

import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;

import net.arnx.jsonic.JSONHint;

public class Community extends FocoDatabaseModel {

  private static final long serialVersionUID = 2138296966337191059L;

  /**
   * Identifies the community. It arrives as JSON "contentId" but is stored in the "community_id"
   * column.
   */
  private String contentId;
  private String communityName;
  /**
   * Description text, taken from JSON "communityDesc" and kept in the "community_description"
   * column.
   */
  private String textData;
  private StaticTables.ContentType contentType;
  private String castName;
  private String condition;
  private String location;
  private Date contentStartAt;
  private Date contentEndAt;
  /**
   * Boxed, so it stays null when no value is ever set.
   */
  private Integer memberCount;
  private Integer memberStatus;
  /**
   * Three community images, each with a base URL plus S and L variants. Their JSON keys start with
   * "pubBinUrlCommunityImage", and their column names match the field names.
   */
  private String s3UrlImage1;
  private String s3UrlImage2;
  private String s3UrlImage3;
  private String s3UrlImage1S;
  private String s3UrlImage1L;
  private String s3UrlImage2S;
  private String s3UrlImage2L;
  private String s3UrlImage3S;
  private String s3UrlImage3L;
  /**
   * Target audience sex and age are kept as raw strings in the columns "target_sex" and
   * "target_age".
   */
  private String targetSex;
  private String targetAge;
  private String keyword;

  public String getTargetAge() {
    return targetAge;
  }

  /**
   * JSONHint tells jsonic which JSON key fills this setter. Here the key equals the property name,
   * but where the two differ (description, dates, images) the hint is the only link.
   */
  @JSONHint(name = "targetAge")
  public void setTargetAge(String targetAge) {
    this.targetAge = targetAge;
  }

  public String getTargetSex() {
    return targetSex;
  }

  @JSONHint(name = "targetSex")
  public void setTargetSex(String targetSex) {
    this.targetSex = targetSex;
  }

  public String getContentId() {
    return contentId;
  }

  @JSONHint(name = "contentId")
  public void setContentId(String contentId) {
    this.contentId = contentId;
  }

  public String getCommunityName() {
    return communityName;
  }

  @JSONHint(name = "communityName")
  public void setCommunityName(String communityName) {
    this.communityName = communityName;
  }

  public StaticTables.ContentType getContentType() {
    return contentType;
  }

  @JSONHint(name = "contentType")
  public void setContentType(StaticTables.ContentType contentType) {
    this.contentType = contentType;
  }

  public String getTextData() {
    return textData;
  }

  /**
   * The JSON key differs from the property name, so this hint is what routes the description into
   * textData.
   */
  @JSONHint(name = "communityDesc")
  public void setTextData(String textData) {
    this.textData = textData;
  }

  public String getCastName() {
    return castName;
  }

  @JSONHint(name = "castName")
  public void setCastName(String castName) {
    this.castName = castName;
  }

  public String getCondition() {
    return condition;
  }

  @JSONHint(name = "condition")
  public void setCondition(String condition) {
    this.condition = condition;
  }

  public String getLocation() {
    return location;
  }

  @JSONHint(name = "location")
  public void setLocation(String location) {
    this.location = location;
  }

  public Integer getMemberCount() {
    return memberCount;
  }

  @JSONHint(name = "memberCount")
  public void setMemberCount(Integer memberCount) {
    this.memberCount = memberCount;
  }

  public Integer getMemberStatus() {
    return memberStatus;
  }

  @JSONHint(name = "memberStatus")
  public void setMemberStatus(Integer memberStatus) {
    this.memberStatus = memberStatus;
  }

  public Date getContentStartAt() {
    return contentStartAt;
  }

  /**
   * Filled from JSON "contentStart"; this date drives CommunityContentStartAtComparator.
   */
  @JSONHint(name = "contentStart")
  public void setContentStartAt(Date contentStartAt) {
    this.contentStartAt = contentStartAt;
  }

  public Date getContentEndAt() {
    return contentEndAt;
  }

  @JSONHint(name = "contentEnd")
  public void setContentEndAt(Date contentEndAt) {
    this.contentEndAt = contentEndAt;
  }

  public String getS3UrlImage1() {
    return s3UrlImage1;
  }

  @JSONHint(name = "pubBinUrlCommunityImage1")
  public void setS3UrlImage1(String s3UrlImage1) {
    this.s3UrlImage1 = s3UrlImage1;
  }

  public String getS3UrlImage2() {
    return s3UrlImage2;
  }

  @JSONHint(name = "pubBinUrlCommunityImage2")
  public void setS3UrlImage2(String s3UrlImage2) {
    this.s3UrlImage2 = s3UrlImage2;
  }

  public String getS3UrlImage3() {
    return s3UrlImage3;
  }

  @JSONHint(name = "pubBinUrlCommunityImage3")
  public void setS3UrlImage3(String s3UrlImage3) {
    this.s3UrlImage3 = s3UrlImage3;
  }

  public String getS3UrlImage1S() {
    return s3UrlImage1S;
  }

  @JSONHint(name = "pubBinUrlCommunityImage1S")
  public void setS3UrlImage1S(String s3UrlImage1S) {
    this.s3UrlImage1S = s3UrlImage1S;
  }

  public String getS3UrlImage1L() {
    return s3UrlImage1L;
  }

  @JSONHint(name = "pubBinUrlCommunityImage1L")
  public void setS3UrlImage1L(String s3UrlImage1L) {
    this.s3UrlImage1L = s3UrlImage1L;
  }

  public String getS3UrlImage2S() {
    return s3UrlImage2S;
  }

  @JSONHint(name = "pubBinUrlCommunityImage2S")
  public void setS3UrlImage2S(String s3UrlImage2S) {
    this.s3UrlImage2S = s3UrlImage2S;
  }

  public String getS3UrlImage2L() {
    return s3UrlImage2L;
  }

  @JSONHint(name = "pubBinUrlCommunityImage2L")
  public void setS3UrlImage2L(String s3UrlImage2L) {
    this.s3UrlImage2L = s3UrlImage2L;
  }

  public String getS3UrlImage3S() {
    return s3UrlImage3S;
  }

  @JSONHint(name = "pubBinUrlCommunityImage3S")
  public void setS3UrlImage3S(String s3UrlImage3S) {
    this.s3UrlImage3S = s3UrlImage3S;
  }

  public String getS3UrlImage3L() {
    return s3UrlImage3L;
  }

  @JSONHint(name = "pubBinUrlCommunityImage3L")
  public void setS3UrlImage3L(String s3UrlImage3L) {
    this.s3UrlImage3L = s3UrlImage3L;
  }

  public String getKeyword() {
    return keyword;
  }

  @JSONHint(name = "keyword")
  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }

  @Override
  public void initWithRecord(Row rec) {
    // The superclass reads its own columns first. Each field is then read by column name, and the
    // content type is resolved from its stored EnumUtils id.
    super.initWithRecord(rec);
    contentId = rec.getString("community_id");
    communityName = rec.getString("community_name");
    contentType = EnumUtils.findValueById(StaticTables.ContentType.class,
        rec.getString("content_type"));
    textData = rec.getString("community_description");
    castName = rec.getString("cast_name");
    condition = rec.getString("condition");
    location = rec.getString("location");
    memberCount = rec.getInteger("member_count");
    memberStatus = rec.getInteger("member_status");
    contentStartAt = rec.getDate("content_start");
    contentEndAt = rec.getDate("content_end");
    // Image columns share the field names, unlike the snake_case columns above.
    s3UrlImage1 = rec.getString("s3UrlImage1");
    s3UrlImage2 = rec.getString("s3UrlImage2");
    s3UrlImage3 = rec.getString("s3UrlImage3");
    s3UrlImage1S = rec.getString("s3UrlImage1S");
    s3UrlImage1L = rec.getString("s3UrlImage1L");
    s3UrlImage2S = rec.getString("s3UrlImage2S");
    s3UrlImage2L = rec.getString("s3UrlImage2L");
    s3UrlImage3S = rec.getString("s3UrlImage3S");
    s3UrlImage3L = rec.getString("s3UrlImage3L");
    targetSex = rec.getString("target_sex");
    targetAge = rec.getString("target_age");
    keyword = rec.getString("keyword");
  }

  @Override
  public String getTableName() {
    return "communities";
  }

  @Override
  public Values getValues() {
    // Adds this model's columns to the superclass's Values. Every key here must match what
    // initWithRecord reads, or a saved value will not come back on load.
    Values values = super.getValues();
    values.put("community_id", contentId);
    values.put("community_name", communityName);
    // Stored as the enum's id, which is the form findValueById expects when loading.
    values.put("content_type", EnumUtils.getId(contentType));
    values.put("community_description", textData);
    values.put("cast_name", castName);
    values.put("condition", condition);
    values.put("location", location);
    values.put("member_count", memberCount);
    values.put("member_status", memberStatus);
    values.put("content_start", contentStartAt);
    values.put("content_end", contentEndAt);
    values.put("s3UrlImage1", s3UrlImage1);
    values.put("s3UrlImage2", s3UrlImage2);
    values.put("s3UrlImage3", s3UrlImage3);
    values.put("s3UrlImage1S", s3UrlImage1S);
    values.put("s3UrlImage1L", s3UrlImage1L);
    values.put("s3UrlImage2S", s3UrlImage2S);
    values.put("s3UrlImage2L", s3UrlImage2L);
    values.put("s3UrlImage3S", s3UrlImage3S);
    values.put("s3UrlImage3L", s3UrlImage3L);
    values.put("target_sex", targetSex);
    values.put("target_age", targetAge);
    values.put("keyword", keyword);
    return values;
  }

  /**
   * Selects only the community_name column and casts the result to Community. With a null id, the
   * concatenation makes the query compare against the literal text 'null'.
   */
  public Community findByCommunityId(String communityId) {
    // Escape single quotes so the id cannot break out of the SQL literal.
    String escapedId = communityId == null ? null : communityId.replace("'", "''");
    return (Community) findWithSQL("SELECT community_name FROM communities WHERE community_id = '"
        + escapedId + "'");
  }

  /**
   * Sorts communities with the latest start date first and any without a start date at the end.
   * For example, start dates t1 < t2 plus one missing date sort as t2, t1, then the missing one.
   */
  public static class CommunityContentStartAtComparator implements Comparator<Community> {
    @Override
    public int compare(Community lhs, Community rhs) {
      Date o1 = lhs.getContentStartAt();
      Date o2 = rhs.getContentStartAt();
      // Two missing dates count as equal, which keeps the ordering consistent for sorting.
      if (o1 == null && o2 == null) {
        return 0;
      }
      // Returning 1 places a left side with no date after the other side.
      if (o1 == null) {
        return 1;
      }
      if (o2 == null) {
        return -1;
      }
      // The arguments are reversed, so later dates come first.
      return o2.compareTo(o1);
    }
  }

}
