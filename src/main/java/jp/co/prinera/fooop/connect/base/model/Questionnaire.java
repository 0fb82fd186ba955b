/*
 * Holds one questionnaire: its answered flag and date, answerable period and flag, top-page texts,
 * target spot, and incentive settings. initWithRecord copies a database Row into the fields, and
 * getValues builds Values under the same column names, so the two methods form a matching
 * read/write pair for the table named by getTableName. The three enum fields are stored as id
 * strings and converted with EnumUtils in both directions. Three setters carry JSONHint names, so
 * JSON decoding binds contentId, questionnaireName and shop to fields with other names.
 */
package jp.co.prinera.fooop.connect.base.model;

import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

import java.util.Date;

import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;

import net.arnx.jsonic.JSONHint;

/**
 * アンケートの情報を表す
 */
public class Questionnaire extends FocoDatabaseModel {
	/**
	 * Fixed serialization id for this model; changing the field set without changing it keeps
	 * older serialized instances readable by this class.
	 */
	private static final long serialVersionUID = 3224881117579870975L;

	/** 回答済みフラグ */
	private Boolean answerFlag;

	/** 回答日 */
	private Date answerDate;

	/** アンケートID */
	private String questionnaireId;

	/** アンケート名 */
	private String name;

	/** コンテンツ種別 */
	private StaticTables.ContentType contentType;

	/** 回答受付開始 */
	private Date answerableStartDate;

	/** 回答受付終了 */
	private Date answerableEndDate;

	/** 回答受付フラグ */
	private Boolean answerableFlag;

	/** TOP挨拶文 */
	private String topGreeting;

	/** TOP概要 */
	private String topSummary;

	/** TOP利用方法 */
	private String topExplanation;

	/** アンケート完了時のメッセージ */
	private String endMessage;

	/** 対象スポットID */
	private String spotId;

	/** アンケートURL */
	private String pubBinUrlQuestionnaire;

	/** アンケート更新日時 */
	private Date questionnaireUDate;

	/** インセンティブコンテンツID */
	private String incentiveContentId;

	/** インセンティブ使用フラグ */
	private Boolean useIncFlg;

	/** インセンティブ種別 */
	private StaticTables.IncentiveType incentiveType;

	/** インセンティブコンテンツ種別 */
	private StaticTables.ContentType incentiveContentType;

	/** インセンティブ付与値 */
	private Integer incentiveValue;

	/** インセンティブタイトル */
	private String incentiveTitle;

	/**
	 * @return 回答済みフラグ
	 */
	public Boolean getAnswerFlag() {
		return this.answerFlag;
	}

	/**
	 * @param anserFlag 回答済みフラグ
	 */
	public void setAnswerFlag(Boolean anserFlag) {
		this.answerFlag = anserFlag;
	}

	/**
	 * @return 回答日
	 */
	public Date getAnswerDate() {
		return this.answerDate;
	}

	/**
	 * @param anserDate 回答日
	 */
	public void setAnswerDate(Date anserDate) {
		this.answerDate = anserDate;
	}


	/**
	 * 変数名と実際のプロパティ名が違うため、JSONのプロパティ名をコントロールするためアノテーションを追加
	 *
	 * @return アンケートID
	 */
	public String getQuestionnaireId() {
		return this.questionnaireId;
	}

	/**
	 * @param questionnaireId アンケートID
	 */
	@JSONHint(name = "contentId")
	public void setQuestionnaireId(String questionnaireId) {
		// JSONHint on this setter binds the JSON property contentId, not questionnaireId, to this
		// field when JSON is decoded through the setter.
		this.questionnaireId = questionnaireId;
	}


	/**
	 * 変数名と実際のプロパティ名が違うため、JSONのプロパティ名をコントロールするためアノテーションを追加
	 *
	 * @return アンケート名
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @param name アンケート名
	 */
	@JSONHint(name = "questionnaireName")
	public void setName(String name) {
		// Same JSONHint pattern: the JSON property questionnaireName is bound to the name field.
		this.name = name;
	}

	/**
	 * @return コンテンツ種別
	 */
	public StaticTables.ContentType getContentType() {
		return this.contentType;
	}

	/**
	 * @param contentType コンテンツ種別
	 */
	public void setContentType(StaticTables.ContentType contentType) {
		this.contentType = contentType;
	}

	/**
	 * @return 回答受付開始
	 */
	public Date getAnswerableStartDate() {
		return this.answerableStartDate;
	}

