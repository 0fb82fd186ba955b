/*
 * Shows one MachiTweet post with its author, text, hashtags, images, mood, like count and
 * comments, and lets the user like, comment on, delete or report the post and its comments.
 * onCreate takes the post from the intent, or fetches it when only a content id was passed;
 * setLayout then binds every view and starts the first page of comments. Server calls go through
 * MachiTweetClient and LikeClient, and each call in flight is held in one of four task fields that
 * its callbacks clear and onPause cancels. Changes the caller should see are gathered as extras on
 * one shared result intent set with RESULT_OK.
 */
package jp.co.prinera.fooop.connect.machitweet.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalsavel.http.HttpClientException;
import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.FocoMessage;
import com.zalsavel.util.CustomLinkMovementMethod;
import com.zalsavel.util.CustomLinkMovementMethod.OnUrlClickListener;
import com.zalsavel.util.Log;
import com.zalsavel.widget.WebImageView;
import com.zalsavel.widget.WebImageView.OnCompletedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient.Listener;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.LikeClient;
import jp.co.prinera.fooop.connect.base.http.MachiTweetClient;
import jp.co.prinera.fooop.connect.base.http.response.PostMTCommentResponse;
import jp.co.prinera.fooop.connect.base.http.response.PushLikeButtonResponse;
import jp.co.prinera.fooop.connect.base.model.LikeModel;
import jp.co.prinera.fooop.connect.base.model.LikeModel.ControlFlag;
import jp.co.prinera.fooop.connect.base.model.MachiTweet;
import jp.co.prinera.fooop.connect.base.model.MachiTweetComment;
import jp.co.prinera.fooop.connect.base.model.MachiTweetMember;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.StaticTables.ContentType;
import jp.co.prinera.fooop.connect.common.StaticTables.MachiTweetProcessType;
import jp.co.prinera.fooop.connect.common.StaticTables.MachiTweetReportType;
import jp.co.prinera.fooop.connect.common.StaticTables.ReportReason;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.common.util.HtmlTextUtils;
import jp.co.prinera.fooop.connect.common.view.dialog.CustomButtonDialog;
import jp.co.prinera.fooop.connect.common.view.dialog.CustomButtonDialog.DialogButton;
import jp.co.prinera.fooop.connect.common.view.list.ImagePagerAdapter;
import jp.co.prinera.fooop.connect.common.view.list.PageImageView;
import jp.co.prinera.fooop.connect.init.view.ProfileGridViewImageAdapter;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.machitweet.view.CommentListView;
import jp.co.prinera.fooop.connect.machitweet.view.CommentListView.RefreshListener;
import jp.co.prinera.fooop.connect.machitweet.view.LikeCountInterface;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetCommentListAdapter;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetCommentListItem;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetListAdapter;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetListItem;
import jp.co.prinera.fooop.connect.shop.activity.ShopDetailActivity;

/**
 * All screen state hangs off mMachiTweet, so nothing below setup may run until it is non-null; the
 * comment list and the like views are both kept in sync with it.
 */
public class MachiTweetDetailActivity extends BaseActivity {
    
    /**
     * Intent extra keys read in onCreate: either the serialized list item alone, or a content id
     * plus its ContentType when only an id is known.
     */
    public static final String PARAM_MACHI_TWEET = "machiTweet";
    public static final String PARAM_CONTENT_ID = "content_id";
    public static final String PARAM_CONTENT_TYPE = "content_type";

    /**
     * These codes serve three roles: they pick the ContentType in pushLike, choose the texts and
     * actions in makeDialog, and become the dialog button id that the button handler branches on.
     */
    private static final int REQUEST_DIALOG_MACHI_TWEET = 1;
    private static final int REQUEST_DIALOG_MACHI_TWEET_COMMENT = 2;
    
    private static final String TAG = MachiTweetDetailActivity.class.getSimpleName();

    /**
     * The post on display; null until the intent supplies it or the fetch in onCreate succeeds.
     * Like and comment counts are changed on it in place, and it is the object the result intent
     * carries.
     */
    private MachiTweetListItem mMachiTweet;
    private ViewPager mImagePager;
    private CommentListView mListView;
    private ImagePagerAdapter mImagePagerAdapter;
    private MachiTweetCommentListAdapter mCommentListAdapter;
    /**
     * Older comments still on the server beyond those loaded; the list's refresh layer is shown
     * only while it is above zero.
     */
    private Integer mRestCommentCount;
    /**
     * Each task field holds the call in flight of its kind so onPause can cancel it, and each
     * callback sets its field back to null. A new call of the same kind overwrites the field.
     */
    private IPLAssClient.RequestTask mCommentRequestTask;
    private IPLAssClient.RequestTask mLikeRequestTask;
    private IPLAssClient.RequestTask mDeleteRequestTask;
    private IPLAssClient.RequestTask mTweetRequestTask;
    /**
     * One intent reused for every setResult call, so extras from likes, comment posts and
     * deletions build up and the caller receives all of them.
     */
    private Intent mResultIntent = new Intent();

    /**
     * Opens the screen with a post already loaded, so onCreate can render it at once without a
     * fetch.
     */
    public static Intent createIntent(Context context, MachiTweetListItem machiTweet) {
        Intent intent = new Intent(context, MachiTweetDetailActivity.class);
        intent.putExtra(PARAM_MACHI_TWEET, machiTweet);
        return intent;
    }
    
