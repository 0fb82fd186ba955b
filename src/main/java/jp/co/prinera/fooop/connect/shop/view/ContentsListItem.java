/*
 * Holds the data for one row of a shop detail contents list: a row type, a title, either body text
 * or a URL array, and an untyped optional payload. Every public constructor delegates to the
 * private one, so any field a constructor does not take starts as null. ContentsListViewAdapter
 * picks the row layout and the click action from the type, and casts the optional payload
 * according to that type. The nested Marks object carries the counters and icon flags for
 * TextWithMark rows.
 */
package jp.co.prinera.fooop.connect.shop.view;

public class ContentsListItem {
    private ItemType mItemType;
    private String mTitle;
    private String mText;
    private String[] mUrls;
    /**
     * The class expected here depends on the type. The adapter casts it to MoveFloorActivityInfo
     * for Area and to a String spot id (logged on click) for Url and Tel, so an object of another
     * class makes the click throw ClassCastException. TextWithMark rows check for Marks and hide
     * the marks otherwise.
     */
    private Object mOptional;

    public ContentsListItem(final ItemType itemType, final String title, final String text) {
        this(itemType, title, text, null, null);
    }

    public ContentsListItem(final ItemType itemType, final String title, final String text,
            final Object optional) {
        this(itemType, title, text, null, optional);
    }

    /**
     * Text stays null here, so a Url or Tel row built this way is disabled by the adapter's
     * isEnabled until setText gives it non-empty text.
     */
    public ContentsListItem(final ItemType itemType, final String title, final String[] urls) {
        this(itemType, title, null, urls, null);
    }

    private ContentsListItem(final ItemType itemType, final String title, final String text,
            final String[] urls, final Object optional) {
        mItemType = itemType;
        mTitle = title;
        mText = text;
        mUrls = urls;
        mOptional = optional;
    }

    public ItemType getItemType() {
        return mItemType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public String[] getUrls() {
        return mUrls;
    }

    public void setUrls(String[] mUrls) {
        this.mUrls = mUrls;
    }

    public Object getOptional() {
        return mOptional;
    }

    public void setOptional(Object mOptional) {
        this.mOptional = mOptional;
    }

    public enum ItemType {
        Text, Category, Area, Open, Url, Tel, TextWithMark
    }

    /**
     * A null count means no value, and the adapter writes 0 back into a null count when it binds
     * the row, so displaying a row changes this object. Every flag starts false, which hides the
     * matching icon.
     */
    public static class Marks {
        private Integer mMachiTweetCount = null;
        private Integer mLikeCount = null;
        private boolean mHasTL = false;
        private boolean mHasInformation = false;
        private boolean mHasCoupon = false;
        private boolean mHasStamp = false;
        private boolean mHasQuestionnaire = false;

        public Integer getMachiTweetCount() {
            return mMachiTweetCount;
        }

        public void setMachiTweetCount(Integer machiTweetCount) {
            mMachiTweetCount = machiTweetCount;
        }

        public Integer getLikeCount() {
            return mLikeCount;
        }

        public void setLikeCount(Integer likeCount) {
            mLikeCount = likeCount;
        }

        public boolean hasTL() {
            return mHasTL;
        }

        public void setHasTL(boolean hasTL) {
            mHasTL = hasTL;
        }

        public boolean hasInformation() {
            return mHasInformation;
        }

        public void setHasInformation(boolean hasInformation) {
            mHasInformation = hasInformation;
        }

        public boolean hasCoupon() {
            return mHasCoupon;
        }

        public void setHasCoupon(boolean hasCoupon) {
            mHasCoupon = hasCoupon;
        }

        public boolean hasStamp() {
            return mHasStamp;
        }

        public void setHasStamp(boolean hasStamp) {
            mHasStamp = hasStamp;
        }

        public boolean hasQuestionnaire() {
            return mHasQuestionnaire;
        }

        public void setHasQuestionnaire(boolean hasQuestionnaire) {
            mHasQuestionnaire = hasQuestionnaire;
        }


    }
}
