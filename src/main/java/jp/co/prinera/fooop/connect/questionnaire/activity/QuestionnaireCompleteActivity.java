/*
 * Shows the screen after a questionnaire is answered. onCreate reads the questionnaire from the
 * intent, sets the result code and title bar, then setLayout fills the shop/site header, end
 * message, incentive summary and incentive button from that one item. The incentive button sends
 * guests to a registration dialog and members to stamp-card detail, point info or coupon detail.
 * For stamps, getStampCard fetches all stamp cards asynchronously, enriches the matching card with
 * status, spot and bookmark data and then opens its detail page. Each navigation is logged through
 * LogManager, and onPause cancels any stamp fetch still running.
 */
package jp.co.prinera.fooop.connect.questionnaire.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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

public class QuestionnaireCompleteActivity extends BaseActivity {
    private static final String TAG = QuestionnaireCompleteActivity.class.getSimpleName();

    /**
     * Boolean extra read in onCreate; when absent it defaults to false and the shop-detail area
     * stays hidden.
     */
    public static final String PARAM_SHOW_SHOP_DETAIL_BUTTON = "show_shop_detail_button";
    private static final String PARAM_QUESTIONNAIRE = "questionnaire";
    
    /**
     * Set as the result in onCreate before any user action and not changed later in this class, so
     * the caller receives it however this screen is closed.
     */
    public static final int RESULT_QUESTIONNAIRE_COMPLETE = 100;
    
    /** アンケート情報 */
    private QuestionnaireListItem mQuestionnaire;
    /** スタンプカード情報取得 */
    private StampCardFetcher mStampFetcher;
    /** ショップ詳細ボタン表示 */
    private boolean mShowShopDetailButton = false;

    /**
     * Intent
     */
    public static Intent createIntent(Context context, Questionnaire questionnaire, boolean showShopDetailButton) {
        // createIntent stores a Questionnaire, but onCreate also accepts a QuestionnaireListItem
        // under the same key.
        Intent intent = new Intent(context, QuestionnaireCompleteActivity.class);
        intent.putExtra(PARAM_QUESTIONNAIRE, questionnaire);
        intent.putExtra(PARAM_SHOW_SHOP_DETAIL_BUTTON, showShopDetailButton);
        return intent;
    }
    
