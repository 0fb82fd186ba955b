/*
 * Binds ContentsListItem rows to two cell layouts: the description cell for TextWithMark items and
 * the default cell for every other type. Default cells show a title and text, and show an arrow
 * only when isEnabled accepts the row. Their click listener, chosen by type, opens floor
 * navigation, asks before opening the text as a URL in a browser, or dials the digits of the text,
 * writing a log entry each time. inflateView tags each inflated view with its layout id so that a
 * recycled view is reused only for the same layout. Each item's optional payload must match its
 * type, since the click handler casts it.
 */
package jp.co.prinera.fooop.connect.shop.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavel.pochi.FocoMessage;

import java.util.Arrays;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.common.util.CustomURLSpan;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.map.activity.FocoFloorNaviActivity;

public class ContentsListViewAdapter extends ArrayAdapter<ContentsListItem>{

    @SuppressWarnings("unused")
    private static final String TAG = ContentsListViewAdapter.class.getSimpleName();

    private LayoutInflater mInflater;

    /**
     * Resource id 0 is given to the superclass because getView always inflates its own layouts
     * instead of using ArrayAdapter's.
     */
    public ContentsListViewAdapter(final Context context) {
        super(context, 0);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final ContentsListItem item = getItem(position);

        return item.getItemType().equals(ContentsListItem.ItemType.TextWithMark) ? getViewTextWithMark(position, convertView, parent) :
            getViewDefault(position, convertView, parent);
    }

    private View getViewDefault(int position, View convertView, ViewGroup parent){
        final View v = inflateView(convertView, R.layout.shop_detail_contents_cell);

        final TextView titleLabel = (TextView) v.findViewById(R.id.label);
        final TextView textLabel = (TextView) v.findViewById(R.id.text);
        final View arrowView = v.findViewById(R.id.arrow);

        final ContentsListItem item = getItem(position);

        if(item != null) {
            titleLabel.setText(item.getTitle());
            textLabel.setText(item.getText());
        }

        // The title line is hidden only when the title is null; an empty string still leaves it
        // visible.
        if (item.getTitle() == null) {
            titleLabel.setVisibility(View.GONE);
        } else {
            titleLabel.setVisibility(View.VISIBLE);
        }

        // The arrow mirrors isEnabled, so it appears only on Area, Url and Tel rows that carry the
        // data their click needs.
        if (!isEnabled(position)) {
            arrowView.setVisibility(View.GONE);
        } else {
            arrowView.setVisibility(View.VISIBLE);
        }

        // A new listener capturing this position's item is set on every bind, so a recycled view
        // never keeps the previous row's action. Types other than Area, Url and Tel reach the
        // empty default case.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                switch (item.getItemType()) {
                    case Area:
                        // The payload must be a MoveFloorActivityInfo. Its spot id and area id go
                        // to the floor navigation intent, and the spot id is also logged.
                        MoveFloorActivityInfo info = (MoveFloorActivityInfo)item.getOptional();
                        Intent intent = FocoFloorNaviActivity.createIntent(context, info.mSpotId, info.mAreaId, false);
                        context.startActivity(intent);

                        LogManager.getInstance().write("shop_detail",
                                "touch_location",
                                Arrays.asList(info.mSpotId));
                        break;

                    case Url:
                        // The browser opens only from the OK button of the confirmation dialog,
                        // with the item text as the URL; the cancel button gets no listener.
                        FocoMessage dialog = new FocoMessage(context);
                        ShowBrowserListener okListener = new ShowBrowserListener(context, item.getText());
                        dialog.showOkCancel(R.string.notification_detail_open_default_browser, okListener, null);

                        String spotId = (String)item.getOptional();

                        LogManager.getInstance().write("shop_detail",
                                "touch_url",
                                Arrays.asList(spotId));
                        break;

                    case Tel:
                        // Every non-digit is stripped before the tel URI is built, so
                        // "03-1234-5678" becomes "0312345678"; a leading + is removed as well.
                        final String tel = item.getText().replaceAll("[^0-9]", "");
                        Uri uri = Uri.parse("tel:" + tel);
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent2);

                        String spotId2 = (String)item.getOptional();

                        LogManager.getInstance().write("shop_detail",
                                "touch_tel",
                                Arrays.asList(spotId2));
                        break;

