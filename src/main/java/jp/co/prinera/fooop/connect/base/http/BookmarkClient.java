/*
 * Builds bookmark API requests on top of IPLAssClient: each method starts from
 * createDefaultParameterMap, adds its own fields, and hands an API key, the parameters and a
 * response class to downloadRequestAsync. A CallbackWrapper subclass casts the parsed response to
 * the expected type and forwards only its payload to the caller's Listener. updateBookmark also
 * raises a static counter that getCalledUpdatedBookmarkCount reads.
 */
package jp.co.prinera.fooop.connect.base.http;

import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.response.BaseResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetBookmarkListResponse;
import jp.co.prinera.fooop.connect.base.http.response.UpdateBookmarkResponse;
import jp.co.prinera.fooop.connect.base.model.Bookmark;
import jp.co.prinera.fooop.connect.common.StaticTables;

public class BookmarkClient extends IPLAssClient {
    static final String TAG = BookmarkClient.class.getSimpleName();
    /**
     * Public and static, so every caller shares it and outside code can write it. It starts at
     * zero when the class loads and is only incremented in updateBookmark's onSucceeded override.
     */
    public static int sCalledUpdatedBookmarkCount = 0;

    /**
     * Sends only the default parameters. Both onParsed and onSucceeded unwrap
     * getData().getBookmarks(), so the listener receives the same list type from either callback.
     */
    public static RequestTask getBookmarkList(final Listener<List<Bookmark>> listener) {
    	Map<String, Object> param = createDefaultParameterMap();
        return downloadRequestAsync(IPLAss.API.GET_BOOKMARK_LIST, param, GetBookmarkListResponse.class,
                new CallbackWrapper(listener) {
                    public void onSucceeded(RequestTask task, BaseResponse<?> model, String jsonText) throws Exception {
                        GetBookmarkListResponse res = (GetBookmarkListResponse) model;
                        listener.onSucceeded(res.getData().getBookmarks());
                    }

                    public void onParsed(RequestTask task, BaseResponse<?> model) throws Exception {
                        GetBookmarkListResponse res = (GetBookmarkListResponse) model;
                        listener.onParsed(res.getData().getBookmarks());
                    }
                }
        );
    }

    public static RequestTask updateBookmark(
    		StaticTables.ContentType type, String contentId, StaticTables.BookmarkProcessType processType,
            final Listener<UpdateBookmarkResponse.Data> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        // type and processType are sent as their getId() values, so both must be non-null or this
        // throws before any request is made.
        param.put("contentType", type.getId());
        param.put("contentId", contentId);
        param.put("processType", processType.getId());
        return downloadRequestAsync(IPLAss.API.UPDATE_BOOKMARK, param, UpdateBookmarkResponse.class,
                new CallbackWrapper(listener) {
                    @Override
                    public void onSucceeded(final RequestTask task, BaseResponse<?> resModel, final String jsonText) throws Exception {
                        // The count rises before the cast and the listener call, so it still goes
                        // up if either of them throws afterwards.
                        sCalledUpdatedBookmarkCount++;
                        UpdateBookmarkResponse res = (UpdateBookmarkResponse) resModel;
                        listener.onSucceeded(res.getData());
                    }
                }
        );
    }
    
    /**
     * <pre>
     * アプリ利用期間中にブックマークの更新APIが呼ばれた回数を取得します。
     * </pre>
     */
    public static int getCalledUpdatedBookmarkCount() {
    	return sCalledUpdatedBookmarkCount;
    }
}
