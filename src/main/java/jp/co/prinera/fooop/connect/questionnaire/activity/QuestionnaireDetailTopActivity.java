/*
 * Shows the top page of one questionnaire and leads the user either to answering it or to its
 * reward. onCreate takes either a serialized questionnaire or a bare content id from the intent.
 * With only an id, checkQuestionnaire fetches the full list and picks the matching entry, and then
 * setLayout fills the shop, greeting, description, incentive and button areas. The answer button
 * starts the choose screen for a result, and onActivityResult closes this screen on completion or
 * on a return-to-list result. onPause cancels pending fetches, and the mFetchCancelled flag lets
 * onResume restart a questionnaire fetch that was cut off.
 */
package jp.co.prinera.fooop.connect.questionnaire.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.Log;
import com.zalsavel.widget.WebImageView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.fetcher.QuestionnaireFetcher;
import jp.co.prinera.fooop.connect.base.fetcher.StampCardFetcher;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.Questionnaire;
import jp.co.prinera.fooop.connect.base.model.StampCard;
import jp.co.prinera.fooop.connect.base.model.StampCardStatus;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.coupon.activity.CouponDetailActivity;
import jp.co.prinera.fooop.connect.favorite.Bookmarker;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.point.activity.PointInfoActivity;
import jp.co.prinera.fooop.connect.questionnaire.view.QuestionnaireListAdapter.QuestionnaireListItem;
import jp.co.prinera.fooop.connect.shop.activity.ShopDetailActivity;
import jp.co.prinera.fooop.connect.stamp.activity.StampDetailActivity;
import jp.co.prinera.fooop.connect.stamp.view.StampListAdapter;

/**
 * アンケート詳細画面クラス
 */
public class QuestionnaireDetailTopActivity extends BaseActivity {

    // PARAM_CONTENT_ID
    public static final String PARAM_CONTENT_ID = "content_id";
    // PARAM_QUESTIONNAIRE
    private static final String PARAM_QUESTIONNAIRE = "questionnaire";
    // PARAM_SHOW_SHOP_DETAIL_BUTTON
    public static final String PARAM_SHOW_SHOP_DETAIL_BUTTON = "show_shop_detail_button";

    // QUESTIONNAIRE_CHOOSE_REQUEST_CODE
    private static final int QUESTIONNAIRE_CHOOSE_REQUEST_CODE = 100;

    // TAG
    private static final String TAG = QuestionnaireDetailTopActivity.class.getSimpleName();

    // お店詳細ボタン表示フラグ
    private boolean mShowShopDetailButton = false;
    // アンケートデータ
    private QuestionnaireListItem mQuestionnaire;
    // アンケートフェッチャー
    private QuestionnaireFetcher mFetcher;
    // アンケートID
    private String mQuestionnaireId = null;
    // スタンプカードフェッチャー
    private StampCardFetcher mStampFetcher;
    // アンケート取得中断フラグ
    private boolean mFetchCancelled = false;

    /**
     * アンケートを詳細画面をインテントに作成する。
     *
     * @param context コンテキスト
     * @param questionnaire アンケート
     * @param showShopDetailButton お店詳細ボタンを表示するか
     * @return インテント
     */
    public static Intent createIntent(final Context context, final Questionnaire questionnaire, final boolean showShopDetailButton) {
        // The questionnaire object travels in the intent, so onCreate can lay out the screen at
        // once without any fetch.
        Intent intent = new Intent(context, QuestionnaireDetailTopActivity.class);
        intent.putExtra(PARAM_QUESTIONNAIRE, questionnaire);
        intent.putExtra(PARAM_SHOW_SHOP_DETAIL_BUTTON, showShopDetailButton);
        return intent;
    }

