/*
 * Holds one community information item and maps it between JSON, a database row, and the value map
 * for the community_informations table. Setters carry JSONHint names for JSON input.
 * initWithRecord fills the fields from a Row after the superclass does, and getValues adds the
 * same columns to the superclass map, so a loaded item saves back under identical column names.
 */
package jp.co.prinera.fooop.connect.base.model;

import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

import java.util.Date;

import net.arnx.jsonic.JSONHint;

public class CommunityInformation extends FocoDatabaseModel {

	private static final long serialVersionUID = -3940082410945938414L;

	private Date contentStart;

	private Date contentEnd;

	private String informationId;

	private String communityId;

	private String name;

	private String contentType;

	private String description;

	private String pubBinUrlInfoImage1;

	private String pubBinUrlInfoImage2;

	private String pubBinUrlInfoImage3;

	/**
	 * Boolean rather than boolean, so a null read_flag column stays null instead of becoming
	 * false.
	 */
	private Boolean readFlag;

	public String getInformationId() {
		return informationId;
	}

	/**
	 * The JSON key contentId carries the information id, the same key CommunityActivity and Coupon
	 * use for their own ids.
	 */
	@JSONHint(name = "contentId")
	public void setInformationId(String informationId) {
		this.informationId = informationId;
	}

	public String getName() {
		return name;
	}

	@JSONHint(name = "informationName")
	public void setName(String name) {
		this.name = name;
	}

	public String getContentType() {
		return contentType;
	}

	@JSONHint(name = "contentType")
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getDescription() {
		return description;
	}

	@JSONHint(name = "informationDesc")
	public void setDescription(String description) {
		this.description = description;
	}

	public String getPubBinUrlInfoImage1() {
		return pubBinUrlInfoImage1;
	}

	@JSONHint(name = "pubBinUrlInfoImage1")
	public void setPubBinUrlInfoImage1(String pubBinUrlInfoImage1) {
		this.pubBinUrlInfoImage1 = pubBinUrlInfoImage1;
	}

	public String getPubBinUrlInfoImage2() {
		return pubBinUrlInfoImage2;
	}

	@JSONHint(name = "pubBinUrlInfoImage2")
	public void setPubBinUrlInfoImage2(String pubBinUrlInfoImage2) {
		this.pubBinUrlInfoImage2 = pubBinUrlInfoImage2;
	}

	public String getPubBinUrlInfoImage3() {
		return pubBinUrlInfoImage3;
	}

	@JSONHint(name = "pubBinUrlInfoImage3")
	public void setPubBinUrlInfoImage3(String pubBinUrlInfoImage3) {
		this.pubBinUrlInfoImage3 = pubBinUrlInfoImage3;
	}

	public String getCommunityId() {
		return communityId;
	}

	/**
	 * The JSON key community fills communityId, which is stored in community_id.
	 */
	@JSONHint(name = "community")
	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public Boolean getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(Boolean readFlag) {
		this.readFlag = readFlag;
	}

	public Date getContentStart() {
		return contentStart;
	}

	@JSONHint(name = "contentStart")
	public void setContentStart(Date contentStart) {
		this.contentStart = contentStart;
	}

	public Date getContentEnd() {
		return contentEnd;
	}

	@JSONHint(name = "contentEnd")
	public void setContentEnd(Date contentEnd) {
		this.contentEnd = contentEnd;
	}

	/**
	 * データーベースに保存する際のテーブル名を取得
	 */
	@Override
	public String getTableName() {
		return "community_informations";
	}

	@Override
	public void initWithRecord(Row row) {
		super.initWithRecord(row);
		informationId = row.getString("information_id");
		// contentType is a plain String here, stored and read as is, whereas CommunityActivity
		// converts it to a ContentType enum.
		contentType = row.getString("content_type");
		name = row.getString("name");
		description = row.getString("description");
		contentStart = row.getDate("content_start");
		contentEnd = row.getDate("content_end");
		// Image fields are stored in picture_url columns, so the column names differ from both the
		// field names and the pubBinUrl JSON keys.
		pubBinUrlInfoImage1 = row.getString("picture_url1");
		pubBinUrlInfoImage2 = row.getString("picture_url2");
		pubBinUrlInfoImage3 = row.getString("picture_url3");
		communityId = row.getString("community_id");
		readFlag = row.getBoolean("read_flag");
	}

	@Override
	public Values getValues() {
		// Base columns come from the superclass map; each put below mirrors one read in
		// initWithRecord.
		Values values = super.getValues();

		values.put("information_id", informationId);
		values.put("content_type", contentType);
		values.put("name", name);
		values.put("description", description);
		values.put("content_start", contentStart);
		values.put("content_end", contentEnd);
		values.put("picture_url1", pubBinUrlInfoImage1);
		values.put("picture_url2", pubBinUrlInfoImage2);
		values.put("picture_url3", pubBinUrlInfoImage3);
		values.put("community_id", communityId);
		values.put("read_flag", readFlag);

		return values;
	}
}
