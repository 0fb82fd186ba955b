/*
 * CommunityInformation rows on the default database, loaded asynchronously with the newest
 * content_start first and information_id breaking ties. The replace and set methods differ only in
 * delFlg, true and false, and both pass an empty Callback that adds no work.
 */
package jp.co.prinera.fooop.connect.base.dao;

import java.util.List;

import jp.co.prinera.fooop.connect.base.model.CommunityInformation;

/**
 * コミュニティ情報DAO
 */
public class CommunityInformationDao extends AbstractDao {

	/** Community Info */
	public static DaoRequest getCommunityInfoList(ListListener<CommunityInformation> listener){
		return findAsync(listener, CommunityInformation.class, null, null, "content_start DESC,information_id", null, null);
	}

	public static DaoRequest getCommunityInfoByIdList(String id, ListListener<CommunityInformation> listener){
		// Restricts the list to one community_id while keeping the same ordering.
		return findAsync(listener, CommunityInformation.class, "community_id = ?", new String[] { id }, "content_start DESC,information_id", null, null);
	}


	public static DaoRequest replaceCommunityInfoList(List<CommunityInformation> communityInfos, SaveListener listener) {
		Callback<CommunityInformation> callback = new Callback<CommunityInformation>() {
		};

		return replaceAsync(listener, communityInfos, CommunityInformation.class, true, callback);
	}

	public static DaoRequest setCommunityInfoList(List<CommunityInformation> communityInfos, SaveListener listener) {
		Callback<CommunityInformation> callback = new Callback<CommunityInformation>() {
		};

		return replaceAsync(listener, communityInfos, CommunityInformation.class, false, callback);
	}

    public static void deleteAllBlock() throws DaoException
    {
		// Deletes every row synchronously and rethrows any error.
		DaoResult<CommunityInformation> result = deleteAll(CommunityInformation.class, null);

		if(result.error != null) {
			throw result.error;
		}
    }

}
