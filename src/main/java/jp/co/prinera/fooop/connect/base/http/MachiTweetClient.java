/*
 * Wraps the local-tweet, comment, report and mood endpoints as static request builders. Each
 * method copies only its non-null arguments into a default parameter map and starts an
 * asynchronous request through a CallbackWrapper. In onSucceeded the wrapper passes the typed
 * response data to the caller's Listener. The search methods also override onParsed: they work on
 * the parsed list before giving it to listener.onParsed, and drop the item that served as the
 * paging border. postMachiTweet is the only call that may switch to a multipart upload, when it
 * has images to attach.
 */
package jp.co.prinera.fooop.connect.base.http;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.response.BaseResponse;
import jp.co.prinera.fooop.connect.base.http.response.PostMTCommentResponse;
import jp.co.prinera.fooop.connect.base.http.response.PostMachiTweetResponse;
import jp.co.prinera.fooop.connect.base.http.response.ReportUnsuitablePostResponse;
import jp.co.prinera.fooop.connect.base.http.response.SearchMTCommentResponse;
import jp.co.prinera.fooop.connect.base.http.response.SearchMachiTweetResponse;
import jp.co.prinera.fooop.connect.base.http.response.SearchMoodResponse;
import jp.co.prinera.fooop.connect.base.model.MachiTweet;
import jp.co.prinera.fooop.connect.base.model.MachiTweetComment;
import jp.co.prinera.fooop.connect.base.model.Mood;
import jp.co.prinera.fooop.connect.common.StaticTables;

public class MachiTweetClient extends IPLAssClient {

    static final String TAG = MachiTweetClient.class.getSimpleName();
    /**
     * Every filter is optional: a null argument leaves its key out of the request entirely.
     * machiTweetTag and borderMachiTweetId are final because the anonymous callback reads
     * borderMachiTweetId later.
     */
    public static RequestTask searchMachiTweet(String memberId, final String machiTweetTag,
            StaticTables.ContentType targetContentType, String shopContentId, String moodId,
            final String borderMachiTweetId, StaticTables.BorderMethod borderMethod, Integer orderMax,
            Listener<List<MachiTweet>> listener) {

        Map<String, Object> param = createDefaultParameterMap();

        if (memberId != null) {
            param.put("memberId", memberId);
        }
        if (machiTweetTag != null) {
            param.put("machiTweetTag", machiTweetTag);
        }
        if (targetContentType != null) {
            param.put("targetContentType", targetContentType.getId());
        }
        if (shopContentId != null) {
            param.put("shopContentId", shopContentId);
        }
        if (moodId != null) {
            param.put("moodId", moodId);
        }
        if (borderMachiTweetId != null) {
            param.put("borderMachiTweetId", borderMachiTweetId);
        }
        if (borderMethod != null) {
            param.put("borderMethod", borderMethod.getId());
        }
        // orderMax falls back to 20 when null, so every search sends a page size.
        param.put("orderMax", orderMax == null ? 20 : orderMax);

        return downloadRequestAsync(IPLAss.API.SEARCH_MACHI_TWEET, param, SearchMachiTweetResponse.class,
                new CallbackWrapper(listener) {

                    @Override
                    public void onSucceeded(RequestTask task, BaseResponse<?> result, String response) throws Exception {
                        SearchMachiTweetResponse res = (SearchMachiTweetResponse)result;
                        listener.onSucceeded(res.getData().getMachiTweets());
                    }

                    @Override
                    public void onParsed(RequestTask task, BaseResponse<?> result) throws Exception {
                        SearchMachiTweetResponse res = (SearchMachiTweetResponse)result;
                        // resolveMachiTweets is called on the data before its list is read, so the
                        // listener sees the resolved tweets.
                        res.getData().resolveMachiTweets();
                        List<MachiTweet> tweets = res.getData().getMachiTweets();

                        // 基準となったつぶやき自体は結果から除外する
                        if (!TextUtils.isEmpty(borderMachiTweetId)) {
                            // The border is matched by contentId and every match is removed. For
                            // example, with border "A" and results [A, B, C], the listener
                            // receives [B, C]. The iterator's remove is used so the list can be
                            // changed during the walk.
                            Iterator<MachiTweet> ite = tweets.iterator();
                            while (ite.hasNext()) {
                                MachiTweet tweet = ite.next();
                                if (borderMachiTweetId.equals(tweet.getContentId())) {
                                    ite.remove();
                                }
                            }
                        }
                        listener.onParsed(tweets);
                    }
                    
                });
    }

