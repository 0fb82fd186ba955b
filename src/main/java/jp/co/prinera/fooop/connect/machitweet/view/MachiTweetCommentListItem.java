/*
 * Comment row model that adds a like count and a like-button control flag to a MachiTweetComment.
 * equals and hashCode look at the comment id alone, so two items with the same id are equal even
 * when their text, count or flag differ.
 */
package jp.co.prinera.fooop.connect.machitweet.view;

import jp.co.prinera.fooop.connect.base.model.LikeModel;
import jp.co.prinera.fooop.connect.base.model.MachiTweetComment;

public class MachiTweetCommentListItem extends MachiTweetComment implements LikeCountInterface {

    private static final long serialVersionUID = -7964762745469548649L;

    private Integer mLikeCount;

    private LikeModel.ControlFlag mControlFlag;

    public MachiTweetCommentListItem(String machiTweetCommentId) {
        setMachiTweetCommentId(machiTweetCommentId);
    }

    /**
     * Copies the id, comment, posted time and member. The like count and flag start out null, so
     * the adapter shows a blank count and a disabled button until they are set.
     */
    public MachiTweetCommentListItem(MachiTweetComment comment) {
        this(comment.getMachiTweetCommentId());

        setComment(comment.getComment());
        setPostedDateTime(comment.getPostedDateTime());
        setMember(comment.getMember());
    }

    @Override
    public Integer getLikeCount() {
        return mLikeCount;
    }

    @Override
    public void setLikeCount(Integer likeCount) {
        this.mLikeCount = likeCount;
    }

    public LikeModel.ControlFlag getControlFlag() {
        return mControlFlag;
    }

    public void setControlFlag(LikeModel.ControlFlag controlFlag) {
        this.mControlFlag = controlFlag;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the id contributes to the hash, and a null id hashes to 31 (31 * 1 + 0).
        result = prime * result
               + ((getMachiTweetCommentId() == null) ? 0 : getMachiTweetCommentId().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires exactly the same class, so a plain MachiTweetComment with the same id is never
        // equal to an item.
        if (getClass() != obj.getClass())
            return false;
        MachiTweetCommentListItem other = (MachiTweetCommentListItem) obj;
        if (getMachiTweetCommentId() == null) {
            if (other.getMachiTweetCommentId() != null)
                return false;
        } else if (!getMachiTweetCommentId().equals(other.getMachiTweetCommentId()))
            return false;
        return true;
    }

}
