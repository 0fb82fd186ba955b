/*
 * Exposes a nullable like count that can be read and replaced.
 */
package jp.co.prinera.fooop.connect.machitweet.view;

public interface LikeCountInterface {

    Integer getLikeCount();

    void setLikeCount(Integer likeCount);

}