    /**
     * アンケートを詳細画面をインテントに作成する。
     *
     * @param context コンテキスト
     * @param showShopDetailButton お店詳細ボタンを表示するか
     * @param contentId コンテンツID
     * @return インテント
     */
    public static Intent createIntent(final Context context, final String contentId, final boolean showShopDetailButton) {
        // Only the id travels here, so onCreate leaves mQuestionnaire null and checkQuestionnaire
        // has to look the entry up in the fetched list.
        Intent intent = new Intent(context, QuestionnaireDetailTopActivity.class);
        intent.putExtra(PARAM_CONTENT_ID, contentId);
        intent.putExtra(PARAM_SHOW_SHOP_DETAIL_BUTTON, showShopDetailButton);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreat()");
        super.onCreate(savedInstanceState);
        // インテントからアンケートデータを取得
        Serializable obj = getIntent().getSerializableExtra(PARAM_QUESTIONNAIRE);
        // A QuestionnaireListItem is used as it is and a plain Questionnaire is wrapped. Any other
        // Serializable, or none, leaves mQuestionnaire null, and the content id extra is used
        // instead.
        if (obj != null) {
            // カスタムクラスのインスタンスに変換
            if (obj instanceof QuestionnaireListItem) {
                mQuestionnaire = (QuestionnaireListItem) obj;
            } else if (obj instanceof Questionnaire) {
                mQuestionnaire = new QuestionnaireListItem((Questionnaire) obj);
            }
        }

        // アンケートデータを取得
        if (mQuestionnaire == null) {
            // Without an object in the intent the id comes from PARAM_CONTENT_ID. It stays null
            // when neither extra was set, and then checkQuestionnaire does nothing and setLayout
            // returns at once.
            mQuestionnaireId = getIntent().getStringExtra(PARAM_CONTENT_ID);
        } else {
            mQuestionnaireId = mQuestionnaire.getQuestionnaireId();
        }
        // お店詳細ボタン表示フラグ取得
        mShowShopDetailButton = getIntent().getBooleanExtra(PARAM_SHOW_SHOP_DETAIL_BUTTON, false);

        // コンテンツビュー表示
        inflateContentView(R.layout.questionnaire_detail_top);

        // ヘッダ設定
        if(mQuestionnaire != null && !TextUtils.isEmpty(mQuestionnaire.getSpotId())) {
            // The spot-specific header button needs a spot id. For an id-only start the plain
            // button is set here, and checkQuestionnaire sets the spot version once the fetch has
            // found the item.
            setTitleMachiTweetButton(mQuestionnaire.getSpotId());
        } else {
            setTitleMachiTweetButton();
        }
        setTitleMyCodeButton();
        showTitleLogo();
        setTitleBackButton();

        // アンケート情報の確認
        checkQuestionnaire();
        // レイアウトの設定
        setLayout(mQuestionnaire);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the choose screen, started by answerButtonAction with this request
        // code, are handled here.
        if (requestCode ==QUESTIONNAIRE_CHOOSE_REQUEST_CODE) {
            // The completion code is handed on to this screen's own caller before finishing, so
            // the caller also learns that the questionnaire was answered.
            if (resultCode == QuestionnaireCompleteActivity.RESULT_QUESTIONNAIRE_COMPLETE) {
                setResult(QuestionnaireCompleteActivity.RESULT_QUESTIONNAIRE_COMPLETE);
                finish();
            } else if (resultCode == QuestionnaireDetailChooseActivity.RETURN_LIST_RESULT_CODE) {
                // A return-to-list result closes this screen without setting a result. Any other
                // result code leaves the screen open as it was.
                finish();
            }
        }
    }

