/*
 * Replaces the stored spot categories with the list in a category JSON file, tagging each with the
 * first stored site's id. MapperParent wraps the "category" array, and each Mapper translates the
 * endpoint's field names onto FocoSpotCategory setters during jsonic decoding. mapFromJSON saves
 * every decoded category after copying metadata from the stored row with the same id. It then
 * deletes stored categories the file no longer lists.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import com.zalsavel.pochi.models.FocoSpotCategory;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.json.PeeledList;

import net.arnx.jsonic.JSON;

public class SpotCategoryMapper {
	private static final String TAG = SpotCategoryMapper.class.getSimpleName();

	public static class Mapper extends FocoSpotCategory{
        private static final long serialVersionUID = -8176893250787586187L;

        @Deprecated
        public Mapper() {
            // JSONのデシリアライズに必要なため、コンストラクタを隠す
        }

        /**
         * The site id is applied after decoding, so every saved category carries the current
         * site's id.
         */
        public void setDefaultFields(String siteId){
        	setSiteId(siteId);
        }

        public void setCategoryId(String categoryId){
            setSpotCategoryId(categoryId);
        }

        public void setCategoryName(String name){
            setName(name);
        }

        public void setCategoryIcon(String categoryIcon){
            setIconUrl(categoryIcon);
        }

        public void setDisplayOrder(Integer order){
            setSortOrder(order);
        }

        public void setBroadCategoryFlg(Boolean broadCategoryFlg){
        	setIsBroadCategory(broadCategoryFlg);
        }

        /**
         * A null broad category leaves both the broad category id and its name unchanged.
         */
        public void setBroadCategory(BroadCategory broadCategory){
        	if ( broadCategory != null ) {
            	setBroadCategoryId(broadCategory.oid);
            	setBroadCategoryStr(broadCategory.name);
        	}
        }

		public class BroadCategory {
			public String oid;
			public String name;
		}
    }
    public static class MapperParent {
    	public PeeledList<SpotCategoryMapper.Mapper> category;
    }

    /**
     * At least one stored site is required; with none it throws -99005 before reading the file.
     * Always returns null, so no download files result.
     */
    public static List<BaseModelsFetcher.DownloadFile> mapFromJSON(BaseModelsFetcher caller, String dbPath, File json) throws IPLAssException {
        FileInputStream is = null;
        try {
        	List<Site> siteList = Site.newInstance().findAll();
            if (siteList == null || siteList.size() == 0) {
                Log.w(TAG, "failed to get site");
                throw new IPLAssException(null, Integer.valueOf(-99005));
            }
            // Only the first site returned by findAll is used when several exist.
            String siteId = siteList.get(0).getSiteId();
            MapperParent parent;
            try {
            	is = new FileInputStream(json);
            	parent = JSON.decode(is, MapperParent.class);
            } catch(Exception e){
            	Log.w(TAG, "failed to parse spotCategory json", e);
            	throw new IPLAssException(null, Integer.valueOf(-99005), e);
            }

            FocoSpotCategory dao = (FocoSpotCategory) FocoSpotCategory.newInstance();
            Map<String, FocoSpotCategory> models = new HashMap<String, FocoSpotCategory>();
            List<FocoSpotCategory> allModels = dao.findAll();
            for (FocoSpotCategory spotCategory : allModels) {
                models.put(spotCategory.getSpotCategoryId(), spotCategory);
            }
            // removingIds is a live view of the map's keys; removing each saved id leaves only
            // stored categories missing from the file.
            Set<String> removingIds = models.keySet();
            for (Mapper category : parent.category) {
            	// Cancelling mid-list returns before the deletion step, so categories saved so far
            	// stay and stale ones are kept.
            	if ( caller.isCancelled() ) return null;
            	if (removingIds.contains(category.getSpotCategoryId())) {
            	    category.copyMetadata(models.get(category.getSpotCategoryId()));
            	}
            	category.setDefaultFields(siteId);
            	// A failed save throws -99007 at once, leaving earlier categories saved and
            	// skipping the deletion.
            	boolean saved = category.save();
                if ( !saved ) {
                    throw new IPLAssException(null, Integer.valueOf(-99007));
                }
                removingIds.remove(category.getSpotCategoryId());
            }
            
            // 以前保存したレコードはが新たにダウンロードしたデータに存在しない場合には削除
            // 不要なデータの削除
            dao.deleteWithColumnList("spot_category_id", removingIds);
        	return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {}
            }
        }
    }
}
