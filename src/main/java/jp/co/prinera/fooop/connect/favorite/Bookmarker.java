/*
 * Keeps the set of bookmarked content IDs in memory as a lazily created singleton and keeps it in
 * step with the server and the local database. fetch downloads the full list, writes it to the
 * database in onParsed and replaces the memory set on success, while loadFromDB fills memory from
 * the database alone. addBookmark and removeBookmark send one request per content ID and action,
 * tracked in mRequests until NetListener finishes; NetListener then updates memory and calls the
 * caller's callback. The cancel methods abort tracked requests.
 */
package jp.co.prinera.fooop.connect.favorite;

import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.dao.BookmarkDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.http.BookmarkClient;
import jp.co.prinera.fooop.connect.base.http.IPLAss;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient.Listener;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient.RequestTask;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.response.UpdateBookmarkResponse;
import jp.co.prinera.fooop.connect.base.model.Bookmark;
import jp.co.prinera.fooop.connect.common.StaticTables.BookmarkProcessType;
import jp.co.prinera.fooop.connect.common.StaticTables.ContentType;

public class Bookmarker {

	/** ログ出力用タグ */
	private static final String TAG = Bookmarker.class.getSimpleName();
	
	private static Bookmarker mInstance = null;
    /** ブックマークの一覧 */
    private Map<String, Boolean> mBookmarks = new HashMap<String, Boolean>();
    /** ブックマーク登録・解除リクエストの一覧 */
	private Map<String, RequestTask> mRequests = new HashMap<String, RequestTask>();
    /**
     * Non-null while a full-list fetch is pending; fetch does nothing until it is cleared.
     */
    private RequestTask mFetchRequest = null;
	
	private Bookmarker() { }
	
	public static Bookmarker getInstance() {
		if (mInstance == null) {
			mInstance = new Bookmarker();
		}
		return mInstance;
	}
	
	/**
	 * リスナー
	 */
	public static abstract class FetchCallback {
	    public void onSucceeded(List<Bookmark> bookmarks) throws IPLAssException {}
	    
        public void onFailed(IPLAssException ex) {}
	}
	
 	/**
	 * ブックマーク一覧（全件）の取得
	 */
	public void fetch(final FetchCallback callback){
	    // A call made while a fetch is pending starts nothing, and its callback is never invoked.
	    if (mFetchRequest == null) {
	        mFetchRequest = BookmarkClient.getBookmarkList(new Listener<List<Bookmark>>() {
	            public void onSucceeded(List<Bookmark> bookmarks) throws IPLAssException {
	                // Cleared before the callback runs so that the callback can start a new fetch.
	                mFetchRequest = null;
	                replaceAll(bookmarks);
	                
	                if (callback != null) {
	                    callback.onSucceeded(bookmarks);
	                }
	            }
	            
	            public void onFailed(IPLAssException ex) {
	                mFetchRequest = null;
	                
	                if (callback != null) {
	                    callback.onFailed(ex);
	                }
	            }
	            
	            public void onParsed(List<Bookmark> bookmarks) throws Exception {
	                // Database write failures become an IPLAssException with the local DAO error
	                // code, so they reach the listener as an ordinary failure.
	                try {
                        BookmarkDao.replaceBookmarks(bookmarks);
                    } catch (DaoException e) {
                        // DB書き込み失敗時のエラーコード
                        throw new IPLAssException(null, IPLAss.CODE_LOCAL_ERR_DAO, e);
                    }
	            }
	        });
	    }
	}
	
    /**
     * データベースから取得
     */
    public void loadFromDB() {
        // On a read failure, memory keeps its previous contents because replaceAll is never
        // reached.
        try {
            List<Bookmark> bookmarks = BookmarkDao.getBookmarks();
            replaceAll(bookmarks);
        } catch (DaoException e) {
            Log.w(TAG, "failed to read from db for bookmarks", e);
        }
    }
    
    /**
     * すべての内容と入れ替える
     * 
     * @param bookmarks ブックマークデータ
     */
	public void replaceAll(Collection<Bookmark> bookmarks){
		// Clears first, so an empty collection leaves nothing bookmarked; duplicate content IDs
		// collapse into one key.
		mBookmarks.clear();
		
		for (Bookmark bookmark : bookmarks) {
			mBookmarks.put(bookmark.getContentId(), true);
		}
	}
	
	/**
	 * Empties memory only; the database and pending requests are left as they are.
	 */
	public void clear() {
	    mBookmarks.clear();
	}
	
	/**
	 * ブックマークに登録されているかを判定する
	 * 
	 * @param contentId コンテンツID
	 * @return true:ブックマークが登録されている, false:ブックマークが登録されていない
	 */
	public boolean isBookmarked(String contentId) {
		return mBookmarks.containsKey(contentId);
	}
	