    /**
     * Fetches a single tweet by using its id as the border with the OLDER method and a page size
     * of 1. Unlike the filtered overload, this one leaves the border tweet in the result.
     */
    public static RequestTask searchMachiTweet(String machiTweetId,
            Listener<List<MachiTweet>> listener) {

        Map<String, Object> param = createDefaultParameterMap();

        if (machiTweetId != null) {
            param.put("borderMachiTweetId", machiTweetId);
        }
        // targetContentType is always sent here as the raw value 0, not through a ContentType id.
        param.put("targetContentType", 0);
        param.put("borderMethod", StaticTables.BorderMethod.OLDER.getId());
        param.put("orderMax", 1);

        return downloadRequestAsync(IPLAss.API.SEARCH_MACHI_TWEET, param, SearchMachiTweetResponse.class,
                new CallbackWrapper(listener) {

                    @Override
                    public void onSucceeded(RequestTask task, BaseResponse<?> result, String response) throws Exception {
                        SearchMachiTweetResponse res = (SearchMachiTweetResponse)result;
                        listener.onSucceeded(res.getData().getMachiTweets());
                    }

                    // This callback resolves the tweets as the other overload does, but applies no
                    // border filtering.
                    @Override
                    public void onParsed(RequestTask task, BaseResponse<?> result) throws Exception {
                        SearchMachiTweetResponse res = (SearchMachiTweetResponse)result;
                        res.getData().resolveMachiTweets();
                        List<MachiTweet> tweets = res.getData().getMachiTweets();
                        listener.onParsed(tweets);
                    }
                    
                });
    }

    /**
     * orderType must be non-null because its id is always sent. The three share flags are always
     * sent as booleans. The other arguments are added only when non-null.
     */
    public static RequestTask postMachiTweet(String machiTweet, Bitmap[] images,
            StaticTables.ContentType contentType, String shopContentId, StaticTables.MachiTweetProcessType orderType,
            String contentId, String moodId, 
            boolean twitterFlg, boolean facebookFlg, boolean weixinFlg,
            Listener<PostMachiTweetResponse.Data> listener) {

        Map<String, Object> param = createDefaultParameterMap();
        param.put("orderType", orderType.getId());

        if (machiTweet != null) {
            param.put("machiTweet", machiTweet);
        }

        // 画像は JPEG に変換してバイナリで送信する
        if (images != null) {
            // At most three images are attached. For example, with five bitmaps, only indexes 0 to
            // 2 are encoded and the loop breaks at index 3.
            for(int i = 0; i < images.length; i++) {
                if(i >= 3) {
                    // 4枚目以降は送信しない
                    break;
                }

                Bitmap bm = images[i];
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Each bitmap is encoded as JPEG at quality 100 into memory, and the bytes are
                // wrapped in a stream for the request body. A null element in the array would
                // throw here.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);

                StreamContent c = new StreamContent();
                // File names use the zero-based index (postImage0.jpg and so on), while the
                // parameter keys below use index + 1, giving pubBinMachiTweetImage1 to
                // pubBinMachiTweetImage3.
                c.filename = String.format("postImage%d.jpg", i);
                c.contentType = "image/jpeg";
                c.contentEncoding = "binary";
                c.content = new ByteArrayInputStream(out.toByteArray());

                param.put(String.format("pubBinMachiTweetImage%d", (i + 1)), c);
            }
        }

        if (contentType != null) {
            param.put("contentType", contentType.getId());
        }
        if (shopContentId != null) {
            param.put("shopContentId", shopContentId);
        }
        if (contentId != null) {
            param.put("contentId", contentId);
        }
        if (moodId != null) {
            param.put("moodId", moodId);
        }

        param.put("twitterFlg", twitterFlg);
        param.put("facebookFlg", facebookFlg);
        param.put("weixinFlg", weixinFlg);

        CallbackWrapper callback = new CallbackWrapper(listener) {

            @Override
            public void onSucceeded(RequestTask task, BaseResponse<?> result, String response) throws Exception {
                PostMachiTweetResponse res = (PostMachiTweetResponse)result;
                listener.onSucceeded(res.getData());
            }

        };

        // The upload path is used only when the array is non-null and non-empty. Otherwise the
        // same endpoint and callback go through the plain download request, with only text fields
        // sent.
        return (images != null && images.length != 0) ?
                uploadRequestAsync(IPLAss.API.POST_MACHI_TWEET, param, PostMachiTweetResponse.class, callback) :
                downloadRequestAsync(IPLAss.API.POST_MACHI_TWEET, param, PostMachiTweetResponse.class, callback);
    }

