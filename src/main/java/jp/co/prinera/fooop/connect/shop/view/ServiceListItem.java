/*
 * Represents one row of a shop service list. Its type decides the single payload it carries: a
 * section header with a message and icon, a loading or error row, a timeline post, an information
 * entry, a coupon, a stamp card, a questionnaire, or a "more" row for one of those kinds. The
 * constructor and most setters are private, so rows are built through the static Factory methods,
 * each of which fills only the fields its type uses. Payload getters for other kinds return null
 * and getIcon returns 0, unless the public setQuestionnaireItem is called later.
 */
package jp.co.prinera.fooop.connect.shop.view;

import jp.co.prinera.fooop.connect.base.model.Information;
import jp.co.prinera.fooop.connect.coupon.view.CouponListAdapter.CouponListItem;
import jp.co.prinera.fooop.connect.questionnaire.view.QuestionnaireListAdapter.QuestionnaireListItem;
import jp.co.prinera.fooop.connect.sns.view.SnsPostListItem;
import jp.co.prinera.fooop.connect.stamp.view.StampListAdapter.StampListItem;

public class ServiceListItem {

    /**
     * Section and Error rows use the message, and Section also uses the icon. TimeLine,
     * Information, Coupon, Stamp and Questionnaire each use their one payload field. Loading and
     * the More types carry nothing beyond the type.
     */
    public enum ItemType {Section, Loading, Error, TimeLine, Information, Coupon, Stamp, Questionnaire,
        MoreTimeLine, MoreInformation, MoreCoupon, MoreStamp, MoreQuestionnaire}

    private ItemType mItemType;

    /**
     * Starts empty, and setMessage maps null to empty, so getMessage never returns null, even for
     * a Loading row that never sets a message.
     */
    private String mMessage = "";
    /**
     * Resource id set only by createSectionItem; every other row keeps the default 0.
     */
    private int mIcon;
    private SnsPostListItem mTimeLine;

    private Information mInformation;
    private CouponListItem mCouponItem;
    private StampListItem mStampItem;
    private QuestionnaireListItem mQuestionnaireItem;

    /**
     * Private so that rows can only be built through Factory.
     */
    private ServiceListItem()
    {

    }

    public ItemType getItemType() {
        return mItemType;
    }
    private void setItemType(ItemType type) {
        mItemType = type;
    }

    public String getMessage() {
        return mMessage;
    }
    private void setMessage(String message) {
        if(message != null)
            mMessage = message;
        else
            mMessage = "";
    }

    public int getIcon() {
        return mIcon;
    }
    private void setIcon(int resId) {
        mIcon = resId;
    }

    public SnsPostListItem getTimeLine() {
        return mTimeLine;
    }
    private void setTimeLine(SnsPostListItem timeline) {
        mTimeLine = timeline;
    }

    public Information getInformation() {
        return mInformation;
    }

    private void setInformation(Information information) {
        this.mInformation = information;
    }

    public CouponListItem getCouponItem() {
        return mCouponItem;
    }

    private void setCouponItem(CouponListItem item) {
        mCouponItem = item;
    }

    public StampListItem getStampItem() {
        return mStampItem;
    }

    private void setStampItem(StampListItem item) {
        mStampItem = item;
    }

    public QuestionnaireListItem getQuestionnaireItem() {
        return mQuestionnaireItem;
    }

    /**
     * The only public setter, so a questionnaire payload can be added or replaced after creation,
     * even on a row of another type.
     */
    public void setQuestionnaireItem(QuestionnaireListItem item) {
        mQuestionnaireItem = item;
    }

    /**
     * Each method builds a fresh row and sets its type and only the fields that type uses; the
     * private constructor keeps Factory from being instantiated.
     */
    public static class Factory {
        private Factory()
        {

        }

        public static ServiceListItem createSectionItem(String message, int icon)
        {
            ServiceListItem result = new ServiceListItem();
            result.setItemType(ItemType.Section);
            result.setIcon(icon);
            result.setMessage(message);

            return result;
        }
        public static ServiceListItem createLoadingItem()
        {
            ServiceListItem result = new ServiceListItem();
            result.setItemType(ItemType.Loading);

            return result;
        }
        /**
         * Error rows carry only a message, and a null message becomes an empty string.
         */
        public static ServiceListItem createErrorItem(String message)
        {
            ServiceListItem result = new ServiceListItem();
            result.setItemType(ItemType.Error);
            result.setMessage(message);

            return result;
        }

        /**
         * The timeline and information payloads are stored as given, including null.
         */
        public static ServiceListItem createTimeLineItem(SnsPostListItem timeline)
        {
            ServiceListItem result = new ServiceListItem();
            result.setItemType(ItemType.TimeLine);
            result.setTimeLine(timeline);

            return result;
        }
        public static ServiceListItem createInformationItem(Information information)
        {
            ServiceListItem result = new ServiceListItem();
            result.setItemType(ItemType.Information);
            result.setInformation(information);

            return result;
        }
        /**
         * The null check only skips the setter, and the field would be null either way, so a
         * Coupon row can still return null from getCouponItem. The stamp and questionnaire
         * factories below behave the same way.
         */
        public static ServiceListItem createCoupon(CouponListItem couponListItem)
        {
            ServiceListItem result = new ServiceListItem();
            result.setItemType(ItemType.Coupon);
            if(couponListItem != null) {
                result.setCouponItem(couponListItem);
            }

            return result;
        }
        public static ServiceListItem createStampCard(StampListItem stampListItem)
        {
            ServiceListItem result = new ServiceListItem();
            result.setItemType(ItemType.Stamp);
            if(stampListItem != null) {
                result.setStampItem(stampListItem);
            }

            return result;
        }
        public static ServiceListItem createQuestionnaire(QuestionnaireListItem questionnaireListItem)
        {
            ServiceListItem result = new ServiceListItem();
            result.setItemType(ItemType.Questionnaire);
            if(questionnaireListItem != null) {
                result.setQuestionnaireItem(questionnaireListItem);
            }

            return result;
        }

        /**
         * The More factories set only the type, leaving the message empty, the icon 0 and every
         * payload null.
         */
        public static ServiceListItem createMoreTimeLine()
        {
            ServiceListItem result = new ServiceListItem();
            result.setItemType(ItemType.MoreTimeLine);

            return result;
        }

        public static ServiceListItem createMoreInformation()
        {
            ServiceListItem result = new ServiceListItem();
            result.setItemType(ItemType.MoreInformation);

            return result;
        }

        public static ServiceListItem createMoreCoupon()
        {
            ServiceListItem result = new ServiceListItem();
            result.setItemType(ItemType.MoreCoupon);

            return result;
        }

        public static ServiceListItem createMoreStamp()
        {
            ServiceListItem result = new ServiceListItem();
            result.setItemType(ItemType.MoreStamp);

            return result;
        }

        public static ServiceListItem createMoreQuestionnaire()
        {
            ServiceListItem result = new ServiceListItem();
            result.setItemType(ItemType.MoreQuestionnaire);

            return result;
        }
    }


}