	/**
	 * リスナー
	 */
	public static abstract class UpdateCallback {
	    public void onSucceeded(String contentId) throws IPLAssException {}
	    
        public void onFailed(IPLAssException ex, String contentId) {}
	}

	public void addBookmark(String contentId, ContentType contentType, UpdateCallback callback) {
	    String name = reqName(contentId, BookmarkProcessType.REGISTER);
	    // Register and unregister build different keys, so both can be pending for one content ID
	    // at the same time.
	    if (!mRequests.containsKey(name)) {
	        NetListener listener = new NetListener(contentId, contentType, callback, BookmarkProcessType.REGISTER);
	        RequestTask req = BookmarkClient.updateBookmark(contentType, contentId, BookmarkProcessType.REGISTER, listener);
	        mRequests.put(name, req);  
	    }
	}
	
    public void removeBookmark(String contentId, ContentType contentType, UpdateCallback callback) {
        String name = reqName(contentId, BookmarkProcessType.UNREGISTER);
        if (!mRequests.containsKey(name)) {
            NetListener listener = new NetListener(contentId, contentType, callback, BookmarkProcessType.UNREGISTER);
            RequestTask req = BookmarkClient.updateBookmark(contentType, contentId, BookmarkProcessType.UNREGISTER, listener);
            mRequests.put(name, req);
        }
    }
    
    public void cancelAll() {
        cancelFetch();
        cancel();
    }
    
	public void cancelFetch() {
	    if (mFetchRequest != null) {
	        mFetchRequest.cancel();
	        mFetchRequest = null;
	    }
	}
	
    /**
     * Cancels every tracked update request and forgets it, so new add or remove calls for the same
     * content are accepted again.
     */
    public void cancel() {
		for (RequestTask req : mRequests.values()) {
			req.cancel();
		}
		mRequests.clear();
	}
    
    private String reqName(String contentId, BookmarkProcessType type) {
        // Joins the ID and the process type's ID with no separator, and a null ID becomes the text
        // null; for example, ID "A1" with type ID 2 gives "A12".
        return new StringBuilder(String.valueOf(contentId)).append(type.getId()).toString();
    }
    
    private void notifySucceeded(String contentId, UpdateCallback callback) throws IPLAssException {
        if (callback != null) {
            callback.onSucceeded(contentId);
        }
    }
    
    private void notifyFailed(String contentId, UpdateCallback callback, IPLAssException ex) {
        if (callback != null) {
            callback.onFailed(ex, contentId);
        }
    }
	
	private class NetListener extends Listener<UpdateBookmarkResponse.Data> {
		private String mContentId;
		private ContentType mContentType;
		private UpdateCallback mCallback;
		private BookmarkProcessType mProcessType;
		
		NetListener(String contentId, ContentType contentType, UpdateCallback callback, BookmarkProcessType type) {
			mContentId = contentId;
			mContentType = contentType;
			mCallback = callback;
			mProcessType = type;
		}
		
		public void onSucceeded(UpdateBookmarkResponse.Data res) throws IPLAssException {
		    // The request is untracked first, so the callback may at once issue another request
		    // for the same content and action.
		    onFinished();
			if (mProcessType == BookmarkProcessType.REGISTER) {
			    mBookmarks.put(mContentId, true);
			}
			else if (mProcessType == BookmarkProcessType.UNREGISTER) {
			    mBookmarks.remove(mContentId);
			}
			
			notifySucceeded(mContentId, mCallback);
			// Dropping the callback stops this listener from calling it a second time.
			mCallback = null;
		}

		public void onFailed(IPLAssException ex) {
		    onFinished();
		    notifyFailed(mContentId, mCallback, ex);
			mCallback = null;
		}
		
		/**
		 * Persists the change to the database: registering replaces the bookmark row and
		 * unregistering deletes it.
		 */
		public void onParsed(UpdateBookmarkResponse.Data res) throws Exception {
		    if (mProcessType == BookmarkProcessType.REGISTER) {
		        BookmarkDao.replaceBookmark(mContentId, mContentType);
	        }
	        else if (mProcessType == BookmarkProcessType.UNREGISTER) {
	            BookmarkDao.deleteBookmark(mContentId, mContentType);
	        }
		}
		
		private void onFinished() {
            String name = reqName(mContentId, mProcessType);
            mRequests.remove(name);
		}
	}
	
	public List<String> getContentIds() {
		// Returns a new list, so later changes to the bookmarks do not alter it; its order follows
		// HashMap iteration and is not fixed.
		return new ArrayList<String>(mBookmarks.keySet());
	}
}