	/**
	 * @param answerableStartDate 回答受付開始
	 */
	public void setAnswerableStartDate(Date answerableStartDate) {
		this.answerableStartDate = answerableStartDate;
	}

	/**
	 * @return 回答受付終了
	 */
	public Date getAnswerableEndDate() {
		return this.answerableEndDate;
	}

	/**
	 * @param answerableEndDate 回答受付終了
	 */
	public void setAnswerableEndDate(Date answerableEndDate) {
		this.answerableEndDate = answerableEndDate;
	}

	/**
	 * @return 回答受付フラグ
	 */
	public Boolean getAnswerableFlag() {
		return this.answerableFlag;
	}

	/**
	 * @param answerableFlag 回答受付フラグ
	 */
	public void setAnswerableFlag(Boolean answerableFlag) {
		this.answerableFlag = answerableFlag;
	}

	/**
	 * @return TOP挨拶文
	 */
	public String getTopGreeting() {
		return this.topGreeting;
	}

	/**
	 * @param topGreeting TOP挨拶文
	 */
	public void setTopGreeting(String topGreeting) {
		this.topGreeting = topGreeting;
	}

	/**
	 * @return TOP概要
	 */
	public String getTopSummary() {
		return this.topSummary;
	}

	/**
	 * @param topSummary TOP概要
	 */
	public void setTopSummary(String topSummary) {
		this.topSummary = topSummary;
	}

	/**
	 * @return TOP利用方法
	 */
	public String getTopExplanation() {
		return this.topExplanation;
	}

	/**
	 * @param topExplanation TOP利用方法
	 */
	public void setTopExplanation(String topExplanation) {
		this.topExplanation = topExplanation;
	}

	/**
	 * @return アンケート完了時のメッセージ
	 */
	public String getEndMessage() {
		return this.endMessage;
	}

	/**
	 * @param endMessage アンケート完了時のメッセージ
	 */
	public void setEndMessage(String endMessage) {
		this.endMessage = endMessage;
	}


	/**
	 * Assignable spotId.
	 * @return SpotId
	 */
	public String getSpotId() {
		return this.spotId;
	}

	/** Set spotId. */
	@JSONHint(name = "shop")
	public void setSpotId(String spotId) {
		// The JSON property shop is bound to spotId through this hint.
		this.spotId = spotId;
	}

	/**
	 * Assignable pubBinUrlQuestionnaire.
	 * @return pubBinUrlQuestionnaire
	 */
	public String getPubBinUrlQuestionnaire() {
		return this.pubBinUrlQuestionnaire;
	}

	/** Set pubBinUrlQuestionnaire. */
	public void setPubBinUrlQuestionnaire(String pubBinUrlQuestionnaire) {
		this.pubBinUrlQuestionnaire = pubBinUrlQuestionnaire;
	}

	/**
	 * Assignable questionnaireUDate.
	 * @return questionnaireUDate
	 */
	public Date getQuestionnaireUDate() {
		return this.questionnaireUDate;
	}

	/** Set questionnaireUDate. */
	public void setQuestionnaireUDate(Date questionnaireUDate) {
		this.questionnaireUDate = questionnaireUDate;
	}

	/**
	 * Assignable incentiveContentId.
	 * @return IncentiveContentId
	 */
	public String getIncentiveContentId() {
		return this.incentiveContentId;
	}

	/** Set incentiveContentId. */
	public void setIncentiveContentId(String incentiveContentId) {
		this.incentiveContentId = incentiveContentId;
	}

	/**
	 * Assignable useIncFlg.
	 * @return useIncFlg
	 */
	public Boolean getUseIncFlg() {
		return this.useIncFlg;
	}

	/** Set useIncFlg. */
	public void setUseIncFlg(Boolean useIncFlg) {
		this.useIncFlg = useIncFlg;
	}

	/**
	 * @return インセンティブ種別
	 */
	public StaticTables.IncentiveType getIncentiveType() {
		return this.incentiveType;
	}

	/**
	 * @param incentiveType インセンティブ種別
	 */
	public void setIncentiveType(StaticTables.IncentiveType incentiveType) {
		this.incentiveType = incentiveType;
	}

	/**
	 * @return インセンティブコンテンツ種別
	 */
	public StaticTables.ContentType getIncentiveContentType() {
		return this.incentiveContentType;
	}

	/**
	 * @param incentiveContentType インセンティブコンテンツ種別
	 */
	public void setIncentiveContentType(StaticTables.ContentType incentiveContentType) {
		this.incentiveContentType = incentiveContentType;
	}