    /**
     * アンケート情報の取得を行います。
     */
    private void checkQuestionnaire() {
        // データがない場合
        if (mQuestionnaire == null && mQuestionnaireId != null) {
            // プログレスバーの表示
            showProgressDialog();
            // レイアウトを非表示に
            invisibleLayout();
            // Keeping the fetcher in mFetcher lets onPause cancel it. A non-null mFetcher is also
            // how onPause knows that a questionnaire fetch is still in progress.
            mFetcher = new QuestionnaireFetcher();
            // 全件取得
            mFetcher.getQuestionnaireList(new QuestionnaireFetcher.Callback() {
                @Override
                public void onFetched(List<Questionnaire> list, QuestionnaireFetcher.From from, QuestionnaireFetcher.Kind kind) {
                    // Deliveries of other kinds are ignored. Each ALL delivery overwrites
                    // mQuestionnaire, and it sets null when the id is not in that list.
                    if (QuestionnaireFetcher.Kind.ALL.equals(kind)) {
                        mQuestionnaire = getQuestionnaireListItemById(mQuestionnaireId, list);
                    }
                }

                @Override
                public void onCompleted() {
                    // Cleared first so that a later onPause no longer treats this fetch as pending
                    // and does not drop the item just found.
                    mFetcher = null;
                    // プログレスバーの非表示
                    hideProgressDialog();
                    // Reached when no ALL delivery contained the id. The dialog's button finishes
                    // the screen, and the layout stays hidden as invisibleLayout left it.
                    if (mQuestionnaire == null) {
                        String message = String.format(getString(R.string.common_content_not_found), getString(R.string.common_questionnaire));
                        showErrorDialog(message, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        return;
                    }
                    // レイアウトの設定
                    setLayout(mQuestionnaire);
                    // At onCreate the header button was set without a spot because the item was
                    // unknown. Now that the spot id is known, the button is set again with it.
                    if (mQuestionnaire != null && !TextUtils.isEmpty(mQuestionnaire.getSpotId())) {
                        // MachiTwitterボタン
                        setTitleMachiTweetButton(mQuestionnaire.getSpotId());
                    }
                }

                @Override
                public void onFailed(IPLAssException e, QuestionnaireFetcher.From from, QuestionnaireFetcher.ErrorLevel level) {
                    // Any fetch failure shows the same content-not-found message as a missing id,
                    // and clicking the dialog closes the screen.
                    String message = String.format(getString(R.string.common_content_not_found), getString(R.string.common_questionnaire));
                    showErrorDialog(message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * ID からアンケートリストを取得します。
     *
     * @param id ID
     * @param list アンケートリスト
     * @return アンケートデータアイテム
     */
    private QuestionnaireListItem getQuestionnaireListItemById(String id, List<Questionnaire> list) {
        // Scans the list in order and wraps the first entry whose id equals the given id. It
        // returns null when the id or the list is null or nothing matches. For example, id q2 with
        // entries q1, q2, q2 wraps the first q2 and stops the loop.
        QuestionnaireListItem ret = null;
        if(id != null &&  list != null) {
            for(Questionnaire i : list) {
                if(id.equals(i.getQuestionnaireId())) {
                    ret = new QuestionnaireListItem(i);
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * レイアウトの設定を行います。
     *
     * @param item QuestionnaireListItem
     */
    private void setLayout(QuestionnaireListItem item) {
        // Null happens on an id-only start before the fetch finishes. checkQuestionnaire calls
        // this method again once the item is found, so nothing is lost by returning here.
        if (item == null) {
            return;
        }

        // スポット
        Spot shop = FocoBuildingMap.getInstance().getSpot(item.getSpotId());
        // The site is the fallback source of icon and name when the item's spot id is not on the
        // building map.
        Site site = FocoBuildingMap.getInstance().getSite();

        // お店画像
        findViewById(R.id.shop_layout).setVisibility(View.VISIBLE);
        // Shown explicitly because invisibleLayout hides these views while a fetch is running.
        findViewById(R.id.shop_line).setVisibility(View.VISIBLE);
        WebImageView icon = (WebImageView) findViewById(R.id.icon_image);
        // Icon order is the item's shop icon when the spot exists, otherwise the site icon,
        // otherwise the bundled default. The error drawable is set before the URL so that a failed
        // download falls back to the default image.
        if (shop != null) {
            icon.setErrorDrawable(getResources().getDrawable(R.drawable.pub_bin_default));
            icon.setImageURL(item.getShopIconUrl(), AppDir.getDownloadCacheDir().getPath());
        } else if (site != null) {
            icon.setErrorDrawable(getResources().getDrawable(R.drawable.pub_bin_default));
            icon.setImageURL(site.getIconUrl(), AppDir.getDownloadCacheDir().getPath());
        } else {
            // Neither spot nor site is known, so the default image is set directly with no
            // download.
            icon.setImageDrawable(getResources().getDrawable(R.drawable.pub_bin_default));
        }
        // ブックマークマーク
        if(Bookmarker.getInstance().isBookmarked(item.getSpotId())) {
            ((ImageView) findViewById(R.id.bookmark_image)).setVisibility(View.VISIBLE);
        }
        // タイトル
        TextView title = (TextView) findViewById(R.id.item_label);
        // The questionnaire name is shown whether or not the spot or site could be resolved.
        title.setText(item.getName());
        // スポット
        TextView shopName = (TextView) findViewById(R.id.item_shop_name);
        if (shop != null) {
            // The shop name is taken from the item, not from the resolved spot. The spot lookup
            // only decides whether this branch runs.
            shopName.setText(item.getShopName());
        } else if (site != null) {
            // With no spot, the site name is shown. With neither spot nor site, the text stays as
            // the layout defines it.
            shopName.setText(FocoBuildingMap.getInstance().getSite().getName());
        }

        // スポット詳細ボタン
        View shopDetailLayout = findViewById(R.id.shop_detail_layout);
        View shopDetailLine = findViewById(R.id.shop_detail_line);
        Button shopDetailbtn = (Button) findViewById(R.id.shop_detail_button);
        // The button shows only when the spot exists on the map and the caller asked for it
        // through PARAM_SHOW_SHOP_DETAIL_BUTTON. In the other case the listener is removed as well
        // as the views being hidden.
        if(shop != null && mShowShopDetailButton) {
            shopDetailLayout.setVisibility(View.VISIBLE);
            shopDetailLine.setVisibility(View.VISIBLE);
            shopDetailbtn.setOnClickListener(shopDetailButtonAction);
        } else {
            shopDetailLayout.setVisibility(View.GONE);
            shopDetailLine.setVisibility(View.GONE);
            shopDetailbtn.setOnClickListener(null);
        }

        //スポットあいさつ文
        View greetingLayout = findViewById(R.id.top_greeting_layout);
        View greetingLine = findViewById(R.id.top_greeting_line);
        TextView greetingText = (TextView) findViewById(R.id.top_greeting);
        // The greeting block and its divider line are shown or hidden together.
        String greetingString = item.getTopGreeting();
        // A null greeting and an empty greeting both hide the block, because TextUtils.isEmpty
        // treats them alike.
        if(!(TextUtils.isEmpty(greetingString))) {
            greetingLayout.setVisibility(View.VISIBLE);
            greetingLine.setVisibility(View.VISIBLE);
            greetingText.setText(greetingString);
        } else {
            greetingLayout.setVisibility(View.GONE);
            greetingLine.setVisibility(View.GONE);
        }

        // アンケート詳細のセット
        setDescriptionArea(item);

        // インセンティブの設定
        setIncentiveArea(item);

        // ボタンの設定
        setButton(item);
    }

    /**
     * アンケート詳細のセットを行います。
     *
     * @param item QuestionnaireListItem
     */
    private void setDescriptionArea(QuestionnaireListItem item) {
        // 概要
        View summaryLayout = findViewById(R.id.top_summary_layout);
        TextView summaryText = (TextView) findViewById(R.id.top_summary);
        // Summary and explanation are each shown only when their text is not empty, and each one
        // hides independently of the other.
        String summaryString = item.getTopSummary();
        if(!TextUtils.isEmpty(summaryString)) {
            summaryLayout.setVisibility(View.VISIBLE);
            summaryText.setText(summaryString);
        } else {
            summaryLayout.setVisibility(View.GONE);
        }

        // 詳細
        View explanationLayout = findViewById(R.id.top_explanation_layout);
        TextView explanationText = (TextView) findViewById(R.id.top_explanation);
        // The explanation is handled the same way as the summary. The shared heading below depends
        // on both texts.
        String explanationString = item.getTopExplanation();
        if(!TextUtils.isEmpty(explanationString)) {
            explanationLayout.setVisibility(View.VISIBLE);
            explanationText.setText(explanationString);
        } else {
            explanationLayout.setVisibility(View.GONE);
        }

        // アンケートの詳細がなければ非表示に
        View descriptionLabel = findViewById(R.id.top_description_label);
        View descriptionLine = findViewById(R.id.top_description_line);
        // The heading and its line hide only when both texts are empty. For example, summary "abc"
        // with an empty explanation keeps the heading and hides only the explanation block.
        if(TextUtils.isEmpty(summaryString) && TextUtils.isEmpty(explanationString)) {
            descriptionLabel.setVisibility(View.GONE);
            descriptionLine.setVisibility(View.GONE);
        } else {
            descriptionLabel.setVisibility(View.VISIBLE);
            descriptionLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * インセンティブの設定を行います。
     *
     * @param item QuestionnaireListItem
     */
    private void setIncentiveArea(QuestionnaireListItem item) {
        // The section's label, line, title and detail views share visibility, and within a shown
        // section exactly one of the three type icons is made visible.
        View incentiveLabel = findViewById(R.id.incentive_label);
        View incentiveLine = findViewById(R.id.incentive_line);
        View incentiveTitleLayout = findViewById(R.id.incentive_title_layout);
        View incentiveDetailLayout = findViewById(R.id.incentive_detail_layout);

        View couponIcon = findViewById(R.id.coupon_icon);
        View pointIcon = findViewById(R.id.point_icon);
        View stampIcon = findViewById(R.id.stamp_icon);
        TextView incentiveDetailText = (TextView) findViewById(R.id.incentive_detail);

        // インセンティブの種類がスタンプ、ポイント、クーポンのいずれかの場合のみインセンティブ表示
        // 利用フラグON && インセンティブタイプセット時にインセンティブ表示
        if(item.getUseIncFlg() && item.getIncentiveType() != null) {
            // STAMP and POINT show the incentive value followed by a unit string. COUPON shows the
            // incentive title instead. Any other type hides the section, the same way as when the
            // flag is off or the type is null.
            switch (item.getIncentiveType()) {
                case STAMP:
                    incentiveLabel.setVisibility(View.VISIBLE);
                    incentiveLine.setVisibility(View.VISIBLE);
                    incentiveTitleLayout.setVisibility(View.VISIBLE);
                    incentiveDetailLayout.setVisibility(View.VISIBLE);

                    couponIcon.setVisibility(View.GONE);
                    pointIcon.setVisibility(View.GONE);
                    stampIcon.setVisibility(View.VISIBLE);

                    // The leading empty string makes the value concatenate as text. A value of 5
                    // gives "5" followed by the stamp unit text.
                    incentiveDetailText.setText("" + item.getIncentiveValue() + getText(R.string.common_stamp));
                    break;
                case POINT:
                    incentiveLabel.setVisibility(View.VISIBLE);
                    incentiveLine.setVisibility(View.VISIBLE);
                    incentiveTitleLayout.setVisibility(View.VISIBLE);
                    incentiveDetailLayout.setVisibility(View.VISIBLE);

                    couponIcon.setVisibility(View.GONE);
                    pointIcon.setVisibility(View.VISIBLE);
                    stampIcon.setVisibility(View.GONE);

                    // Same shape as the stamp case, with the point icon and the point unit string.
                    incentiveDetailText.setText("" + item.getIncentiveValue() + getText(R.string.common_point));
                    break;
                case COUPON:
                    incentiveLabel.setVisibility(View.VISIBLE);
                    incentiveLine.setVisibility(View.VISIBLE);
                    incentiveTitleLayout.setVisibility(View.VISIBLE);
                    incentiveDetailLayout.setVisibility(View.VISIBLE);

                    couponIcon.setVisibility(View.VISIBLE);
                    pointIcon.setVisibility(View.GONE);
                    stampIcon.setVisibility(View.GONE);

                    // A coupon has no count to show, so its title is the detail text.
                    incentiveDetailText.setText(item.getIncentiveTitle());
                    break;
                default:
                    // インセンティブなし
                    incentiveLabel.setVisibility(View.GONE);
                    incentiveLine.setVisibility(View.GONE);
                    incentiveTitleLayout.setVisibility(View.GONE);
                    incentiveDetailLayout.setVisibility(View.GONE);
                    break;
            }
        } else {
            // インセンティブなし
            incentiveLabel.setVisibility(View.GONE);
            incentiveLine.setVisibility(View.GONE);
            incentiveTitleLayout.setVisibility(View.GONE);
            incentiveDetailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * ボタンの設定を行います。
     *
     * @param item QuestionnaireListItem
     */
    private void setButton(QuestionnaireListItem item) {
        View buttonLayout = findViewById(R.id.button_layout);
        Button incentiveButton = (Button) findViewById(R.id.incentive_button);
        Button answerButton = (Button) findViewById(R.id.answer_button);
        // An answered questionnaire shows only the incentive button, and an unanswered one shows
        // only the answer button. Each hidden button also has its listener cleared so that only
        // the visible button reacts.
        if(item.getAnswerFlag()) {
            // 回答済みの場合は回答ボタンを表示しない
            buttonLayout.setVisibility(View.VISIBLE);
            answerButton.setVisibility(View.GONE);
            incentiveButton.setVisibility(View.VISIBLE);

            answerButton.setOnClickListener(null);
            incentiveButton.setOnClickListener(incentiveButtonAction);

            // This uses the same flag-and-type test as setIncentiveArea, so the button appears
            // only when there is an incentive for it to open.
            if(item.getUseIncFlg() && item.getIncentiveType() != null) {
                switch (item.getIncentiveType()) {
                    case STAMP:
                        incentiveButton.setText(R.string.questionnaire_stamp_button);
                        break;
                    case POINT:
                        incentiveButton.setText(R.string.questionnaire_point_button);
                        break;
                    case COUPON:
                        incentiveButton.setText(R.string.questionnaire_coupon_button);
                        break;
                    // An unlisted type leaves the button visible with the text it already had. Its
                    // click reaches the default branch of incentiveButtonAction and does nothing.
                    default:
                        break;
                }
            } else {
                // インセンティブなしの場合はボタンを非表示
                buttonLayout.setVisibility(View.GONE);
                incentiveButton.setVisibility(View.GONE);
                incentiveButton.setOnClickListener(null);
            }
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
            answerButton.setVisibility(View.VISIBLE);
            incentiveButton.setVisibility(View.GONE);

            // Not yet answered: only the answer button is live, and the incentive button is hidden
            // with no listener.
            answerButton.setOnClickListener(answerButtonAction);
            incentiveButton.setOnClickListener(null);
        }
    }

    /**
     * スタンプカード情報の取得を行い、スタンプ詳細画面を表示します。
     */
    private StampListAdapter.StampListItem getStampCard(String id) {
        // Shows progress and fetches all stamp cards, then picks the card matching
        // mQuestionnaire's incentive content id. The stamp detail screen opens from onCompleted,
        // while the method itself returns straight away. It relies on mQuestionnaire being set.
        showProgressDialog();

        // Kept in mStampFetcher so that onPause can cancel it. This fetch is not restarted on
        // resume.
        mStampFetcher = new StampCardFetcher();
        // 全件取得
        mStampFetcher.getAllStampCardList(new StampCardFetcher.Callback() {
            // These fields of the anonymous callback carry data from onFetched and onFetchedStatus
            // to onCompleted.
            Map<String, StampListAdapter.StampListItem> mStampCards;
            Map<String, StampCardStatus> mStatuses;

            @Override
            public void onFetched(List<StampCard> list, StampCardFetcher.From from) {
                Log.v(TAG, "onFetched " + from);
                // Each onFetched call replaces the whole map, so only the latest list delivery
                // counts. A card id that appears twice in one list keeps its last entry.
                mStampCards = new HashMap<>();
                for (StampCard stampCard : list) {
                    mStampCards.put(stampCard.getStampCardId(), new StampListAdapter.StampListItem(stampCard));
                }
            }

            @Override
            public void onFetchedStatus(Map<String, StampCardStatus> map) {
                Log.v(TAG, "onFetchedStatus");
                // The status map is stored as delivered, and it stays null if onFetchedStatus
                // never runs.
                mStatuses = map;
            }

            @Override
            public void onCompleted() {
                Log.v(TAG, "onCompleted");

                // When no list arrived or no card has the incentive id, the fetch ends quietly:
                // progress is hidden and no screen opens.
                StampListAdapter.StampListItem stamp = mStampCards != null ? mStampCards.get(mQuestionnaire.getIncentiveContentId()) : null;
                if (stamp == null) {
                    mStampFetcher = null;
                    hideProgressDialog();
                    return;
                }
                // A missing status is allowed, and the item then keeps the status it was built
                // with.
                StampCardStatus satuse = mStatuses != null ? mStatuses.get(stamp.getId()) : null;

                FocoBuildingMap buildingMap = FocoBuildingMap.getInstance();
                Bookmarker bookmarker = Bookmarker.getInstance();

                // スタンプ取得時にスポット情報を取得しておく
                Spot spot = buildingMap.getSpot(stamp.getStampCard().getSpotId());
                // The spot's thumbnails and name replace the card's icon and title only when the
                // spot is on the building map.
                if (spot != null) {
                    stamp.setIconUrl(spot.getThumbnailUrlList());
                    stamp.setTitle(spot.getName());
                }
                // ブックマーク取得済みか
                if (bookmarker.isBookmarked(stamp.getStampCard().getSpotId())) {
                    // The bookmark flag is only ever set to true here, never cleared.
                    stamp.setBookmarked(true);
                }

                if (satuse != null) {
                    stamp.setStatus(satuse);
                }

                // Cleared before the detail screen starts, so the onPause that the new activity
                // causes does not cancel a fetch that has already completed.
                mStampFetcher = null;
                // プログレスバーの非表示
                hideProgressDialog();

                // The prepared item is handed to StampDetailActivity, so that screen opens with
                // icon, title, bookmark and status already filled in.
                Intent intent = StampDetailActivity.createIntent(QuestionnaireDetailTopActivity.this, stamp);
                startActivity(intent);
                mQuestionnaire.getIncentiveContentId();
            }

            @Override
            public void onFailed(final IPLAssException e, StampCardFetcher.From from, StampCardFetcher.ErrorLevel level) {
                Log.v(TAG, "onFailed " + from + " " + level, e);
                mStampFetcher = null;
                hideProgressDialog();
                // Only ERROR-level failures show a dialog, whose listener adds nothing beyond the
                // dialog's own handling. Other levels just hide the progress without any message.
                if (StampCardFetcher.ErrorLevel.ERROR.equals(level)) {
                    showErrorDialog(e.getMessage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }
        });
        // The stamp item is never returned. The result reaches the user only through the activity
        // started in onCompleted.
        return null;
    }

    /**
     * レイアウトを非表示にします。
     */
    private void invisibleLayout() {
        // スポット画像
        findViewById(R.id.shop_layout).setVisibility(View.GONE);
        // Hides every section that setLayout can show, so the page stays blank while the fetch
        // runs. setLayout makes each section visible again as its data allows.
        findViewById(R.id.shop_line).setVisibility(View.GONE);

        // スポット詳細ボタン
        findViewById(R.id.shop_detail_layout).setVisibility(View.GONE);
        findViewById(R.id.shop_detail_line).setVisibility(View.GONE);

        // スポットあいさつ文
        findViewById(R.id.top_greeting_layout).setVisibility(View.GONE);
        findViewById(R.id.top_greeting_line).setVisibility(View.GONE);

        // アンケート概要
        findViewById(R.id.top_description_label).setVisibility(View.GONE);
        findViewById(R.id.top_summary_layout).setVisibility(View.GONE);
        findViewById(R.id.top_explanation_layout).setVisibility(View.GONE);
        findViewById(R.id.top_description_line).setVisibility(View.GONE);

        // インセンティブ
        findViewById(R.id.incentive_label).setVisibility(View.GONE);
        findViewById(R.id.incentive_title_layout).setVisibility(View.GONE);
        findViewById(R.id.incentive_detail_layout).setVisibility(View.GONE);
        findViewById(R.id.incentive_line).setVisibility(View.GONE);

        // 回答するボタンインセンティブ受け取るボタン
        findViewById(R.id.button_layout).setVisibility(View.GONE);
    }

    //クリックイベント===========================================================================*/
    /**
     * スポット詳細ボタンクリックイベント
     */
    private View.OnClickListener shopDetailButtonAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // mQuestionnaire is read at click time. setLayout attaches this listener only after it
            // has laid out a non-null item.
            startActivity(ShopDetailActivity.createIntent(
                    QuestionnaireDetailTopActivity.this,
                    mQuestionnaire.getSpotId(),
                    null
            ));
            // Logs the questionnaire id and spot id after the shop screen has been started.
            LogManager.getInstance().write("questionnaire_detail", "touch_show_shop", Arrays.asList(mQuestionnaire.getQuestionnaireId(), mQuestionnaire.getSpotId()));
        }
    };

    /**
     * 回答するボタンクリックアクション
     */
    private View.OnClickListener answerButtonAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onAnswer()");
            // The shop-button flag is passed on to the choose screen. The request code routes its
            // result back to onActivityResult.
            Intent intent = QuestionnaireDetailChooseActivity.createIntent(QuestionnaireDetailTopActivity.this, mQuestionnaire, mShowShopDetailButton);
            startActivityForResult(intent, QUESTIONNAIRE_CHOOSE_REQUEST_CODE);
            LogManager.getInstance().write("questionnaire_detail", "touch_answer", Arrays.asList(mQuestionnaire.getQuestionnaireId()));
        }
    };

    /**
     * インセンティブ受け取るボタンクリックアクション
     */
    private View.OnClickListener incentiveButtonAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onIncentive()");
            // Nothing happens when there is no incentive content id. A non-member gets the
            // registration prompt instead of the reward screen.
            if(!TextUtils.isEmpty(mQuestionnaire.getIncentiveContentId())) {
                if(FocoAppPrefs.getMemberStatus() == StaticTables.MemberStatus.NON_MEMBER) {
                    // 未登録の場合は登録を促す
                    showPleaseRegisterDialog();
                } else {
                    // STAMP and COUPON use the incentive content id, while POINT opens the point
                    // screen without it. STAMP opens its screen asynchronously through
                    // getStampCard.
                    switch (mQuestionnaire.getIncentiveType()) {
                        case STAMP:
                        {
                           // The stamp screen opens later from the fetch callback, so this log
                           // entry is written before that screen appears.
                           getStampCard(mQuestionnaire.getIncentiveContentId());
                            LogManager.getInstance().write("questionnaire_detail", "touch_show_stamp", Arrays.asList(mQuestionnaire.getQuestionnaireId(), mQuestionnaire.getIncentiveContentId()));
                        }
                        break;
                        case POINT:
                        {
                            Intent intent = PointInfoActivity.createIntent(QuestionnaireDetailTopActivity.this);
                            startActivity(intent);
                            LogManager.getInstance().write("questionnaire_detail", "touch_show_point", Arrays.asList(mQuestionnaire.getQuestionnaireId()));
                        }
                        break;
                        case COUPON:
                        {
                            Intent intent = CouponDetailActivity.createIntent(QuestionnaireDetailTopActivity.this, mQuestionnaire.getIncentiveContentId());
                            startActivity(intent);
                            LogManager.getInstance().write("questionnaire_detail", "touch_show_coupon", Arrays.asList(mQuestionnaire.getQuestionnaireId(), mQuestionnaire.getIncentiveContentId()));
                        }
                        break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // 中断したアンケート取得を再開
        if (mFetchCancelled) {
            // The flag is cleared before refetching. checkQuestionnaire fetches again because
            // onPause also cleared mQuestionnaire, while mQuestionnaireId is kept.
            mFetchCancelled = false;
            checkQuestionnaire();
        }
    }

    @Override
    protected void onPause() {
        // フェッチャーの開放
        if (mFetcher != null) {
            // This branch runs only while a questionnaire fetch is pending, that is, between
            // checkQuestionnaire and onCompleted.
            mFetcher.cancel();
            mFetcher = null;
            // An item taken from the local list is dropped too, so onResume fetches it again.
            mQuestionnaire = null;
            // Set only in this branch, so onResume refetches just when a questionnaire fetch was
            // actually cut off.
            mFetchCancelled = true;
            // Hidden here because the fetch that showed the dialog has been cancelled.
            hideProgressDialog();
        }
        if (mStampFetcher != null) {
            // A cancelled stamp fetch is not resumed later, so the user has to tap the incentive
            // button again.
            mStampFetcher.cancel();
            mStampFetcher = null;
        }
        super.onPause();
    }
}
