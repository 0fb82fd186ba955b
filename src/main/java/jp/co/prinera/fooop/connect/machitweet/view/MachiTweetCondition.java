/*
 * Serializable search filter for tweet queries, built fluently. create() makes a new instance
 * whose mInstance points to itself. Each builder method sets one field on that instance and
 * returns it, so calls can be chained; for example, create().memberId("a").shopId("b") yields one
 * object with both fields set. paging sets the border id and the border method together. Fields
 * that are never set stay null. The public setters change the same fields, so the two styles can
 * be mixed.
 */
package jp.co.prinera.fooop.connect.machitweet.view;

import java.io.Serializable;

import jp.co.prinera.fooop.connect.common.StaticTables;

/**
 * 街なかつぶやき検索条件
 */
public class MachiTweetCondition implements Serializable {

    private static final long serialVersionUID = 7601884716043053690L;

    /** 対象会員ID */
    private String mMemberId;

    /** 対象つぶやきタグ */
    private String mMachiTweetTag;

    /** 対象コンテンツ種別 */
    private StaticTables.ContentType mTargetContentType;

    /** 対象スポット */
    private String mShopId;

    /** 基点つぶやきID(ページング判定用) */
    private String mBorderMachiTweetId;

    /** 取得方法(ページング判定用) */
    private StaticTables.BorderMethod mBorderMethod;

    /** コンテンツ名称 */
    private String mContentName;

    /** 気分ID */
    private String mMoodId;

    /**
     * The private constructor forces callers through create(), which is where mInstance is set
     * before any builder method runs.
     */
    private MachiTweetCondition() {
        // Fluent Interface pattern
    }

    public static MachiTweetCondition create() {
        MachiTweetCondition retval = new MachiTweetCondition();
        retval.mInstance = retval;

        return retval;
    }

    /**
     * Java serialization keeps this self-reference, so on a deserialized copy it points to that
     * copy.
     */
    private MachiTweetCondition mInstance;

    public MachiTweetCondition memberId(String memberId) {
        mInstance.setMemberId(memberId);
        return mInstance;
    }

    public MachiTweetCondition machiTweetTag(String machiTweetTag) {
        mInstance.setMachiTweetTag(machiTweetTag);
        return mInstance;
    }

    public MachiTweetCondition targetContentType(StaticTables.ContentType targetContentType) {
        mInstance.setTargetContentType(targetContentType);
        return mInstance;
    }

    public MachiTweetCondition shopId(String shopId) {
        mInstance.setShopId(shopId);
        return mInstance;
    }

    /**
     * The border id and method are always set as a pair; passing nulls clears both of them.
     */
    public MachiTweetCondition paging(String borderMachiTweetId, StaticTables.BorderMethod borderMethod) {
        mInstance.setBorderMachiTweetId(borderMachiTweetId);

        mInstance.setBorderMethod(borderMethod);
        return mInstance;
    }

    public MachiTweetCondition contentName(String contentName) {
        mInstance.setContentName(contentName);
        return mInstance;
    }

    public MachiTweetCondition moodId(String moodId) {
        mInstance.setMoodId(moodId);
        return mInstance;
    }

    /**
     * 対象会員IDを取得します。
     * 
     * @return 対象会員ID
     */
    public String getMemberId() {
        return mMemberId;
    }

    /**
     * 対象会員IDを設定します。
     * 
     * @param memberId
     *            対象会員ID
     */
    public void setMemberId(String memberId) {
        this.mMemberId = memberId;
    }

    /**
     * 対象タグを取得します。
     * 
     * @return 対象タグ
     */
    public String getMachiTweetTag() {
        return mMachiTweetTag;
    }

    /**
     * 対象タグを設定します。
     * 
     * @param machiTweetTag
     *            対象タグ
     */
    public void setMachiTweetTag(String machiTweetTag) {
        this.mMachiTweetTag = machiTweetTag;
    }

    /**
     * 対象コンテンツ種別を取得します。
     * 
     * @return 対象コンテンツ種別
     */
    public StaticTables.ContentType getTargetContentType() {
        return mTargetContentType;
    }

    /**
     * 対象コンテンツ種別を設定します。
     * 
     * @param targetContentType
     *            対象コンテンツ種別
     */
    public void setTargetContentType(StaticTables.ContentType targetContentType) {
        this.mTargetContentType = targetContentType;
    }

    /**
     * 対象ショップIDを取得します。
     * 
     * @return 対象ショップID
     */
    public String getShopId() {
        return mShopId;
    }

    /**
     * 対象ショップIDを設定します。
     * 
     * @param shopId
     *            対象ショップID
     */
    public void setShopId(String shopId) {
        this.mShopId = shopId;
    }

    /**
     * 基点つぶやきIDを取得します。
     * 
     * @return 基点つぶやきID
     */
    public String getBorderMachiTweetId() {
        return mBorderMachiTweetId;
    }

    /**
     * 基点つぶやきIDを設定します。
     * 
     * @param borderMachiTweetId
     *            基点つぶやきID
     */
    public void setBorderMachiTweetId(String borderMachiTweetId) {
        this.mBorderMachiTweetId = borderMachiTweetId;
    }

    /**
     * 取得方法を取得します。
     * 
     * @return 取得方法
     */
    public StaticTables.BorderMethod getBorderMethod() {
        return mBorderMethod;
    }

    /**
     * 取得方法を設定します。
     * 
     * @param borderMethod
     *            取得方法
     */
    public void setBorderMethod(StaticTables.BorderMethod borderMethod) {
        this.mBorderMethod = borderMethod;
    }

    /**
     * コンテンツ名称を取得します。
     * 
     * @return コンテンツ名称
     */
    public String getContentName() {
        return mContentName;
    }

    /**
     * コンテンツ名称を設定します。
     * 
     * @param contentName
     *            コンテンツ名称
     */
    public void setContentName(String contentName) {
        this.mContentName = contentName;
    }

    /**
     * 気分IDを取得します。
     * 
     * @return 気分ID
     */
    public String getMoodId() {
        return mMoodId;
    }

    /**
     * 気分IDを設定します。
     * 
     * @param moodId
     *            気分ID
     */
    public void setMoodId(String moodId) {
        this.mMoodId = moodId;
    }

    @Override
    public String toString() {
        // mInstance is left out, since printing it would call this same toString again without
        // end.
        return "MachiTweetCondition [memberId=" + mMemberId + ", machiTweetTag=" + mMachiTweetTag
                + ", targetContentType=" + mTargetContentType + ", shopId=" + mShopId
                + ", borderMachiTweetId=" + mBorderMachiTweetId + ", borderMethod=" + mBorderMethod
                + ", contentName=" + mContentName + ", moodId=" + mMoodId + "]";
    }

}
