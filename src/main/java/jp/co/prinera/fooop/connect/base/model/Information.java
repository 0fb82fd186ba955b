/*
 * Holds one information item filled two ways. JSON input goes through setters whose JSONHint names
 * map keys such as contentId, shop and infoName. A row of the informations table goes through
 * initWithRecord. getValues writes the fields back using the same column names that initWithRecord
 * reads, so a field survives a round trip through a row. The content type is stored as its enum id
 * through EnumUtils in both directions. The nested comparator orders items by start date, newest
 * first.
 */
package jp.co.prinera.fooop.connect.base.model;

import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

import java.util.Comparator;
import java.util.Date;

import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;

import net.arnx.jsonic.JSONHint;

/**
 * インフォメーションdao用クラス
 *
 * インフォメーションのデータ保持用Javabeansクラス。
 */

public class Information extends FocoDatabaseModel  {

	private static final long serialVersionUID = 3212820285148926300L;

	private String informationId;

	private String spotId;

	private String name;

	private StaticTables.ContentType contentType;

	private String description;

	private String url;

	private Date contentStartAt;

	private String imageUrl1;

	private String imageUrl2;

	private String imageUrl3;

	private String questionnaireId;

	private Boolean readFlag;

    private Boolean recommendedFlg;

    private Integer recommendOrder;

	public String getInformationId() {
		return informationId;
	}

	/**
	 * Incoming JSON calls the id contentId; the Java field keeps the name informationId.
	 */
	@JSONHint(name = "contentId")
	public void setInformationId(String informationId) {
		this.informationId = informationId;
	}

	public String getSpotId() {
		return spotId;
	}

	/**
	 * The JSON key shop carries the spot id.
	 */
	@JSONHint(name = "shop")
	public void setSpotId(String spotId) {
		this.spotId = spotId;
	}

	public String getName() {
		return name;
	}

	@JSONHint(name = "infoName")
	public void setName(String name) {
		this.name = name;
	}

	public StaticTables.ContentType getContentType() {
		return contentType;
	}

	public void setContentType(StaticTables.ContentType contentType) {
		this.contentType = contentType;
	}

	public String getDescription() {
		return description;
	}

	@JSONHint(name = "infoDescription")
	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	@JSONHint(name = "infoUrl")
	public void setUrl(String url) {
		this.url = url;
	}

	public Date getContentStartAt() {
		return contentStartAt;
	}

	@JSONHint(name = "contentStart")
	public void setContentStartAt(Date contentStartAt) {
		this.contentStartAt = contentStartAt;
	}

	public String getImageUrl1() {
		return imageUrl1;
	}

	@JSONHint(name = "pubBinUrlInfoImage1")
	public void setImageUrl1(String imageUrl1) {
		this.imageUrl1 = imageUrl1;
	}

	public String getImageUrl2() {
		return imageUrl2;
	}

	@JSONHint(name = "pubBinUrlInfoImage2")
	public void setImageUrl2(String imageUrl2) {
		this.imageUrl2 = imageUrl2;
	}

	public String getImageUrl3() {
		return imageUrl3;
	}

	@JSONHint(name = "pubBinUrlInfoImage3")
	public void setImageUrl3(String imageUrl3) {
		this.imageUrl3 = imageUrl3;
	}

	public String getQuestionnaireId() {
		return questionnaireId;
	}

	@JSONHint(name = "questionnaire")
	public void setQuestionnaireId(String questionnaireId) {
		this.questionnaireId = questionnaireId;
	}

	public Boolean getReadFlag() {
		return readFlag;
	}

	/**
	 * readFlag, recommendedFlg and recommendOrder have no JSON key mapping; all three are loaded
	 * from their own columns in initWithRecord.
	 */
	public void setReadFlag(Boolean readFlag) {
		this.readFlag = readFlag;
	}

    public Boolean getRecommendedFlg() {
        return recommendedFlg;
    }

    public void setRecommendedFlg(Boolean recommendedFlg) {
        this.recommendedFlg = recommendedFlg;
    }

    public Integer getRecommendOrder() {
        return recommendOrder;
    }

    public void setRecommendOrder(Integer recommendOrder) {
        this.recommendOrder = recommendOrder;
    }

    @Override
	@JSONHint(ignore = true)
	public String getTableName() {
		return "informations";
	}

	@Override
	public void initWithRecord(Row r) {
		// The base implementation does nothing, but calling it keeps any base loading ahead of the
		// field reads.
		super.initWithRecord(r);
		this.informationId = r.getString("information_id");
		this.spotId = r.getString("spot_id");
		this.name = r.getString("name");
		// The content_type column holds a string id, and EnumUtils.findValueById turns it into the
		// matching ContentType constant.
		this.contentType = EnumUtils.findValueById(StaticTables.ContentType.class, r.getString("content_type"));
		this.description = r.getString("description");
		this.url = r.getString("url");
		this.contentStartAt = r.getDate("content_start_at");
		// The column names picture_url1 to picture_url3 differ from the field names imageUrl1 to
		// imageUrl3, so a rename must change both this method and getValues.
		this.imageUrl1 = r.getString("picture_url1");
		this.imageUrl2 = r.getString("picture_url2");
		this.imageUrl3 = r.getString("picture_url3");
		this.questionnaireId = r.getString("questionnaire_id");
		this.readFlag = r.getBoolean("read_flag");
        this.recommendedFlg = r.getBoolean("recommended_flg");
        this.recommendOrder = r.getInteger("recommend_order");
	}

	@Override
	@JSONHint(ignore = true)
	public Values getValues() {
		// Starts from the base's empty Values and adds one entry per column, using the same names
		// initWithRecord reads.
		Values v = super.getValues();
		v.put("information_id", informationId);
		v.put("spot_id", spotId);
		v.put("name", name);
		// Stores the enum's id instead of the constant; this is the reverse of the findValueById
		// call in initWithRecord.
		v.put("content_type", EnumUtils.getId(contentType));
		v.put("description", description);
		v.put("url", url);
		v.put("content_start_at", contentStartAt);
		v.put("picture_url1", imageUrl1);
		v.put("picture_url2", imageUrl2);
		v.put("picture_url3", imageUrl3);
		v.put("questionnaire_id", questionnaireId);
		v.put("read_flag", readFlag);
        v.put("recommended_flg", recommendedFlg);
        v.put("recommend_order", recommendOrder);
		return v;
	}

	/**
	 * Sorts by contentStartAt, newest first, with undated items at the end. Example: start days 2,
	 * null, 5 sort as 5, 2, null.
	 */
	public static class InformationContentStartAtComparator implements Comparator<Information> {
		@Override
		public int compare(Information i1, Information i2) {
		    // コンテンツ配信日の新しい順、配信日なしは末尾
		    Date date1 = i1.getContentStartAt();
		    Date date2 = i2.getContentStartAt();
		    final int result;
		    if(date1 == null && date2 == null) {
		        result = 0;
		    }
		    else if(date1 == null) {
		        // Only i1 lacks a date, so returning a positive value moves it after i2.
		        result = 1;
		    }
            else if(date2 == null) {
                result = -1;
            }
            else {
                // Comparing date2 to date1, with the arguments reversed, gives descending order.
                result = date2.compareTo(date1);
            }
			return result;
		}
	}

}
