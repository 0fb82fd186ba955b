/*
 * Requests a page of SNS posts from the IPLAss API and delivers them to a Listener. searchSnsPost
 * copies only the non-null filters into the default parameter map, defaults the page size, and
 * sends the request asynchronously. When the result is parsed, the wrapper drops the post whose
 * paging key equals the border key the caller paged from, then passes the list to onParsed.
 * onSucceeded forwards the posts taken from the response again.
 */
package jp.co.prinera.fooop.connect.base.http;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.response.BaseResponse;
import jp.co.prinera.fooop.connect.base.http.response.SearchSnsPostResponse;
import jp.co.prinera.fooop.connect.base.model.SnsPost;
import jp.co.prinera.fooop.connect.common.StaticTables;

public class SnsClient extends IPLAssClient {
    static final String TAG = SnsClient.class.getSimpleName();

    public static RequestTask searchSnsPost(StaticTables.ContentType targetContentType, String shopContentId, final String borderPagingKey, StaticTables.BorderMethod borderMethod, Integer orderMax, String contentId, final Listener<List<SnsPost>> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        if (targetContentType != null) param.put("targetContentType", targetContentType.getId());
        if (shopContentId != null) param.put("shopContentId", shopContentId);
        if (borderPagingKey != null) param.put("borderPagingKey", borderPagingKey);
        if (borderMethod != null) param.put("borderMethod", borderMethod.getId());
        if (contentId != null) param.put("contentId", contentId);
        // A null orderMax requests 20 posts; any value that is given, even zero or a negative
        // number, is sent unchanged.
        if (orderMax == null) {
            param.put("orderMax", 20);
        } else {
            param.put("orderMax", orderMax);
        }

        return downloadRequestAsync(IPLAss.API.SEARCH_SNS_POST, param, SearchSnsPostResponse.class, new IPLAssClient.CallbackWrapper(listener) {

            @Override
            public void onSucceeded(RequestTask task, BaseResponse<?> model, String body) throws Exception {
                SearchSnsPostResponse res = (SearchSnsPostResponse)model;
                listener.onSucceeded(res.getData().getSnsPosts());
            }


            @Override
            public void onParsed(RequestTask task, BaseResponse<?> model) throws Exception {
                SearchSnsPostResponse res = (SearchSnsPostResponse)model;
                List<SnsPost> posts =  res.getData().getSnsPosts();
                // Every post whose paging key equals the border key is removed through the
                // iterator, so the list is edited in place without a
                // ConcurrentModificationException. An empty or null key skips this filter.
                if (!TextUtils.isEmpty(borderPagingKey)) {
                    Iterator<SnsPost> ite = posts.iterator();
                    while(ite.hasNext()) {
                        SnsPost history = ite.next();
                        if (borderPagingKey.equals(history.getPagingKey())) {
                            ite.remove();
                        }
                    }
                }
                listener.onParsed(posts);
            }
        });
    }

}
