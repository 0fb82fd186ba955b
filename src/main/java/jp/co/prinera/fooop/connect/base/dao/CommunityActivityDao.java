/*
 * Asynchronous CommunityActivity access on the default database. Lists come with the newest
 * content_start first and activity_id breaking ties. The replace methods send delFlg true and the
 * set methods false, and both pass an empty Callback whose before and after hooks do nothing.
 */
package jp.co.prinera.fooop.connect.base.dao;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.base.model.CommunityActivity;

/**
 * コミュニティ活動DAO
 */
public class CommunityActivityDao extends AbstractDao {

    /** Community Activity */
    public static DaoRequest getCommunityActivityList(ListListener<CommunityActivity> listener) {
        return findAsync(listener, CommunityActivity.class, null, null, "content_start DESC, activity_id", null, null);
    }

    public static DaoRequest getCommunityActivityInfoById(String id, ListListener<CommunityActivity> listener) {
        // Filters by promoter_community_id, not activity_id, and keeps the same ordering as the
        // full list.
        return findAsync(listener, CommunityActivity.class, "promoter_community_id = ?", new String[] { id }, "content_start DESC, activity_id", null, null);
    }

    public static DaoRequest replaceCommunityActivityList(List<CommunityActivity> communityActivitys, SaveListener listener) {
        Callback<CommunityActivity> callback = new Callback<CommunityActivity>() {
        };

        return replaceAsync(listener, communityActivitys, CommunityActivity.class, true, callback);
    }

    public static DaoRequest getCommunityActivity(String id, Listener<CommunityActivity> listener) {
        ListListener<CommunityActivity> wl = new WrapperListener<CommunityActivity>(listener);
        // Only the first activity with this ID reaches the listener; when there is none, the
        // listener gets NO_RECORD.
        return findAsync(wl, CommunityActivity.class, "activity_id = ?", new String[] { id });
    }

    public static DaoRequest setCommunityActivity(CommunityActivity communityActivity, SaveListener listener) {
        List<CommunityActivity> list = new ArrayList<CommunityActivity>();
        list.add(communityActivity);
        // A single activity goes through the list path as a one-element list.
        return setCommunityActivityList(list, listener);
    }

    public static DaoRequest setCommunityActivityList(List<CommunityActivity> communityActivities, SaveListener listener) {
        Callback<CommunityActivity> callback = new Callback<CommunityActivity>() {
        };

        return replaceAsync(listener, communityActivities, CommunityActivity.class, false, callback);
    }

    public static void deleteAllBlock() throws DaoException
    {
        // Deletes every row synchronously and rethrows any error.
        DaoResult<CommunityActivity> result = deleteAll(CommunityActivity.class, null);

        if(result.error != null) {
            throw result.error;
        }
    }

}