                    default:
                        break;
                }
            }
        });

        return v;
    }

    private View getViewTextWithMark(int position, View convertView, ViewGroup parent){
        View v = inflateView(convertView, R.layout.shop_detail_contents_desc_cell);

        final ContentsListItem item = getItem(position);

        TextView textLabel = (TextView) v.findViewById(R.id.text);

        View tweetLayout = v.findViewById(R.id.tweet_item);
        View likeLayout = v.findViewById(R.id.like_item);
        TextView tweetCountLabel = (TextView) v.findViewById(R.id.tweet_count);
        TextView likeCountLabel = (TextView) v.findViewById(R.id.like_count);

        ImageView tlMark = (ImageView) v.findViewById(R.id.tl_mark);
        ImageView informationMark = (ImageView) v.findViewById(R.id.information_mark);
        ImageView couponMark = (ImageView) v.findViewById(R.id.coupon_mark);
        ImageView stampMark = (ImageView) v.findViewById(R.id.stamp_mark);
        ImageView questionnaireMark = (ImageView) v.findViewById(R.id.questionnaire_mark);

        if(item != null) {
            // Null or empty text hides the label; otherwise web URLs in the text are turned into
            // links through CustomURLSpan.
            if(!TextUtils.isEmpty(item.getText())) {
                textLabel.setVisibility(View.VISIBLE);
                CustomURLSpan.applyToTextView(textLabel, Linkify.WEB_URLS, item.getText(), null);
            } else {
                textLabel.setVisibility(View.GONE);
            }

            // When the payload is not a Marks object, the else branch hides every counter and
            // icon, which also clears visibilities left over from a recycled view.
            if(item.getOptional() != null && item.getOptional() instanceof ContentsListItem.Marks)
            {
                ContentsListItem.Marks mark = (ContentsListItem.Marks) item.getOptional();

                // The tweet counter depends on a feature flag. A null count is stored back as 0,
                // so the label shows "0" rather than the "null" that string concatenation would
                // give.
                if (FeaturesMap.isEnabledMachiTweetFeature()) {
                    if(mark.getMachiTweetCount() == null)
                        mark.setMachiTweetCount(0);
                    tweetLayout.setVisibility(View.VISIBLE);
                    tweetCountLabel.setText(mark.getMachiTweetCount() + "");
                } else {
                    tweetLayout.setVisibility(View.GONE);
                }

                    // Unlike the tweet counter, the like counter has no flag and is shown whenever
                    // Marks is present.
                    if(mark.getLikeCount() == null)
                        mark.setLikeCount(0);
                    likeLayout.setVisibility(View.VISIBLE);
                    likeCountLabel.setText(mark.getLikeCount() + "");


                // Each mark icon is set to VISIBLE or GONE on every bind.
                tlMark.setVisibility(mark.hasTL() ? View.VISIBLE : View.GONE);
                informationMark.setVisibility(mark.hasInformation() ? View.VISIBLE : View.GONE);
                couponMark.setVisibility(mark.hasCoupon() ? View.VISIBLE : View.GONE);
                stampMark.setVisibility(mark.hasStamp() ? View.VISIBLE : View.GONE);
                questionnaireMark.setVisibility(mark.hasQuestionnaire() ? View.VISIBLE : View.GONE);
            } else {
                tweetLayout.setVisibility(View.GONE);
                likeLayout.setVisibility(View.GONE);
                tlMark.setVisibility(View.GONE);
                informationMark.setVisibility(View.GONE);
                couponMark.setVisibility(View.GONE);
                stampMark.setVisibility(View.GONE);
                questionnaireMark.setVisibility(View.GONE);
            }
        }



        return v;
    }

    /**
     * A recycled view is reused only if its tag equals the requested layout id. For example, a
     * default cell offered to a TextWithMark row fails the check, and a new description cell is
     * inflated. Every view inflated here is tagged, so casting the tag to Integer holds for views
     * this adapter created.
     */
    private View inflateView(View convertView, int layoutId){
        if (convertView == null || (Integer)convertView.getTag() != layoutId) {
            convertView = mInflater.inflate(layoutId, null);
            convertView.setTag(layoutId);
        }
        return convertView;
    }

    /**
     * Area rows need non-empty text and a non-null payload. Url falls through to Tel, and both
     * need only non-empty text. Every other type is disabled. getViewDefault uses this result to
     * show or hide the arrow.
     */
    @Override
    public boolean isEnabled(int position) {

        final ContentsListItem item = getItem(position);

        switch(item.getItemType()) {
            case Area:
                if(item.getText() != null && item.getText().length() > 0 && item.getOptional() != null) {
                    return true;
                }
                break;
            case Url:
            case Tel:
                if(item.getText() != null && item.getText().length() > 0) {
                    return true;
                }
            break;
            default:
                break;
        }
        return false;
    }

    /**
     * Payload for Area rows. The one-argument constructor leaves the area id null, and both values
     * are passed as they are to FocoFloorNaviActivity.createIntent.
     */
    public static class MoveFloorActivityInfo {
        public String mSpotId;
        public Integer mAreaId;
        public MoveFloorActivityInfo(String spotId){
            mSpotId = spotId;
        }
        public MoveFloorActivityInfo(String spotId, Integer areaId){
            mSpotId = spotId;
            mAreaId = areaId;
        }
    }

    /**
     * OK-button listener for the Url dialog. It keeps the context it was built with and parses the
     * stored text as a URI when clicked.
     */
    private class ShowBrowserListener implements View.OnClickListener{

        private String mUrl;
        private Context mContext;

        public ShowBrowserListener(Context context, String url){
            mUrl = url;
            mContext = context;
        }

        @Override
        public void onClick(View v) {
            // 外部ブラウザで開く
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            mContext.startActivity(intent);
        }

    }
}