    /**
     * orderMax is a primitive int, so it is always sent. contentId, borderCommentId and
     * borderMethod are added only when non-null.
     */
    public static RequestTask searchComment(String contentId, String borderCommentId,
            StaticTables.BorderMethod borderMethod, int orderMax,
            Listener<List<MachiTweetComment>> listener) {

        Map<String, Object> param = createDefaultParameterMap();

        if (contentId != null) {
            param.put("contentId", contentId);
        }
        if (borderCommentId != null) {
            param.put("borderCommentId", borderCommentId);
        }
        if (borderMethod != null) {
            param.put("borderMethod", borderMethod.getId());
        }
        param.put("orderMax", orderMax);

        return downloadRequestAsync(IPLAss.API.SEARCH_MT_COMMENT, param, SearchMTCommentResponse.class,
                new CallbackWrapper(listener) {

                    @Override
                    public void onSucceeded(RequestTask task, BaseResponse<?> result, String response) throws Exception {
                        SearchMTCommentResponse res = (SearchMTCommentResponse)result;
                        listener.onSucceeded(res.getData().getComments());
                    }

                    @Override
                    public void onParsed(RequestTask task, BaseResponse<?> result) throws Exception {
                        SearchMTCommentResponse res = (SearchMTCommentResponse)result;
                        // Comments need no resolve step before they are read, unlike tweets.
                        List<MachiTweetComment> comments = res.getData().getComments();

                        // 基準となったコメント自体は結果から除外する
                        if (!TextUtils.isEmpty(borderCommentId)) {
                            // Matching uses getMachiTweetCommentId against the border id. Every
                            // match is removed through the iterator before the list reaches
                            // listener.onParsed.
                            Iterator<MachiTweetComment> ite = comments.iterator();
                            while (ite.hasNext()) {
                                MachiTweetComment comment = ite.next();
                                if (borderCommentId.equals(comment.getMachiTweetCommentId())) {
                                    ite.remove();
                                }
                            }
                        }
                        listener.onParsed(comments);
                    }
                    
                });
    }

    /**
     * orderType is required because getId is called on it. The content id, comment text and
     * comment id are each optional and are sent only when non-null.
     */
    public static RequestTask postComment(String contentId, String machiTweetComment,
            StaticTables.MachiTweetProcessType orderType, String machiTweetCommentId,
            Listener<PostMTCommentResponse.Data> listener) {

        Map<String, Object> param = createDefaultParameterMap();
        param.put("orderType", orderType.getId());

        if (contentId != null) {
            param.put("contentId", contentId);
        }
        if (machiTweetComment != null) {
            param.put("machiTweetComment", machiTweetComment);
        }
        if (machiTweetCommentId != null) {
            param.put("machiTweetCommentId", machiTweetCommentId);
        }

        return downloadRequestAsync(IPLAss.API.POST_MT_COMMENT, param, PostMTCommentResponse.class,
                new CallbackWrapper(listener) {

                    @Override
                    public void onSucceeded(RequestTask task, BaseResponse<?> result, String response) throws Exception {
                        PostMTCommentResponse res = (PostMTCommentResponse)result;
                        listener.onSucceeded(res.getData());
                    }
                    
                });
    }

    /**
     * All three arguments are put without null checks, and the two enum arguments must be non-null
     * because their ids are read.
     */
    public static RequestTask reportUnsuitablePost(String reportTargetId, StaticTables.MachiTweetReportType reportTargetType,
            StaticTables.ReportReason reportCategory, Listener<String> listener) {
        
        Map<String, Object> param = createDefaultParameterMap();
        
        param.put("reportTargetId", reportTargetId);
        param.put("reportTargetType", reportTargetType.getId());
        param.put("reportCategory", reportCategory.getId());
        
        return downloadRequestAsync(IPLAss.API.REPORT_UNSUITABLE_POST, param, ReportUnsuitablePostResponse.class,
                new CallbackWrapper(listener) {

                    @Override
                    public void onSucceeded(RequestTask task, BaseResponse<?> result, String response) throws Exception {
                        ReportUnsuitablePostResponse res = (ReportUnsuitablePostResponse)result;
                        // The listener receives only the report id string from the response data.
                        listener.onSucceeded(res.getData().getReportId());
                    }
                    
                });
    }

    /**
     * Sends only the default parameters and delivers the mood list from the response.
     */
    public static RequestTask searchMood(Listener<List<Mood>> listener) {
        Map<String, Object> param = createDefaultParameterMap();

        return downloadRequestAsync(IPLAss.API.SEARCH_MOOD, param, SearchMoodResponse.class,
                new CallbackWrapper(listener) {

                    @Override
                    public void onSucceeded(RequestTask task, BaseResponse<?> result, String response) throws Exception {
                        SearchMoodResponse res = (SearchMoodResponse)result;
                        listener.onSucceeded(res.getData().getMood());
                    }
                    
                });
    }
}
