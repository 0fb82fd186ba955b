/*
 * Synchronous bookmark access: each method runs a find, replace or delete on the calling thread
 * and throws the DaoException from the DaoResult, so failures surface as exceptions rather than
 * listener calls.
 */
package jp.co.prinera.fooop.connect.base.dao;

import java.util.Date;
import java.util.List;

import jp.co.prinera.fooop.connect.base.model.Bookmark;
import jp.co.prinera.fooop.connect.common.StaticTables;

/**
 * お気に入りDAO
 */
public class BookmarkDao extends AbstractDao {

    public static List<Bookmark> getBookmarks() throws DaoException {
        DaoResult<Bookmark> result = find(Bookmark.class, null, null, null, null, null);
        if (result.error != null) {
            throw result.error;
        }
        return result.models;
    }

    public static void replaceBookmarks(List<Bookmark> bookmarks) throws DaoException {
        // The whole list is written with delFlg true, unlike the single add in replaceBookmark,
        // which uses false.
        DaoResult<Bookmark> result = replace(bookmarks, Bookmark.class, true, null);
        if (result.error != null) {
            throw result.error;
        }
    }

    public static void replaceBookmark(String contentId, StaticTables.ContentType contentType) throws DaoException {
        // Looks for a bookmark with the same content ID and type ID first, so a second call with
        // the same pair finds the row and writes nothing.
        DaoResult<Bookmark> result = find(Bookmark.class, "content_id = ? AND content_type = ?", new String[]{contentId, contentType.getId()}, null, null, null);
        if (result.error != null) {
            throw result.error;
        }

        List<Bookmark> bookmarks = result.models;
        if(bookmarks.size() <= 0) {
            Bookmark bookmark = new Bookmark();
            bookmark.setContentId(contentId);
            bookmark.setContentType(contentType);
            bookmark.setRegistrationDate(new Date());

            // The new bookmark, dated now, goes into the empty list returned by the find and is
            // saved on its own.
            bookmarks.add(bookmark);

            result = replace(bookmarks, Bookmark.class, false, null);
            if (result.error != null) {
                throw result.error;
            }
        }
    }

    public static void deleteBookmark(String contentId, StaticTables.ContentType contentType) throws DaoException {
        DaoResult<Bookmark> result = find(Bookmark.class, "content_id = ? AND content_type = ?", new String[]{contentId, contentType.getId()}, null, null, null);
        if (result.error != null) {
            throw result.error;
        }

        List<Bookmark> bookmarks = result.models;
        if (bookmarks.size() == 0) {
            return;
        }

        // Only the first matching row is deleted; with no match the method has already returned
        // without error.
        result = delete(bookmarks.get(0), null);
        if (result.error != null) {
            throw result.error;
        }
    }

    public static void deleteAllBlock() throws DaoException
    {
        // Removes every bookmark row synchronously.
        DaoResult<Bookmark> result = deleteAll(Bookmark.class, null);

        if(result.error != null) {
            throw result.error;
        }
    }

}
