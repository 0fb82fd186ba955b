/*
 * Community rows on the default database: the list is loaded asynchronously with the newest
 * content_start first and ties broken by community_id. replaceCommunityList writes with delFlg
 * true, and deleteAllBlock deletes every row synchronously, rethrowing any error.
 */
package jp.co.prinera.fooop.connect.base.dao;

import java.util.List;

import jp.co.prinera.fooop.connect.base.model.Community;

/**
 * コミュニティDAO
 */
public class CommunityDao extends AbstractDao {

    public static DaoRequest getCommunityList(ListListener<Community> listener){
        return findAsync(listener, Community.class, null, null, "content_start DESC,community_id", null, null);
    }

    public static DaoRequest replaceCommunityList(List<Community> communityInfos, SaveListener listener) {
        Callback<Community> callback = new Callback<Community>() {
        };

        return replaceAsync(listener, communityInfos, Community.class, true, callback);
    }

    public static void deleteAllBlock() throws DaoException
    {
        DaoResult<Community> result = deleteAll(Community.class, null);

        if(result.error != null) {
            throw result.error;
        }
    }

}