	/**
	 * @return インセンティブ付与値
	 */
	public Integer getIncentiveValue() {
		return this.incentiveValue;
	}

	/**
	 * @param incentiveValue インセンティブ付与値
	 */
	public void setIncentiveValue(Integer incentiveValue) {
		this.incentiveValue = incentiveValue;
	}

	/**
	 * @return インセンティブタイトル
	 */
	public String getIncentiveTitle() {
		return this.incentiveTitle;
	}

	/**
	 * @param incentiveTitle インセンティブタイトル
	 */
	public void setIncentiveTitle(String incentiveTitle) {
		this.incentiveTitle = incentiveTitle;
	}


	@Override
	public String getTableName() {
		// Table name reported to the base model; initWithRecord and getValues use this table's
		// column names.
		return "questionnaires";
	}

	@Override
	public void initWithRecord(Row record) {
		// Base fields are filled first, then each column below is copied to its field; column and
		// field names differ in several places, for example greeting to topGreeting and
		// incentive_id to incentiveContentId.
		super.initWithRecord(record);
		// answerFlag and answerDate are the only two keys in camelCase; getValues uses the same
		// spelling, so a rename must change both methods together.
		this.answerFlag = record.getBoolean("answerFlag");
		this.answerDate = record.getDate("answerDate");
		this.questionnaireId = record.getString("questionnaire_id");
		this.name = record.getString("name");
		// content_type is read as a string id and resolved to a ContentType with
		// EnumUtils.findValueById; getValues writes it back with EnumUtils.getId.
		this.contentType = EnumUtils.findValueById(StaticTables.ContentType.class, record.getString("content_type"));
		this.answerableStartDate = record.getDate("answerable_start");
		this.answerableEndDate = record.getDate("answerable_end");
		this.answerableFlag = record.getBoolean("answerable_flag");
		this.topGreeting = record.getString("greeting");
		this.topSummary = record.getString("summary");
		this.topExplanation = record.getString("explanation");
		this.endMessage = record.getString("end_message");
		this.spotId = record.getString("spot_id");
		this.pubBinUrlQuestionnaire = record.getString("url_questionnaire");
		// The questionnaire_date column feeds questionnaireUDate, not answerDate.
		this.questionnaireUDate = record.getDate("questionnaire_date");
		this.useIncFlg = record.getBoolean("use_incentive_flag");
		// incentive_type and incentive_content_type go through the same id lookup as content_type,
		// the second one into a separate ContentType field.
		this.incentiveType = EnumUtils.findValueById(StaticTables.IncentiveType.class, record.getString("incentive_type"));
		this.incentiveContentId = record.getString("incentive_id");
		this.incentiveContentType = EnumUtils.findValueById(StaticTables.ContentType.class, record.getString("incentive_content_type"));
		this.incentiveValue = record.getInteger("incentive_value");
		this.incentiveTitle = record.getString("incentive_title");
	}

	@Override
	public Values getValues() {
		// Starts from the base class's Values and adds one key per field, using the exact column
		// names read in initWithRecord, so a row written from here reads back into the same
		// fields.
		Values values = super.getValues();
		values.put("answerFlag", this.answerFlag);
		values.put("answerDate", this.answerDate);
		values.put("questionnaire_id", this.questionnaireId);
		values.put("name", this.name);
		// Enum fields are stored as their ids through EnumUtils.getId, the inverse of
		// findValueById in initWithRecord.
		values.put("content_type", EnumUtils.getId(this.contentType));
		values.put("answerable_start", this.answerableStartDate);
		values.put("answerable_end", this.answerableEndDate);
		values.put("answerable_flag", this.answerableFlag);
		values.put("greeting", this.topGreeting);
		values.put("summary", this.topSummary);
		values.put("explanation", this.topExplanation);
		values.put("end_message", this.endMessage);
		values.put("spot_id", this.spotId);
		values.put("url_questionnaire", this.pubBinUrlQuestionnaire);
		values.put("questionnaire_date", this.questionnaireUDate);
		values.put("use_incentive_flag", this.useIncFlg);
		values.put("incentive_type", EnumUtils.getId(this.incentiveType));
		values.put("incentive_id", this.incentiveContentId);
		values.put("incentive_content_type", EnumUtils.getId(this.incentiveContentType));
		values.put("incentive_value", this.incentiveValue);
		values.put("incentive_title", this.incentiveTitle);
		// Returns the base values plus 21 column keys added here, one for each column
		// initWithRecord reads.
		return values;
	}
}