    /**
     * Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreat()");
        super.onCreate(savedInstanceState);

       // アンケート詳細情報取得(一覧項目とアンケート情報のどちらも受け付ける)
       Serializable questionnaire = getIntent().getSerializableExtra(PARAM_QUESTIONNAIRE);
       // When the extra is missing or of another type, mQuestionnaire stays null and the title bar
       // falls back to the button form that takes no spot id.
       if (questionnaire != null) {
           if (questionnaire instanceof QuestionnaireListItem) {
               mQuestionnaire = (QuestionnaireListItem) questionnaire;
           } else if (questionnaire instanceof Questionnaire) {
               // Wraps a raw Questionnaire in a list item so the rest of the screen works with a
               // single type.
               mQuestionnaire = new QuestionnaireListItem((Questionnaire) questionnaire);
           }
       }
       mShowShopDetailButton =getIntent().getBooleanExtra(PARAM_SHOW_SHOP_DETAIL_BUTTON, false);

       // アクティビティ終了時に返す結果を設定
       setResult(RESULT_QUESTIONNAIRE_COMPLETE);
       
       // レイアウトの設定
       inflateContentView(R.layout.questionnaire_complete);
        
       // The spot-specific title button is used only when a non-empty spot id exists.
       if(mQuestionnaire != null && !TextUtils.isEmpty(mQuestionnaire.getSpotId())){
           // machiTWEETボタン
           setTitleMachiTweetButton(mQuestionnaire.getSpotId());
       }else
       {
           // machiTWEETボタン
           setTitleMachiTweetButton();
       }
       
       // MyCodeボタン
       setTitleMyCodeButton();

       // フォーアップのロゴを表示する
       showTitleLogo();

       // 戻るボタン
       setTitleBackButton();
       
       // レイアウトの設定
       setLayout(mQuestionnaire);
   }

    /************************************************************************
     * レイアウト設定
     ************************************************************************/
   /**
    * レイアウトの設定
    * 
    * @param item アンケート情報
    */
   private void setLayout(QuestionnaireListItem item){
       // ショップ・商業施設アイコン
       Spot shop = FocoBuildingMap.getInstance().getSpot(item.getSpotId());
       // The spot lookup above takes priority; the site is used only as a fallback for the icon
       // and the name.
       Site site = FocoBuildingMap.getInstance().getSite();
       WebImageView iconImage = (WebImageView)findViewById(R.id.icon_image);
       // Icon source is chosen in order: the item's shop icon when the spot exists, then the site
       // icon, else the default drawable. The error drawable makes a failed download fall back to
       // that same default image.
       if (shop!=null) {
           iconImage.setErrorDrawable(getResources().getDrawable(R.drawable.pub_bin_default));
           // The download cache directory is passed as the storage path for the fetched image.
           iconImage.setImageURL(item.getShopIconUrl(), AppDir.getDownloadCacheDir().getPath());
       } else if(site!=null){
           iconImage.setErrorDrawable(getResources().getDrawable(R.drawable.pub_bin_default));
           iconImage.setImageURL(site.getIconUrl(), AppDir.getDownloadCacheDir().getPath());
       } else {
           iconImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_bin_default));
       }
       // お気に入り(ブックマーク)
       if(Bookmarker.getInstance().isBookmarked(item.getSpotId())){
           // The bookmark mark is only ever made visible here and never hidden, so an unbookmarked
           // spot keeps whatever visibility the layout declares.
           ImageView bookmarkImage = (ImageView)findViewById(R.id.bookmark_image);
           bookmarkImage.setVisibility(View.VISIBLE);
       }
       // アンケートタイトル
       TextView itemLabel = (TextView)findViewById(R.id.item_label);
       itemLabel.setText(item.getName());
       // ショップ名/商業施設
       TextView itemShopName = (TextView)findViewById(R.id.item_shop_name);
       // The shop name is used only when the spot is found in the building map; otherwise the site
       // name is shown when a site is loaded.
       if(shop != null){
           // The text comes from the item's own shop name, not from the Spot object; the Spot is
           // only used to decide the case.
           itemShopName.setText(item.getShopName());
       }
       else if(site != null){
           // Reads the site again from the building map, so it shows the same site that was
           // checked on the branch condition.
           itemShopName.setText(FocoBuildingMap.getInstance().getSite().getName());
       }
       // ショップ詳細
       View shopDetailLayout =  findViewById(R.id.shop_detail_layout);
       View shopDetailLine = findViewById(R.id.shop_detail_line);
       Button shopDetailbtn = (Button)findViewById(R.id.shop_detail_button);
       // ショップが存在しない場合と、ショップ詳細未表示の場合はレイアウトを非表示
       if ((shop != null) && mShowShopDetailButton) {
           // The shop-detail row appears only when the spot exists and the caller asked for it
           // through the intent extra; otherwise the click listener is removed as well.
           shopDetailLayout.setVisibility(View.VISIBLE);
           shopDetailLine.setVisibility(View.VISIBLE);
           shopDetailbtn.setOnClickListener(shopDetailButtonAction);
       }
       else
       {
           shopDetailLayout.setVisibility(View.GONE);
           shopDetailLine.setVisibility(View.GONE);
           shopDetailbtn.setOnClickListener(null);
       }

       // 説明エリア
       setDescriptionArea(item);

       // インセンティブエリア
       setIncentiveArea(item);

       // ボタン
       setButton(item);
   }
   
   /**
    * 説明エリアの設定
    * 
    * @param item アンケート情報
    */
   private void setDescriptionArea(QuestionnaireListItem item){
       // 完了時メッセージ(回答完了時に表示する任意のメッセージ)
       // End Messages
       View messageLayout = findViewById(R.id.complete_message_layout);
       TextView messageTextView = (TextView)findViewById(R.id.complete_message);
       // The end message controls both the message block and the description label below it.
       String messageString = item.getEndMessage();
       // endmessageが設定されていれば表示
       if(!TextUtils.isEmpty(messageString)){
           messageLayout.setVisibility(View.VISIBLE);
           messageTextView.setText(messageString);
       }
       else{
           messageLayout.setVisibility(View.GONE);
       }
       
       // アンケートの説明
       View descriptionLabel = findViewById(R.id.top_description_label);
       View descriptionLine = findViewById(R.id.top_description_line);
       // endmessageが設定されていれば説明を表示
       if(TextUtils.isEmpty(messageString)){
           // The description label and line follow the same test as the end message, so they
           // appear only when a non-empty end message exists.
           descriptionLabel.setVisibility(View.GONE);
           descriptionLine.setVisibility(View.GONE);
       }
       else{
           descriptionLabel.setVisibility(View.VISIBLE);
           descriptionLine.setVisibility(View.VISIBLE);
       }
   }
   
   /**
    * インセンティブエリアの設定
    * 
    * @param item アンケート情報
    */
   private void setIncentiveArea(QuestionnaireListItem item){
       View incentiveLabel = findViewById(R.id.incentive_label);
       View incentiveLine = findViewById(R.id.incentive_line);
       View incentiveTitleLayout = findViewById(R.id.incentive_title_layout);
       View incentiveDetailLayout = findViewById(R.id.incentive_detail_layout);
       View couponIcon = findViewById(R.id.coupon_icon);
       View pointIcon = findViewById(R.id.point_icon);
       View stampIcon = findViewById(R.id.stamp_icon);
       TextView incentiveDetailText = (TextView)findViewById(R.id.incentive_detail);
       // インセンティブを使用する場合のみに表示
       if(item.getUseIncFlg() != null && item.getUseIncFlg()){
           // インセンティブ種別
           switch(item.getIncentiveType()){
           // Each known incentive type shows all four incentive views and exactly one of the three
           // type icons.
           case STAMP:
               incentiveLabel.setVisibility(View.VISIBLE);
               incentiveLine.setVisibility(View.VISIBLE);
               incentiveTitleLayout.setVisibility(View.VISIBLE);
               incentiveDetailLayout.setVisibility(View.VISIBLE);
               couponIcon.setVisibility(View.GONE);
               pointIcon.setVisibility(View.GONE);
               // The text is the incentive value followed by the stamp unit string. For example, a
               // value of 3 gives "3" and then that unit text; the empty-string prefix forces
               // string concatenation.
               stampIcon.setVisibility(View.VISIBLE);
               // スタンプの場合はスタンプ数を表示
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
               // ポイントの場合はポイント数を表示
               incentiveDetailText.setText("" + item.getIncentiveValue() + getText(R.string.common_point));
               break;
           case COUPON:
               incentiveLabel.setVisibility(View.VISIBLE);
               incentiveLine.setVisibility(View.VISIBLE);
               incentiveTitleLayout.setVisibility(View.VISIBLE);
               incentiveDetailLayout.setVisibility(View.VISIBLE);
               // Coupons show the incentive title instead of a numeric value.
               couponIcon.setVisibility(View.VISIBLE);
               pointIcon.setVisibility(View.GONE);
               stampIcon.setVisibility(View.GONE);
               // クーポンの場合はクーポン名を表示
               incentiveDetailText.setText(item.getIncentiveTitle());
               break;
           default:
               // An unrecognised type hides the four incentive views but leaves the icon
               // visibilities as the layout set them.
               incentiveLabel.setVisibility(View.GONE);
               incentiveLine.setVisibility(View.GONE);
               incentiveTitleLayout.setVisibility(View.GONE);
               incentiveDetailLayout.setVisibility(View.GONE);
               break;
           }
       }
       else{
           // A null use-incentive flag is treated like false because of the null check before
           // unboxing.
           incentiveLabel.setVisibility(View.GONE);
           incentiveLine.setVisibility(View.GONE);
           incentiveTitleLayout.setVisibility(View.GONE);
           incentiveDetailLayout.setVisibility(View.GONE);
       }
   }
   
   /**
    * ボタンレイアウト
    * 
    * @param item アンケート情報
    */
   private void setButton(QuestionnaireListItem item){
       // Button visibility depends only on the incentive content id, not on the use-incentive flag
       // that governs the incentive area.
       View buttonLayout = findViewById(R.id.button_layout);
       Button incentiveButton = (Button)findViewById(R.id.incentive_button);
       // インセンティブが存在する場合のみに表示
       if(!TextUtils.isEmpty(item.getIncentiveContentId())){
           buttonLayout.setVisibility(View.VISIBLE);
           incentiveButton.setVisibility(View.VISIBLE);
           incentiveButton.setOnClickListener(incentiveButtonAction);
           // インセンティブ種別
           switch(item.getIncentiveType()){
           case STAMP:
               incentiveButton.setText(R.string.questionnaire_stamp_button);
               break;
           case POINT:
               incentiveButton.setText(R.string.questionnaire_point_button);
               break;
           case COUPON:
               incentiveButton.setText(R.string.questionnaire_coupon_button);
               break;
           // For an unknown type the button stays visible with the label from the layout.
           default:
               break;
           }
       }
       else{
           buttonLayout.setVisibility(View.GONE);
           incentiveButton.setVisibility(View.GONE);
           incentiveButton.setOnClickListener(null);
       }
   }
   

   /************************************************************************
    * Action
    ************************************************************************/
   /**
    * ショップ詳細を見る
    */
   private OnClickListener shopDetailButtonAction = new OnClickListener() {
       @Override
       public void onClick(View v) {
           // Opens shop detail for the questionnaire's spot, passing null as the third argument.
           startActivity(ShopDetailActivity.createIntent(QuestionnaireCompleteActivity.this, mQuestionnaire.getSpotId(), null));
           // Logs the questionnaire id together with the spot id under the shop-detail action.
           LogManager.getInstance().write("questionnaire_complete", "touch_show_shop", Arrays.asList(mQuestionnaire.getQuestionnaireId(), mQuestionnaire.getSpotId()));
       }
   };
   
   /**
    * スタンプを見る/ポイントを見る/クーポンを見るボタン
    */
   private OnClickListener incentiveButtonAction = new OnClickListener(){
       @Override
       public void onClick(View v) {
           Log.d(TAG, "onIncentive()");
           // インセンティブ
           if(!TextUtils.isEmpty(mQuestionnaire.getIncentiveContentId())){
               // ゲストの場合は会員登録を促すダイアログを表示
               if (FocoAppPrefs.getMemberStatus() == StaticTables.MemberStatus.NON_MEMBER ){
                   // Guest status is checked before the incentive type, so guests never reach any
                   // detail screen from here.
                   showPleaseRegisterDialog();
               }
               // 会員の場合、インセンティブの参照先へ遷移
               else{
                   // 詳細表示
                   switch(mQuestionnaire.getIncentiveType()){
                   case STAMP:
                       // The fetch is asynchronous, so the log entry below is written before the
                       // stamp card arrives; the return value is not used.
                       getStampCard(mQuestionnaire.getIncentiveContentId());

                       LogManager.getInstance().write("questionnaire_complete", "touch_show_stamp", Arrays.asList(mQuestionnaire.getQuestionnaireId(), mQuestionnaire.getIncentiveContentId()));

                       break;
                   case POINT:
                       // ポイント情報へ
                       Intent intent = PointInfoActivity.createIntent(QuestionnaireCompleteActivity.this);
                       startActivity(intent);

                       LogManager.getInstance().write("questionnaire_complete", "touch_show_point", Arrays.asList(mQuestionnaire.getQuestionnaireId()));

                       break;
                   // The intent variable declared under POINT is in scope here because all switch
                   // cases share one block; it is assigned afresh before use.
                   case COUPON:
                       // クーポン詳細へ
                       intent = CouponDetailActivity.createIntent(QuestionnaireCompleteActivity.this, mQuestionnaire.getIncentiveContentId());
                       startActivity(intent);

                       LogManager.getInstance().write("questionnaire_complete", "touch_show_coupon", Arrays.asList(mQuestionnaire.getQuestionnaireId(), mQuestionnaire.getIncentiveContentId()));

                       break;
                   default:
                       break;
                   }
               }
           }
       }
   };
   
   /**
    * スタンプカード一覧を取得し、インセンティブのスタンプカード詳細へ遷移する.
    */
   private StampListAdapter.StampListItem getStampCard(String contentId) {
       // The progress dialog is hidden again in onCompleted (on both the found and not-found
       // paths) and in onFailed.
       showProgressDialog();
       // Kept in a field so onPause can cancel it while the request is pending.
       mStampFetcher = new StampCardFetcher();
       mStampFetcher.getAllStampCardList(new StampCardFetcher.Callback() {
           // Filled by onFetched and onFetchedStatus and read in onCompleted, which expects both
           // to have run first.
           private Map<String, StampListAdapter.StampListItem> mStampCards;
           private Map<String,StampCardStatus> mStatuses;
           @Override
           public void onFetched(List<StampCard> stampCards,StampCardFetcher.From from) {
               Log.v(TAG, "onFetched " + from);
               // A new map is created on every onFetched call, so a later delivery replaces
               // earlier entries instead of merging with them.
               mStampCards = new HashMap<>();
               for (StampCard stampCard : stampCards) {
                   // Keyed by stamp-card id; if two cards share an id, the last one wins.
                   mStampCards.put(stampCard.getStampCardId(), new StampListAdapter.StampListItem(stampCard));
               }
           }
           @Override
           public void onFetchedStatus(Map<String,StampCardStatus > statuses) {
               Log.v(TAG, "onFetchedStatus");
               mStatuses = statuses;
           }
           @Override
           public void onCompleted() {
               Log.v(TAG, "onCompleted");
               // Looks up the card whose id equals the incentive content id; if none matches, the
               // dialog is hidden and no screen is opened.
               StampListAdapter.StampListItem stamp = mStampCards.get(mQuestionnaire.getIncentiveContentId());
               if (stamp == null) {
                   mStampFetcher = null;
                   hideProgressDialog();
                   return;
               }
               // The status is keyed by the list item's id and is applied only when present.
               StampCardStatus satuse = mStatuses.get(stamp.getId());
               FocoBuildingMap buildingMap = FocoBuildingMap.getInstance();
               Bookmarker bookmarker = Bookmarker.getInstance();
               Spot spot = buildingMap.getSpot(stamp.getStampCard().getSpotId());
               if (spot != null) {
                   // When the card's spot is on the building map, its thumbnails and name replace
                   // the item's icon and title.
                   stamp.setIconUrl(spot.getThumbnailUrlList());
                   stamp.setTitle(spot.getName());
               }
               if (bookmarker.isBookmarked(stamp.getStampCard().getSpotId())) {
                   stamp.setBookmarked(true);
               }
               if (satuse != null)  {
                   stamp.setStatus(satuse);    // ステータスを設定
               }
               // Cleared before navigating so that the onPause triggered by the new activity does
               // not cancel a fetch that has already finished.
               mStampFetcher = null;

               // 進捗ダイアログを隠す
               hideProgressDialog();
               // The enriched list item itself is handed to the stamp detail screen.
               Intent intent = StampDetailActivity.createIntent(QuestionnaireCompleteActivity.this, stamp);
               startActivity(intent);

               mQuestionnaire.getIncentiveContentId();
           }
           @Override
           public void onFailed(IPLAssException e, StampCardFetcher.From from, StampCardFetcher.ErrorLevel level) {
               Log.v(TAG, "onFailed " + from + " " + level, e);
               mStampFetcher = null;
               // 進捗ダイアログを隠す
               hideProgressDialog();
               // Only ERROR-level failures show a dialog; other levels just hide the progress
               // indicator.
               if (StampCardFetcher.ErrorLevel.ERROR.equals(level)) {
                   // エラーダイアログを表示
                   showErrorDialog(e.getMessage(), new OnClickListener() {
                       @Override
                       public void onClick(View v) {
                       }
                   });
               }
           }
       });
       // The result is delivered through the callback; this method returns null, and the incentive
       // button handler ignores the return value.
       return null;
   }
   
   @Override
   protected void onPause() {
       // Cancels a fetch still in flight when the screen loses focus and drops the reference so it
       // is not cancelled twice.
       if (mStampFetcher != null) {
           mStampFetcher.cancel();
           mStampFetcher = null;
       }
       super.onPause();
   }

}