    /**
     * Opens the screen from an id only and lets onCreate fetch the post. With
     * ContentType.MACHI_TWEET_COMMENT, the first fetched post is shown even if its id differs from
     * contentId.
     */
    public static Intent createIntent(Context context, String contentId, ContentType contentType) {
        Intent intent = new Intent(context, MachiTweetDetailActivity.class);
        intent.putExtra(PARAM_CONTENT_ID, contentId);
        intent.putExtra(PARAM_CONTENT_TYPE, contentType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreat()");
        super.onCreate(savedInstanceState);
        mRestCommentCount = 0;
        // The instanceof test also rejects null, so a missing or differently typed extra leaves
        // mMachiTweet null and the id path below is taken.
        Object obj = getIntent().getSerializableExtra(PARAM_MACHI_TWEET);
        if (obj != null && obj instanceof MachiTweetListItem) {
            mMachiTweet = (MachiTweetListItem) obj;
        }

        inflateContentView(R.layout.machi_tweet_detail);
        // The title button gets the spot id when one is known; the fetch callback sets it again
        // once a fetched post turns out to have a spot.
        if (mMachiTweet != null && !TextUtils.isEmpty(mMachiTweet.getSpotId())) {
            setTitleMachiTweetButton(mMachiTweet.getSpotId());
        } else {
           setTitleMachiTweetButton();
        }
        setTitleMyCodeButton();
        showTitleLogo();
        setTitleBackButton();

        // Does nothing yet on the id path, because mMachiTweet is still null; the fetch callback
        // calls setup again.
        setup();
        
        // If neither a post nor a content id was passed, no request is made and the layout stays
        // unbound.
        if (mMachiTweet == null) {
            final String contentId = getIntent().getStringExtra(PARAM_CONTENT_ID);
            final ContentType contentType = (ContentType) getIntent().getSerializableExtra(PARAM_CONTENT_TYPE);
            if (contentId != null) {
                showProgressDialog();
                mTweetRequestTask = MachiTweetClient.searchMachiTweet(contentId,
                        new IPLAssClient.Listener<List<MachiTweet>>() {
    
                            @Override
                            public void onSucceeded(List<MachiTweet> res) throws IPLAssException {
                                // Only the first result is used; an empty list leaves mMachiTweet
                                // null and leads to the no-data dialog.
                                if (res.size() > 0) {
                                    mMachiTweet = new MachiTweetListItem(res.get(0));
                                }
                                mTweetRequestTask = null;
                                hideProgressDialog();
                                // && binds tighter than ||, so this reads: a post was found and
                                // either its id matches the requested id or the request was for a
                                // comment. Any other outcome shows the no-data dialog, whose
                                // button closes the screen.
                                if (mMachiTweet != null && contentId.equals(mMachiTweet.getContentId())
                                        || mMachiTweet != null && ContentType.MACHI_TWEET_COMMENT.equals(contentType)) {
                                    setup();
                                    if (!TextUtils.isEmpty(mMachiTweet.getSpotId())) {
                                        setTitleMachiTweetButton(mMachiTweet.getSpotId());
                                    }
                                } else {
                                    showErrorDialog(getString(R.string.webapi_040_001_nodata),
                                            new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    finish();
                                                }
                                            });
                                }
                            }
    
                            @Override
                            public void onFailed(IPLAssException ex) {
                                mTweetRequestTask = null;
                                hideProgressDialog();
                                // A failed request also ends in a dialog whose button closes the
                                // screen.
                                showErrorDialog(ex.getMessage(),
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                            }
                                        });
                            }
                        });
            }
        }
    }

    /**
     * Guard so that setLayout, which dereferences mMachiTweet throughout, runs only once a post is
     * known.
     */
    private void setup() {
        if (mMachiTweet != null) {
            setLayout();
        }
    }

    /**
     * Binds every view from mMachiTweet and starts the first comment fetch. The comment adapter is
     * created here only when none exists, since the comment listener can also create it.
     */
    private void setLayout() {
        // マイプロ
        WebImageView myprofile = (WebImageView) findViewById(R.id.item_profile_image);
        TextView nickname = (TextView) findViewById(R.id.item_nickname);
        // Without a member, the avatar shows the default drawable and both click listeners are
        // removed, so neither view links to a member.
        if (mMachiTweet.getMember() != null) {
            myprofile.setDrawableModifier(ProfileGridViewImageAdapter.getCircleCropModifier());
            myprofile.setErrorDrawable(getResources().getDrawable(R.drawable.common_profile_default));
            // The icon is downloaded into the app's download cache directory, and the error
            // drawable is shown if it fails to load.
            myprofile.setImageURL(mMachiTweet.getMember().getIconUrl(), AppDir.getDownloadCacheDir()
                    .getAbsolutePath());
            myprofile.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onLinkMemberClick(mMachiTweet.getMember());
                }
            });

            nickname.setText(mMachiTweet.getMember().getNickname());
            nickname.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onLinkMemberClick(mMachiTweet.getMember());
                }
            });

        } else {
            myprofile.setImageDrawable(getResources().getDrawable(R.drawable.common_profile_default));
            myprofile.setDrawableModifier(ProfileGridViewImageAdapter.getCircleCropModifier());
            myprofile.setOnClickListener(null);

            nickname.setText(null);
            nickname.setOnClickListener(null);
        }

        // コンテンツ名
        TextView contentname = (TextView) findViewById(R.id.item_content_name);
        contentname.setText(mMachiTweet.getContentName());

        TextView postdate = (TextView) findViewById(R.id.item_post_date);
        postdate.setText(DateUtils.convert(mMachiTweet.getPostedDateTime(),
                getString(R.string.common_datetime_nosec_format)));

        // つぶやき
        TextView tweetContent = (TextView) findViewById(R.id.item_tweet_content);
        if (mMachiTweet.getMachiTweet() != null) {
            SpannedString spannedString = new SpannedString(mMachiTweet.getMachiTweet());
            // Hashtags in the text are turned into HTML links by HtmlTextUtils before parsing, and
            // the movement method set below routes taps on those links.
            Spanned spanned = Html.fromHtml(HtmlTextUtils.convertHashtag(mMachiTweet.getMachiTweet(),
                    mMachiTweet.getMachiTweetTags()));
            tweetContent.setText(spanned);
            CustomLinkMovementMethod method = new CustomLinkMovementMethod();
            method.setOnUrlClickListener(new OnUrlClickListener() {

                @Override
                public void onUrlClick(TextView textView, Uri url) {
                    // A link with scheme foco and host showTweetList is an in-app hashtag link
                    // whose hasTag query value opens the list for that tag. Every other URL goes
                    // to the browser after a confirmation.
                    if (url.getScheme() != null && url.getScheme().equals("foco") && url.getHost() != null
                            && url.getHost().equals("showTweetList")) {
                        String tag = url.getQueryParameter("hasTag");
                        onLinkTagClick(tag);
                    } else {
                        onLinkURLClick(url);
                    }
                }
            });
            tweetContent.setMovementMethod(method);
        } else {
            tweetContent.setText(null);
        }

        mImagePager = (ViewPager) findViewById(R.id.image_pager);

        mImagePagerAdapter = new ImagePagerAdapter(this);
        mImagePagerAdapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImagePagerAdapter.setBorderWidth(0);

        mImagePager.setAdapter(mImagePagerAdapter);

        // With no image URLs, the image row is hidden; the pager is still bound but empty.
        mImagePagerAdapter.addAll(mMachiTweet.getImageUrls());
        if (mImagePagerAdapter.getCount() == 0) {
            findViewById(R.id.image_line).setVisibility(View.GONE);
        }
        mImagePagerAdapter.notifyDataSetChanged();

        // The page indicator is tied to the pager so it follows the current page.
        PageImageView pageLayer = (PageImageView) findViewById(R.id.pages_icon);
        pageLayer.setViewPager(mImagePager);

        // Both read the counts already stored on mMachiTweet; a tweet like count that is still
        // null is fetched later by updateLikeCount.
        updateLikeCountAndButtonForMachiTweet();
        refreshCommentCount();

        Button shopBtn = (Button) findViewById(R.id.shop_detail_button);
        // The shop button appears only for posts tied to a spot.
        if (TextUtils.isEmpty(mMachiTweet.getSpotId())) {
            shopBtn.setVisibility(View.GONE);
        } else {
            shopBtn.setOnClickListener(btnClickListener);
        }

        ImageView deleteBtn = (ImageView) findViewById(R.id.trash_button);
        deleteBtn.setOnClickListener(btnClickListener);

        mListView = (CommentListView) findViewById(R.id.listview);

        if (mCommentListAdapter == null) {
            mCommentListAdapter = new MachiTweetCommentListAdapter(this, mCommentActionListener);
            mListView.setAdapter(mCommentListAdapter);
        }

        // Tapping the refresh layer loads older comments. With rows present, the adapter's item 0
        // is the border id for BorderMethod.OLDER; with an empty list there is no border, so the
        // newest 5 are fetched and the list is reset.
        mListView.setRefreshListener(new RefreshListener() {

            @Override
            public void onRefreshClicked() {
                mListView.showProgress();

                String lastMachiTweetCommentId = null;
                if (mCommentListAdapter.getCount() > 0) {
                    MachiTweetCommentListItem item = mCommentListAdapter.getItem(0);
                    lastMachiTweetCommentId = item.getMachiTweetCommentId();

                    // This request asks for 6 without reset, so the fetched rows are merged into
                    // the existing ones and duplicates are skipped by insertIfNotExists.
                    mCommentRequestTask = MachiTweetClient.searchComment(mMachiTweet.getContentId(),
                            lastMachiTweetCommentId, StaticTables.BorderMethod.OLDER,
                            6, new MachiTweetCommentListener(false,
                                    false));
                } else {
                    mCommentRequestTask = MachiTweetClient.searchComment(mMachiTweet.getContentId(),
                            lastMachiTweetCommentId, StaticTables.BorderMethod.OLDER,
                            5, new MachiTweetCommentListener(true, false));
                }
            }
        });

        // Initial load: the newest 5 comments, replacing anything in the adapter. The page size 5
        // matches the short-page test in MachiTweetCommentListener.
        mListView.showProgress();
        mCommentRequestTask = MachiTweetClient.searchComment(mMachiTweet.getContentId(), null,
                StaticTables.BorderMethod.OLDER, 5,
                new MachiTweetCommentListener(true, false));

        Button postBtn = (Button) findViewById(R.id.post_button);
        postBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an empty field is ignored; text made only of spaces is still sent.
                String comment = ((EditText) findViewById(R.id.comment)).getText().toString();

                if (!TextUtils.isEmpty(comment)) {
                    LogManager.getInstance().write("tweet_detail", "touch_comment",
                            null);

                    postComment(comment);
                }
            }
        });

        EditText editText = ((EditText) findViewById(R.id.comment));
        // While the comment box has focus, any touch on the scroll view or the comment list hides
        // the keyboard, and returning false lets the touch still scroll or click. The touch
        // listeners are removed when focus leaves.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    View scrollView = (ScrollView) findViewById(R.id.scroll_view);
                    scrollView.setOnTouchListener(new View.OnTouchListener() {

                        public boolean onTouch(View v, MotionEvent event) {
                            hideInput();
                            return false;
                        }
                    });

                    View listView = findViewById(R.id.listview);
                    listView.setOnTouchListener(new View.OnTouchListener() {

                        public boolean onTouch(View v, MotionEvent event) {
                            hideInput();
                            return false;
                        }
                    });
                } else {
                    View scrollView = (ScrollView) findViewById(R.id.scroll_view);
                    scrollView.setOnTouchListener(null);

                    View listView = findViewById(R.id.listview);
                    listView.setOnTouchListener(null);
                }
            }
        });

        View moodView = findViewById(R.id.item_mood);
        WebImageView imageMood = (WebImageView) findViewById(R.id.image_mood);
        TextView moodText = (TextView) findViewById(R.id.text_mood);
        // The mood row needs an id, a name and an icon URL; otherwise it is made INVISIBLE, which
        // keeps its space in the layout, unlike GONE.
        if (mMachiTweet.getMoodId() != null && mMachiTweet.getMoodName() != null
                && mMachiTweet.getPubBinUrlMoodIcon() != null) {
            moodView.setVisibility(View.VISIBLE);
            imageMood.setImageURL(mMachiTweet.getPubBinUrlMoodIcon(),
                    AppDir.getDownloadCacheDir().getAbsolutePath());
            imageMood.setOnCompletedListener(new OnCompletedListener() {
                @Override
                public void onCompleted(WebImageView v, File file, HttpClientException e) {
                    // If the mood icon fails to download, its width is set to 0 with the height
                    // kept, so the text takes the icon's place.
                    if (e != null) {
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, v.getHeight());
                        v.setLayoutParams(param);
                    }
                }
            });
            moodText.setText(mMachiTweet.getMoodName());
            moodView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLinkMoodClick(mMachiTweet);
                }
            });
        } else {
            moodView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shared handler for the shop, like and trash buttons, told apart by view id. Each tap is
     * logged with the post's content id before it acts.
     */
    private OnClickListener btnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.shop_detail_button:
                LogManager.getInstance().write("tweet_detail",
                        "touch_show_shop",
                        Arrays.asList(new String[] { mMachiTweet.getContentId(), mMachiTweet.getSpotId() }));
                startActivity(ShopDetailActivity.createIntent(MachiTweetDetailActivity.this, mMachiTweet.getSpotId(),
                        mMachiTweet.getContentName()));
                break;
            case R.id.like_button:
                LogManager.getInstance().write("tweet_detail",
                        "touch_like",
                        Arrays.asList(new String[] { mMachiTweet.getContentId() }));
                // Passes the post itself as the LikeCountInterface, so the optimistic count change
                // lands on mMachiTweet.
                pushLike(REQUEST_DIALOG_MACHI_TWEET, mMachiTweet.getContentId(), mMachiTweet,
                        (Button) findViewById(R.id.like_button), (TextView) findViewById(R.id.item_like_count));

                break;
            case R.id.trash_button:
                LogManager.getInstance().write("tweet_detail",
                        "touch_report",
                        Arrays.asList(new String[] { mMachiTweet.getContentId() }));
                // Whether this deletes or reports depends on whether the author is the current
                // member; makeDialog decides.
                CustomButtonDialog dialog = makeDialog(REQUEST_DIALOG_MACHI_TWEET, mMachiTweet.getMember(),
                        mMachiTweet.getContentId());
                dialog.show();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Receives like, delete and member taps from comment rows and routes them to the same
     * pushLike, makeDialog and member-link code used for the post, keyed by the comment id.
     */
    private MachiTweetCommentListAdapter.ActionListener mCommentActionListener = new MachiTweetCommentListAdapter.ActionListener() {

        @Override
        public void onLike(MachiTweetCommentListItem item, Button likeButton, TextView likeCountView) {
            LogManager.getInstance().write("tweet_detail",
                    "touch_like",
                    Arrays.asList(new String[] { mMachiTweet.getContentId(), item.getMachiTweetCommentId() }));
            pushLike(REQUEST_DIALOG_MACHI_TWEET_COMMENT, item.getMachiTweetCommentId(), item,
                    likeButton, likeCountView);
        }

        @Override
        public void onDelete(final MachiTweetCommentListItem item) {
            LogManager.getInstance().write("tweet_detail",
                    "touch_report",
                    Arrays.asList(new String[] { mMachiTweet.getContentId(), item.getMachiTweetCommentId() }));
            CustomButtonDialog dialog = makeDialog(REQUEST_DIALOG_MACHI_TWEET_COMMENT,
                    item.getMember(),
                    item.getMachiTweetCommentId());
            dialog.show();
        }

        public void onLinkMemberClick(MachiTweetCommentListItem item) {
            MachiTweetDetailActivity.this.onLinkMemberClick(item.getMember());
        }
    };

    /**
     * Each link handler opens MachiTweetListActivity filtered by member, mood or tag and then
     * finishes this screen, so going back does not return here.
     */
    private void onLinkMemberClick(MachiTweetMember member) {
        Intent intent = MachiTweetListActivity.createIntent(this, MachiTweetListAdapter.LinkType.MEMBER,
                member.getMemberId(), member.getNickname());
        startActivity(intent);
        finish();
    }

    private void onLinkMoodClick(MachiTweetListItem machiTweet) {
        Intent intent = MachiTweetListActivity.createIntent(this, MachiTweetListAdapter.LinkType.MOOD,
                machiTweet.getMoodId(), machiTweet.getMoodName());
        startActivity(intent);
        finish();
    }

    private void onLinkTagClick(String sharpTag) {
        Intent intent = MachiTweetListActivity.createIntent(this, sharpTag);
        startActivity(intent);
        finish();
    }

    /**
     * External links open with ACTION_VIEW only after the user confirms; cancel does nothing.
     */
    private void onLinkURLClick(final Uri url) {
        FocoMessage message = new FocoMessage(this);
        message.showOkCancel(getString(R.string.notification_detail_open_default_browser), new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intent);
            }
        }, null);
    }

    /**
     * Clearing focus first also fires the focus listener in setLayout, which removes the
     * hide-on-touch listeners; then the soft keyboard is hidden for the field's window. The null
     * check keeps this a no-op when the comment view is absent.
     */
    public void hideInput() {
        View v = findViewById(R.id.comment);
        if (v != null) {
            v.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Posts a new comment. On success the field is cleared, the comment count goes up by one (null
     * counts as 0, so it becomes 1), and the newest 5 comments are fetched with isNewPost set, so
     * rows are merged without a reset and the view scrolls to the bottom.
     */
    private void postComment(String comment) {
        showProgressDialog();

        if (!TextUtils.isEmpty(comment)) {
            mCommentRequestTask = MachiTweetClient.postComment(mMachiTweet.getContentId(), comment,
                    MachiTweetProcessType.POST, null,
                    new IPLAssClient.Listener<PostMTCommentResponse.Data>() {

                        @Override
                        public void onSucceeded(PostMTCommentResponse.Data res) throws IPLAssException {
                            mCommentRequestTask = null;
                            hideInput();
                            hideProgressDialog();

                            ((EditText) findViewById(R.id.comment)).setText(null);

                            if (mMachiTweet.getCommentCount() == null) {
                                mMachiTweet.setCommentCount(1);
                            } else {
                                mMachiTweet.setCommentCount(mMachiTweet.getCommentCount() + 1);
                            }
                            refreshCommentCount();

                            mCommentRequestTask = MachiTweetClient.searchComment(mMachiTweet.getContentId(),
                                    null, StaticTables.BorderMethod.OLDER,
                                    5, new MachiTweetCommentListener(false,
                                            true));
                            // The caller receives the updated post under updateMachiTweet.
                            mResultIntent.putExtra("updateMachiTweet", mMachiTweet);
                            setResult(RESULT_OK, mResultIntent);
                        }

                        @Override
                        public void onFailed(IPLAssException ex) {
                            mCommentRequestTask = null;
                            hideProgressDialog();
                            // On failure the typed comment stays in the field, so the user can
                            // send it again.
                            handleIPLAssError(ex, ErrorHandler.TOAST);
                        }
                    });
        }
    }

    /**
     * Fetches current like counts and flags for a batch of comments, plus the post when its like
     * count is unknown. Items are grouped by comment id, so one key covers every row with that id.
     * The post's id is stored with a null list, which updateLikeCountView uses to tell the post's
     * result from a comment's.
     */
    private void updateLikeCount(final MachiTweetCommentListAdapter adapter,
            List<MachiTweetCommentListItem> listOfMTCommentListItem) {

        final Map<String, List<MachiTweetCommentListItem>> map = new HashMap<String, List<MachiTweetCommentListItem>>();
        for (MachiTweetCommentListItem item : listOfMTCommentListItem) {
            if (!map.containsKey(item.getMachiTweetCommentId())) {
                map.put(item.getMachiTweetCommentId(), new ArrayList<MachiTweetCommentListItem>());
            }
            List<MachiTweetCommentListItem> list = map.get(item.getMachiTweetCommentId());
            list.add(item);
        }

        if (mMachiTweet.getLikeCount() == null) {
            map.put(mMachiTweet.getContentId(), null);
        }

        // Nothing to ask for: no comments were given and the post's count is already known.
        if (map.keySet().size() == 0) {
            return;
        }

        // One request covers all keys; a failure only shows a toast and leaves the counts as they
        // were.
        mLikeRequestTask = LikeClient.getLikeDetail(StaticTables.LikeType.BOTH, map.keySet(),
                new IPLAssClient.Listener<List<LikeModel>>() {

                    @Override
                    public void onSucceeded(List<LikeModel> res) throws IPLAssException {
                        if (res != null) {
                            updateLikeCountView(res, map, adapter);
                        }
                        mLikeRequestTask = null;
                    }

                    @Override
                    public void onFailed(IPLAssException ex) {
                        mLikeRequestTask = null;
                        handleIPLAssError(ex, ErrorHandler.TOAST);
                    }
                });
    }

    /**
     * A result whose content id has no list in the map updates mMachiTweet and the post's like
     * views; this covers the post's null entry as well as any id not in the map. Comment items are
     * changed in place, and one notifyDataSetChanged then redraws them.
     */
    private void updateLikeCountView(List<LikeModel> likeList, Map<String, List<MachiTweetCommentListItem>> map,
            MachiTweetCommentListAdapter adapter) {
        for (LikeModel model : likeList) {
            List<MachiTweetCommentListItem> list = map.get(model.getContentId());
            if (list != null) {
                for (MachiTweetCommentListItem item : list) {
                    item.setLikeCount(model.getLikeCount());
                    item.setControlFlag(model.getControlFlag());
                }
            } else {
                mMachiTweet.setLikeCount(model.getLikeCount());
                mMachiTweet.setControlFlag(model.getControlFlag());
                updateLikeCountAndButtonForMachiTweet();
            }
        }

        refreshCommentList();
    }

    /**
     * Redraws the rows, then shows the load-older layer only while mRestCommentCount is positive.
     * Both fields are null-checked because they are set in setLayout.
     */
    private void refreshCommentList() {
        if (mCommentListAdapter != null) {
            mCommentListAdapter.notifyDataSetChanged();
        }

        if (mListView != null) {
            if (mRestCommentCount != null && mRestCommentCount > 0) {
                mListView.showRefreshLayer();
            } else {
                mListView.hideRefreshLayer();
            }
        }
    }

    /**
     * A null count leaves the text empty rather than showing 0.
     */
    private void refreshCommentCount() {
        TextView commentCount = (TextView) findViewById(R.id.item_comment_count);

        if (mMachiTweet.getCommentCount() != null) {
            commentCount.setText(mMachiTweet.getCommentCount().toString());
        } else {
            commentCount.setText(null);
        }
    }

    /**
     * The like button is enabled only when the control flag is NOT_PUSHED_YET; a null or any other
     * flag disables it. The shared click listener is attached again on every call.
     */
    private void updateLikeCountAndButtonForMachiTweet() {
        TextView likecount = (TextView) findViewById(R.id.item_like_count);
        if (mMachiTweet.getLikeCount() != null) {
            likecount.setText(mMachiTweet.getLikeCount().toString());
        } else {
            likecount.setText(null);
        }

        Button likeBtn = (Button) findViewById(R.id.like_button);
        likeBtn.setOnClickListener(btnClickListener);
        if (mMachiTweet.getControlFlag() != null && mMachiTweet.getControlFlag() == ControlFlag.NOT_PUSHED_YET) {
            likeBtn.setEnabled(true);
        } else {
            likeBtn.setEnabled(false);
        }
    }

    /**
     * Likes a post or comment optimistically: the old count (null taken as 0) is kept, and the
     * model and view show it plus one with the button disabled before the request. For example, a
     * count of 3 shows 4 at once; on failure it goes back to 3, the button is enabled again and
     * the error is shown. Request codes other than the two dialog codes return at once.
     */
    private void pushLike(int requestCode, String contentId, final LikeCountInterface item, final Button button,
            final TextView likeCount) {
        ContentType type = null;
        switch (requestCode) {
        case REQUEST_DIALOG_MACHI_TWEET:
            type = ContentType.MACHI_TWEET;
            break;
        case REQUEST_DIALOG_MACHI_TWEET_COMMENT:
            type = ContentType.MACHI_TWEET_COMMENT;
            break;
        default:
            return;
        }

        // 元のイイネ数を保存しとく
        final Integer lc = item.getLikeCount() != null ? item.getLikeCount() : 0;

        // カウントアップ
        item.setLikeCount(lc + 1);
        likeCount.setText(String.valueOf(lc + 1));
        button.setEnabled(false);

        mLikeRequestTask = LikeClient.pushLikeButton(type, contentId,
                new IPLAssClient.Listener<PushLikeButtonResponse.Data>() {

                    @Override
                    public void onSucceeded(PushLikeButtonResponse.Data res) {
                        mLikeRequestTask = null;

                        // The result carries mMachiTweet under machiTweetLike even when a comment
                        // was liked.
                        mResultIntent.putExtra("machiTweetLike", mMachiTweet);
                        setResult(RESULT_OK, mResultIntent);

                        // For a comment, the server's count and flag are fetched again to replace
                        // the local +1; the post keeps its local count.
                        if (item instanceof MachiTweetCommentListItem) {
                            ArrayList<MachiTweetCommentListItem> listOfMTCommentListItem = new ArrayList<MachiTweetCommentListItem>();
                            listOfMTCommentListItem.add((MachiTweetCommentListItem) item);
                            updateLikeCount(mCommentListAdapter, listOfMTCommentListItem);
                        }
                    }

                    @Override
                    public void onFailed(IPLAssException ex) {
                        mLikeRequestTask = null;

                        // 失敗したので元に戻す
                        item.setLikeCount(lc);
                        likeCount.setText(String.valueOf(lc));
                        button.setEnabled(true);
                        showErrorToast(ex.getMessage());
                    }
                });
    }

    /**
     * Builds the delete-or-report dialog for a post or a comment. The outcome depends on self and
     * the request code, giving four cases that are matched in the same order in the texts, the
     * button handler and both callbacks.
     */
    private CustomButtonDialog makeDialog(final int requestCode, MachiTweetMember member, final String id) {

        String titleMessage = "";
        String buttonText = "";
        // A null member is treated as another member's post. Whether the current member wrote the
        // post decides between delete and report.
        final boolean self = member != null && member.getMemberId().equals(FocoAppPrefs.getMemberId());

        if (self && requestCode == REQUEST_DIALOG_MACHI_TWEET) {
            titleMessage = getString(R.string.tweet_detail_tweet_confirm_delete);
            buttonText = getString(R.string.tweet_detail_delete_tweet);
        } else if (self && requestCode == REQUEST_DIALOG_MACHI_TWEET_COMMENT) {
            titleMessage = getString(R.string.tweet_detail_comment_confirm_delete);
            buttonText = getString(R.string.tweet_detail_delete_comment);
        } else if (!self && requestCode == REQUEST_DIALOG_MACHI_TWEET) {
            titleMessage = getString(R.string.tweet_detail_tweet_confirm_report);
            buttonText = getString(R.string.tweet_detail_report_tweet);
        } else if (!self && requestCode == REQUEST_DIALOG_MACHI_TWEET_COMMENT) {
            titleMessage = getString(R.string.tweet_detail_comment_confirm_report);
            buttonText = getString(R.string.tweet_detail_report_comment);
        }
        // The button id carries the request code. The click handler below branches on
        // button.getId(), not on its own requestCode parameter.
        final DialogButton btnDel = new DialogButton(requestCode, buttonText);
        final CustomButtonDialog dialog = CustomButtonDialog.createInstance(this, 0);

        dialog.add(btnDel).addCancel().message(titleMessage);

        // One raw listener shared by all four actions; the response body is not read, and only the
        // case decides what happens. Only the two delete paths show a progress dialog, so only
        // they hide it.
        final Listener listener = new IPLAssClient.Listener() {

            @Override
            public void onSucceeded(Object res) {
                if (self && requestCode == REQUEST_DIALOG_MACHI_TWEET) {
                    hideProgressDialog();
                    // A deleted post ends the screen and hands the caller the post under
                    // machiTweetDelete.
                    mResultIntent.putExtra("machiTweetDelete", mMachiTweet);
                    setResult(RESULT_OK, mResultIntent);
                    finish();
                } else if (self && requestCode == REQUEST_DIALOG_MACHI_TWEET_COMMENT) {
                    if (mCommentListAdapter != null) {
                        // The comment is removed from the adapter and the count is lowered by one,
                        // so a count of 4 becomes 3; a null count becomes 0.
                        mCommentListAdapter.removeByCommentId(id);

                        if (mMachiTweet.getCommentCount() == null) {
                            mMachiTweet.setCommentCount(0);
                        } else {
                            mMachiTweet.setCommentCount(mMachiTweet.getCommentCount() - 1);
                        }
                        refreshCommentCount();
                        refreshCommentList();

                        mResultIntent.putExtra("updateMachiTweet", mMachiTweet);
                        setResult(RESULT_OK, mResultIntent);
                    }
                    hideProgressDialog();
                } else if (!self && requestCode == REQUEST_DIALOG_MACHI_TWEET) {
                    // A report changes nothing on screen; it only shows the success text as a
                    // toast.
                    showErrorToast(getString(R.string.webapi_040_005_success));
                } else if (!self && requestCode == REQUEST_DIALOG_MACHI_TWEET_COMMENT) {
                    showErrorToast(getString(R.string.webapi_040_005_success));
                }
                mDeleteRequestTask = null;
            }

            @Override
            public void onFailed(IPLAssException ex) {
                if (self && requestCode == REQUEST_DIALOG_MACHI_TWEET) {
                    hideProgressDialog();
                    showErrorToast(ex.getMessage());
                } else if (self && requestCode == REQUEST_DIALOG_MACHI_TWEET_COMMENT) {
                    hideProgressDialog();
                    showErrorToast(ex.getMessage());
                } else if (!self && requestCode == REQUEST_DIALOG_MACHI_TWEET) {
                    showErrorToast(ex.getMessage());
                } else if (!self && requestCode == REQUEST_DIALOG_MACHI_TWEET_COMMENT) {
                    showErrorToast(ex.getMessage());
                }
                mDeleteRequestTask = null;
            }
        };

        dialog.listener(new CustomButtonDialog.OnClickListener() {

            @Override
            public void onDialogButtonClick(int requestCode, DialogButton button) {
                if (self && button.getId() == REQUEST_DIALOG_MACHI_TWEET) {
                    showProgressDialog();

                    // Deleting a post goes through postMachiTweet with DELETE and only the id set;
                    // deleting a comment goes through postComment with DELETE.
                    mDeleteRequestTask = MachiTweetClient
                            .postMachiTweet(null, null, null, null, MachiTweetProcessType.DELETE,
                                    id, null, false, false, false,
                                    listener);
                } else if (self && button.getId() == REQUEST_DIALOG_MACHI_TWEET_COMMENT) {
                    showProgressDialog();
                    mDeleteRequestTask = MachiTweetClient.postComment(null, null, MachiTweetProcessType.DELETE,
                            id, listener);
                } else if (!self && button.getId() == REQUEST_DIALOG_MACHI_TWEET) {
                    // Reports send a fixed reason: MORAL for a post, DISCOMFORT for a comment.
                    mDeleteRequestTask = MachiTweetClient.reportUnsuitablePost(id,
                            MachiTweetReportType.TWEET, ReportReason.MORAL, listener);
                } else if (!self && button.getId() == REQUEST_DIALOG_MACHI_TWEET_COMMENT) {
                    mDeleteRequestTask = MachiTweetClient.reportUnsuitablePost(id,
                            MachiTweetReportType.COMMENT, ReportReason.DISCOMFORT, listener);
                }
            }
        }).make();
        return dialog;
    }

    /**
     * Sizes the pager to a 4:3 ratio from its current width, so a width of 720 gives a height of
     * 540. It runs when the window gains focus, since a view's width is still 0 before its first
     * layout.
     */
    private void setSizeImagePager() {
        if (mImagePager != null) {
            int width = mImagePager.getWidth();
            int height = (int) (width * 3F / 4F);
            mImagePager.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            setSizeImagePager();
        }
    }

    /**
     * Cancels every pending request and clears its field before the activity pauses.
     */
    @Override
    protected void onPause() {
        if (mCommentRequestTask != null) {
            mCommentRequestTask.cancel();
            mCommentRequestTask = null;
        }
        if (mLikeRequestTask != null) {
            mLikeRequestTask.cancel();
            mLikeRequestTask = null;
        }
        if (mDeleteRequestTask != null) {
            mDeleteRequestTask.cancel();
            mDeleteRequestTask = null;
        }

        if (mTweetRequestTask != null) {
            mTweetRequestTask.cancel();
            mTweetRequestTask = null;
        }

        super.onPause();
    }

    /**
     * Handles one page of comments. resetAfterFetch clears the list first and recomputes the
     * remainder from the total; isNewPost marks the fetch after posting, which leaves the
     * remainder unchanged and scrolls to the bottom.
     */
    private class MachiTweetCommentListener extends IPLAssClient.Listener<List<MachiTweetComment>> {
        private boolean mIsResetAfterFetch;
        private boolean mIsNewPost;
        
        public MachiTweetCommentListener(boolean resetAfterFetch, boolean isNewPost) {
            mIsResetAfterFetch = resetAfterFetch;
            mIsNewPost = isNewPost;
        }
        
        @Override
        public void onSucceeded(List<MachiTweetComment> res) {
            mCommentRequestTask = null;
            List<MachiTweetCommentListItem> listOfMTCommentListItem = new ArrayList<MachiTweetCommentListItem>();
            if (res != null) {
                for (MachiTweetComment comment : res) {
                    listOfMTCommentListItem.add(new MachiTweetCommentListItem(comment));
                }
            }
            
            int fetchCount = 0;
            
            // Creates the adapter here if none exists yet, so the merge below always has one.
            if (mCommentListAdapter == null) {
                mCommentListAdapter = new MachiTweetCommentListAdapter(MachiTweetDetailActivity.this, mCommentActionListener);
                mListView.setAdapter(mCommentListAdapter);
            }
            
            if (mIsResetAfterFetch) {
                mCommentListAdapter.clear();
            }

            // Each item is inserted at insertPos: 0 for loads of the newest or older comments, and
            // -1 after a new post.
            int insertPos = 0;
            if (mIsNewPost) {
                insertPos = -1;
            }

            // The server's list is reversed before insertion, and fetchCount counts only items
            // that were not already in the adapter.
            Collections.reverse(listOfMTCommentListItem);
            
            for (MachiTweetCommentListItem item : listOfMTCommentListItem) {
                if (mCommentListAdapter.insertIfNotExists(item, insertPos)) {
                    fetchCount = fetchCount + 1;
                }
            }
            
            // On a reset, the remainder is the total minus what was added. For example, 12
            // comments with 5 added leaves 7, and the refresh layer is shown. Otherwise, unless this
            // is a new post, the previous remainder is reduced. Items skipped by insertIfNotExists as duplicates are
            // not counted.
            if (mIsResetAfterFetch) {
                if (mMachiTweet.getCommentCount() == null) {
                    mRestCommentCount = 0;
                } else {
                    mRestCommentCount = mMachiTweet.getCommentCount() - fetchCount;
                }
            } else if (!mIsNewPost) {
                mRestCommentCount = mRestCommentCount - fetchCount;
            }
            
            // A page of fewer than 5 means no older comments remain, so the remainder is forced to
            // 0 and the adapter's count becomes the comment count. For example, if the post said 4
            // but only 3 rows are held, the count is set to 3, redrawn and returned as
            // updateMachiTweet. The Integer is unboxed here, so the values compare by number.
            if (listOfMTCommentListItem.size() < 5) {
                mRestCommentCount = 0;
                
                if (mMachiTweet.getCommentCount() == null
                        || mMachiTweet.getCommentCount() != mCommentListAdapter.getCount()) {
                    mMachiTweet.setCommentCount(mCommentListAdapter.getCount());
                    refreshCommentCount();
                    mResultIntent.putExtra("updateMachiTweet", mMachiTweet);
                    setResult(RESULT_OK, mResultIntent);
                }
            }
            
            // Like details are then fetched for this page's rows only, and the list and its
            // refresh layer are redrawn.
            updateLikeCount(mCommentListAdapter, listOfMTCommentListItem);
            refreshCommentList();
            
            // After a new post, the scroll view is scrolled to its end, posted with a 10 ms delay
            // instead of being run at once.
            if (mIsNewPost) {
                // スクロール
                mListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ScrollView sv = (ScrollView) findViewById(R.id.scroll_view);
                        sv.setSmoothScrollingEnabled(true);
                        sv.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 10);
            }
        }

        @Override
        public void onFailed(IPLAssException ex) {
            // A failed page shows the error in the list's progress area, and the rows already
            // loaded stay.
            mListView.showProgressError(ex.getMessage());
            mCommentRequestTask = null;
        }

    }
}
