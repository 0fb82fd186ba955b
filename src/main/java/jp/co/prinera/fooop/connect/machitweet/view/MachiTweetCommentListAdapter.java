/*
 * ArrayAdapter that renders comment rows and forwards taps on the avatar, nickname, like and trash
 * controls to the ActionListener passed in at construction. getView rebinds every text, image,
 * listener and enabled state on each call, so a recycled row keeps nothing from the item it showed
 * before. insertIfNotExists and removeByCommentId treat the comment id as the row key: insertion
 * skips an id that is already present, and removal drops the first match. Both changes go through
 * ArrayAdapter's insert, add and remove methods.
 */
package jp.co.prinera.fooop.connect.machitweet.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.widget.WebImageView;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.LikeModel;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.init.view.ProfileGridViewImageAdapter;

public class MachiTweetCommentListAdapter extends ArrayAdapter<MachiTweetCommentListItem> {

    /** イベントリスナ */
    private ActionListener mActionListener;

    /** インフレータ */
    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * コンストラクタ
     */
    public MachiTweetCommentListAdapter(Context context, ActionListener actionListener) {
        // Resource 0 is passed because getView inflates its own row layout, so the parent's
        // default view creation is never used.
        super(context, 0);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.mActionListener = actionListener;
    }

    /**
     * 指定されたposition行目のViewを作成して返します。
     *
     * @param position
     *            Viewを返す行のインデックス
     * @param contentView
     *            再利用されるView
     * @param parent
     *            親ビュー
     * @return コメントを表示するView
     */
    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        View v = contentView;
        final MachiTweetCommentListItem item = getItem(position);

        if (v == null) {
            // A row is inflated only when no recycled one is given; otherwise the existing row is
            // rebound below.
            v = mInflater.inflate(R.layout.machi_tweet_comment_list_item, null);
        }

        WebImageView profile = (WebImageView) v.findViewById(R.id.item_profile_image);
        TextView nickname = (TextView) v.findViewById(R.id.item_nickname);

        if (item.getMember() != null) {
            // Avatar images are cached under the app's download cache directory and drawn with a
            // circular crop.
            profile.setImageURL(item.getMember().getIconUrl(), AppDir.getDownloadCacheDir().getAbsolutePath());
            profile.setDrawableModifier(ProfileGridViewImageAdapter.getCircleCropModifier());
            profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActionListener != null) {
                        mActionListener.onLinkMemberClick(item);
                    }
                }
            });
            nickname.setText(item.getMember().getNickname());
            nickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActionListener != null) {
                        mActionListener.onLinkMemberClick(item);
                    }
                }
            });
        } else {
            // With no member, the image, text and click listeners are cleared, so a recycled row
            // neither shows nor opens the previous member.
            profile.setImageURL(null, AppDir.getDownloadCacheDir().getAbsolutePath());
            profile.setOnClickListener(null);
            nickname.setText(null);
            nickname.setOnClickListener(null);
        }

        // つぶやき日時用TextView
        TextView postDate = (TextView) v.findViewById(R.id.item_post_date);
        // The post time is formatted with the common no-seconds datetime format string.
        postDate.setText(DateUtils.convert(item.getPostedDateTime(), mContext.getString(R.string.common_datetime_nosec_format)));

        // ツイートメッセージテキストを取得
        TextView tweetContent = (TextView) v.findViewById(R.id.item_tweet_comment);
        tweetContent.setText(item.getComment());

        final TextView likeCount = (TextView) v.findViewById(R.id.item_like_count);
        if (item.getLikeCount() != null) {
            // A null count shows an empty field rather than a number.
            likeCount.setText(item.getLikeCount().toString());
        } else {
            likeCount.setText(null);
        }

        final Button likeBtn = (Button) v.findViewById(R.id.like_button);
        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionListener != null) {
                    // Passes this row's own button and count views, so the handler can change them
                    // directly without a full rebind.
                    mActionListener.onLike(item, likeBtn, likeCount);
                }
            }
        });

        // The like button is enabled only for the NOT_PUSHED_YET flag; a null flag or any other
        // value disables it.
        if (item.getControlFlag() != null && item.getControlFlag() == LikeModel.ControlFlag.NOT_PUSHED_YET) {
            likeBtn.setEnabled(true);
        } else {
            likeBtn.setEnabled(false);
        }

        View trashBtn = v.findViewById(R.id.trash_button);
        // The trash button is wired on every row with no check in this adapter; what a delete does
        // is up to the listener.
        trashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionListener != null) {
                    mActionListener.onDelete(item);
                }
            }
        });

        return v;
    }

    /**
     * Scans the whole list linearly for a matching comment id. If one is found, it returns false
     * and leaves the list unchanged. Otherwise it inserts at insertPos, or appends when insertPos
     * is negative: 0 puts the item first, and -1 adds it at the end.
     */
    public boolean insertIfNotExists(MachiTweetCommentListItem machiTweetComment, int insertPos) {
        String commentId = machiTweetComment.getMachiTweetCommentId();

        for (int i = 0; i < this.getCount(); i++) {
            if (getItem(i).getMachiTweetCommentId().equals(commentId)) {
                return false;
            }
        }

        if (insertPos >= 0) {
            this.insert(machiTweetComment, insertPos);
        } else {
            this.add(machiTweetComment);
        }
        return true;
    }

    /**
     * Removes only the first item with a matching id; when there is no match, nothing changes.
     */
    public void removeByCommentId(String deleteCommentId) {
        for (int i = 0; i < this.getCount(); i++) {
            MachiTweetCommentListItem comment = getItem(i);
            if (comment.getMachiTweetCommentId().equals(deleteCommentId)) {
                this.remove(comment);
                break;
            }
        }
    }

    /**
     * Callbacks for the row controls. Each one receives the item bound to the row at the time that
     * row was last rebuilt.
     */
    public interface ActionListener {
        public void onLike(MachiTweetCommentListItem item, Button likeButton, TextView likeCountText);

        public void onDelete(MachiTweetCommentListItem item);

        public void onLinkMemberClick(MachiTweetCommentListItem item);
    }

}
