/*
 * Reads a downloaded spot JSON file and brings the local spot, region and region-event tables in
 * line with it. mapFromJSON first loads the stored rows into a Container. It then streams the JSON
 * and binds each properties object to a Mapper, or to a ParkingMapper for parking spaces, whose
 * alias setters fill FocoSpot columns. setResolve must run after binding and before the save, to
 * derive the category columns. mapRegion then links the saved spot to its regions through region
 * events and recomputes its area and floor fields. Stored spots of the same content type that the
 * file no longer lists are deleted at the end, with their region events and regions.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zalsavel.pochi.floornavi.models.FocoArea;
import com.zalsavel.pochi.floornavi.models.FocoRegion;
import com.zalsavel.pochi.floornavi.models.FocoRegionEvent;
import com.zalsavel.pochi.models.FocoSpot;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.dao.Dao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.SpotDao;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.json.FocoJSON;
import jp.co.prinera.fooop.connect.common.StaticTables;

import net.arnx.jsonic.JSONEventType;
import net.arnx.jsonic.JSONHint;
import net.arnx.jsonic.JSONReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * スポット情報のマップを行うクラス
 */
public class SpotMapper {

    private static final String TAG = SpotMapper.class.getSimpleName();

    /**
     * 指定JSONファイルから、スポットデータ取得
     *
     * @param caller      呼び出し元フェッチャー
     * @param dbPath      DBパス
     * @param jsonFile    スポットJSON
     * @param contentType コンテンツ種別
     * @throws IPLAssException
     */
    public static List<BaseModelsFetcher.DownloadFile> mapFromJSON(
            BaseModelsFetcher caller, String dbPath, File jsonFile, StaticTables.ContentType contentType)
            throws IPLAssException {

        Container con;
        try {
            // 静的スポット取得
            con = new Container(dbPath, contentType);
        } catch (DaoException e) {
            // A missing site row or other DAO failure while loading surfaces as IPLAssException
            // -99007, the code this file also uses for every failed save or delete.
            throw new IPLAssException(null, -99007, e);
        }

        // 削除用
        List<String> removingIds = new ArrayList<String>();
        // Starts as every stored spot ID of this content type. Each ID seen in the JSON is removed
        // after its save, so whatever is left at the end is treated as stale and deleted.
        for (String spotId : con.spotMap.keySet()) {
            removingIds.add(spotId);
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(jsonFile);
            JSONReader reader = new FocoJSON().getReader(fis);
            JSONEventType et;
            // name holds the most recent key. An object is mapped only when it opens as the value
            // of a key named properties, and the key is cleared at every object end so a later
            // object without its own key is not taken for one.
            String name = null;
            while ((et = reader.next()) != null) {
                // Cancelling returns before the deletion step, so spots already saved stay and no
                // stale rows are removed.
                if (caller.isCancelled()) {
                    // キャンセル
                    return null;
                }
                if (JSONEventType.START_OBJECT == et) {
                    if ("properties".equals(name)) {
                        // プロパティー
                        Mapper spot;
                        // Parking spaces use ParkingMapper because their category and spot values
                        // are single objects rather than lists; the reader fills the instance
                        // through its setters.
                        if (contentType == StaticTables.ContentType.PARKINGSPACE) {
                            spot = reader.getValue(ParkingMapper.class);
                        } else {
                            spot = reader.getValue(Mapper.class);
                        }
                        // Must run before save, since it derives the category columns from the
                        // temporary lists the setters filled.
                        spot.setResolve();
                        FocoSpot offspot = con.spotMap.get(spot.getSpotId());
                        if (offspot != null) {
                            // すでに存在するスポット情報の場合
                            Log.v(TAG, "mapFromJSON already spot " + offspot.getSpotId());

                            // 再利用
                            // コンテンツJSONにはないフィールドIDなど
                            spot.copyMetadata(offspot);
                            // Keeps the stored site, floor name, coordinates, area and floor
                            // values, which the content JSON never sets, so the save below does
                            // not replace them; mapRegion may still overwrite the area and floor
                            // ones.
                            spot.copyDefaultFields(offspot);
                        } else {
                            Log.v(TAG, "mapFromJSON new spot " + spot.getSpotId());
                            // A spot not stored yet gets the site of the first site row, an empty
                            // floor name and fixed default coordinates.
                            spot.setDefaultFields(con.siteId);
                        }
                        // 登録／更新
                        if (!spot.save()) {
                            // 保存失敗
                            throw new IPLAssException(null, -99007);
                        }
                        // List.remove(Object) drops the ID if present; an ID that was never stored
                        // is simply not found.
                        removingIds.remove(spot.getSpotId());

                        // 領域用
                        mapRegion(spot, con, dbPath);
                    }
                } else if (JSONEventType.END_OBJECT == et) {
                    name = null;
                } else if (JSONEventType.NAME == et) {
                    name = reader.getString();
                }
            }
        } catch (IPLAssException e) {
            // An IPLAssException from a failed save passes through unchanged, so its -99007 code
            // survives; any other failure, including reader errors, becomes -99005.
            throw e;
        } catch (Exception e) {
            Log.w(TAG, "parse json Error");
            throw new IPLAssException(null, -99005, e);
        } finally {
            // The stream is closed on every exit, including the cancellation return; a failure to
            // close is ignored.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        // DBに存在するIDを削除
        List<Integer> removingRegionIds = new ArrayList<Integer>();
        // For each stale spot, the numeric region IDs of its stored region events are gathered so
        // the regions themselves can be deleted too; spots without events add nothing.
        for (String spotId : removingIds) {
            // 領域用
            List<FocoRegionEvent> res = con.regionEventMap.get(spotId);
            if (res == null || res.size() == 0) {
                continue;
            }
            for (FocoRegionEvent re : res) {
                removingRegionIds.add(re.getRegionId());
            }

        }
        // 削除
        FocoSpot.newInstance().deleteWithColumnList("spot_id", removingIds);
        FocoRegionEvent.newInstance(dbPath).deleteWithColumnList(
                "spot_id", removingIds);
        FocoRegion.newInstance(dbPath).deleteWithColumnList(
                "id", removingRegionIds);

        // The result is always null, including on cancellation; callers learn of failure only
        // through the thrown exception.
        return null;
    }

    /**
     * 既存DBデータのコンテナ
     */
    private static class Container {
        /**
         * Taken from the first row of the site table and given to every newly created spot.
         */
        String siteId;
        /**
         * Stored spots of the requested content type, keyed by spot ID; mapFromJSON uses the key
         * set as its initial delete list.
         */
        Map<String, FocoSpot> spotMap;
        /**
         * Keyed by the string region ID, the kind of ID the JSON spot list gives; region events
         * refer to a region by its numeric id instead.
         */
        Map<String, FocoRegion> regionMap;
        /**
         * Read by mapRegion to find a spot's existing event, and by the deletion step to find the
         * regions of stale spots.
         */
        Map<String, List<FocoRegionEvent>> regionEventMap;
        /**
         * Keyed by the area's numeric id, which mapRegion matches against a region's area ID.
         */
        SparseArray<FocoArea> areaMap;

        Container(String dbPath, StaticTables.ContentType type) throws DaoException {
            // サイトID
            List<Site> sites = Site.newInstance().findAll();
            // A null or empty site list aborts loading with NO_RECORD, which mapFromJSON turns
            // into -99007.
            if (sites == null || sites.size() == 0) {
                Log.w(TAG, "failed to get site");
                throw new DaoException(Dao.Code.NO_RECORD);
            }
            siteId = sites.get(0).getSiteId();

            // 静的コンテンツ
            spotMap = new HashMap<String, FocoSpot>();
            List<FocoSpot> list = SpotDao.getSpotListByContentTypeBlock(type);
            for (FocoSpot spot : list) {
                spotMap.put(spot.getSpotId(), spot);
            }

            // 領域
            regionMap = new HashMap<String, FocoRegion>();
            List<FocoRegion> list2 = FocoRegion.newInstance(dbPath).findAll();
            if (list2 != null) {
                for (FocoRegion region : list2) {
                    regionMap.put(region.getRegionId(), region);
                }
            }

            // 領域イベント
            // スポットに対して1:nの場合もあるのでスポットIDでリストにする
            regionEventMap = new HashMap<String, List<FocoRegionEvent>>();
            List<FocoRegionEvent> list3 = FocoRegionEvent.newInstance(dbPath).findAll();
            if (list3 != null) {
                for (FocoRegionEvent re : list3) {
                    // Get-or-create per spot ID; putting the list back is a no-op when it already
                    // existed. Events e1 and e2 of spot S end up as one entry S to [e1, e2].
                    List<FocoRegionEvent> res = regionEventMap.get(re.getSpotId());
                    if (res == null) {
                        res = new ArrayList<FocoRegionEvent>();
                    }
                    res.add(re);
                    regionEventMap.put(re.getSpotId(), res);
                }
            }

            // エリア
            areaMap = new SparseArray<FocoArea>();
            List<FocoArea> areaList = FocoArea.newInstance(dbPath).findAll();
            for (FocoArea area : areaList) {
                areaMap.put(area.getId(), area);
            }
        }

    }

    /**
     * プロパティと構造体のマッパ
     */
    public static class Mapper extends FocoSpot {
        private static final long serialVersionUID = 4423084391210126100L;

        /**
         * 正規位置情報
         */
        private List<String> regionIds = null;

        /**
         * 正規位置情報 代表情報
         */
        private String primaryRegionId = null;

        /**
         * カテゴリIDs
         */
        private List<String> tmpCategoryIds;

        /**
         * カテゴリNames
         */
        private List<String> tmpCategoryNames;

        /**
         * ショップ大カテゴリ有無
         */
        private List<Boolean> tmpBroadCategoryFlg;

        /**
         * ショップ大カテゴリID
         */
        private List<String> tmpBroadCategoryIds;

        /**
         * ショップ大カテゴリ名称
         */
        private List<String> tmpBroadCategoryNames;

        /**
         * 代表カテゴリID
         */
        private String tmpRepCategoryIds;

        /**
         * 代表カテゴリ名称
         */
        private String tmpRepCategoryNames;

        /**
         * 代表ショップ大カテゴリ有無
         */
        private Boolean tmpRepBroadCategoryFlg;

        /**
         * 代表ショップ大カテゴリID
         */
        private String tmpRepBroadCategoryIds;

        /**
         * 代表ショップ大カテゴリ名称
         */
        private String tmpRepBroadCategoryNames;

        /**
         * コンストラクタ
         */
        @Deprecated
        public Mapper() {

        }

        /**
         * デフォルトの初期値をセット
         *
         * @param siteId サイトID
         */
        public void setDefaultFields(String siteId) {
            // Defaults for a spot that is not stored yet. The area fields stay unset unless
            // mapRegion finds an area for one of its regions.
            setSiteId(siteId);
            setFloorName("");
            setLatitude(35.6246);
            setLongitude(139.7392);
        }

        /**
         * デフォルトの初期値をコピー
         *
         * @param spot 既存のスポット
         */
        public void copyDefaultFields(FocoSpot spot) {
            // Copies from the stored spot every field the content JSON never sets, so an update
            // keeps the spot's placement; the log line compares the new and old area ID lists.
            setSiteId(spot.getSiteId());
            setFloorName(spot.getFloorName());
            setLatitude(spot.getLatitude());
            setLongitude(spot.getLongitude());
            setAreaId(spot.getAreaId());
            setAreaIds(spot.getAreaIds());
            Log.v(TAG, "copyDefaultFields this=" + getAreaIds() + " : old=" + spot.getAreaIds());
            setPeFloor(spot.getPeFloor());
            setPeFloors(spot.getPeFloors());
        }

        /**
         * @return 正規位置情報
         */
        public List<String> getRegionIds() {
            // Null when the JSON had no spot key, which makes mapRegion skip the spot; an empty
            // list means the key was there but no oid was usable.
            return regionIds;
        }

        /**
         * @return 正規位置情報にある重点位置情報
         */
        public String getPrimaryRegionId() {
            // Null unless representativeSpot carried a non-empty oid; when set, it decides which
            // region gets priority 0 in mapRegion.
            return primaryRegionId;
        }

        /**
         * These getters expose the raw category values collected during binding, before setResolve
         * merges them into columns.
         */
        public List<String> getCategoryIdsTmp() {
            return tmpCategoryIds;
        }

        public List<String> getTmpCategoryNames() {
            return tmpCategoryNames;
        }

        public List<Boolean> getTmpBroadCategoryFlg() {
            return tmpBroadCategoryFlg;
        }

        public List<String> getTmpBroadCategoryIds() {
            return tmpBroadCategoryIds;
        }

        public List<String> getTmpBroadCategoryNames() {
            return tmpBroadCategoryNames;
        }

        public String getTmpRepCategoryIds() {
            return tmpRepCategoryIds;
        }

        public String getTmpRepCategoryNames() {
            return tmpRepCategoryNames;
        }

        public Boolean getTmpRepBroadCategoryFlg() {
            return tmpRepBroadCategoryFlg;
        }

        public String getTmpRepBroadCategoryIds() {
            return tmpRepBroadCategoryIds;
        }

        public String getTmpRepBroadCategoryNames() {
            return tmpRepBroadCategoryNames;
        }

        /*
         * 以下、masterコンテンツと内部DBのカラムのマッピング
         * 別名を使わない場合はsetterは無
         */

        public void setContentId(String contentId) {
            // The content ID becomes the spot ID, the key used to match stored rows and region
            // events.
            setSpotId(contentId);
        }

        public void setParkingSpaceName(String parkingSpaceName) {
            // Shop, equipment and parking-space names all write the same name column, so if a JSON
            // object held more than one, the last one set would stay.
            setName(parkingSpaceName);
        }

        public void setEquipmentName(String equipmentName) {
            setName(equipmentName);
        }

        public void setShopName(String shopName) {
            setName(shopName);
        }

        public void setShopNameKana(String shopNameKana) {
            setNameRuby(shopNameKana);
        }

        public void setEquipmentNameKana(String equipmentNameKana) {
            setNameRuby(equipmentNameKana);
        }

        public void setShopDescription(String shopDescription) {
            setDescription(shopDescription);
        }

        public void setEquipmentDescription(String equipmentDescription) {
            setDescription(equipmentDescription);
        }

        public void setPubBinUrlShopImage1(String pubBinUrlShopImage1) {
            setImageUrl1(pubBinUrlShopImage1);
        }

        public void setPubBinUrlEquipmentImage1(String pubBinUrlEquipmentImage1) {
            setImageUrl1(pubBinUrlEquipmentImage1);
        }

        public void setPubBinUrlShopImage2(String pubBinUrlShopImage2) {
            setImageUrl2(pubBinUrlShopImage2);
        }

        public void setPubBinUrlEquipmentImage2(String pubBinUrlEquipmentImage2) {
            setImageUrl2(pubBinUrlEquipmentImage2);
        }

        public void setPubBinUrlShopImage3(String pubBinUrlShopImage3) {
            setImageUrl3(pubBinUrlShopImage3);
        }

        public void setPubBinUrlEquipmentImage3(String pubBinUrlEquipmentImage3) {
            setImageUrl3(pubBinUrlEquipmentImage3);
        }

        public void setPubBinUrlShopIcon(String pubBinUrlShopIcon) {
            // The shop icon URL also fills the three thumbnail columns, while the equipment icon
            // sets only the icon URL.
            setIconUrl(pubBinUrlShopIcon);
            setThumbnailUrlMenu(pubBinUrlShopIcon);
            setThumbnailUrlList(pubBinUrlShopIcon);
            setThumbnailUrlBalloon(pubBinUrlShopIcon);
        }

        public void setPubBinUrlEquipmentIcon(String pubBinUrlEquipmentIcon) {
            setIconUrl(pubBinUrlEquipmentIcon);
        }

        public void setSnsHashtag(String snsHashTag) {
            // Only the case differs: the JSON key snsHashtag feeds the inherited setSnsHashTag.
            setSnsHashTag(snsHashTag);
        }

        /**
         * Each category object appends its oid, name and broadCategoryFlg to three parallel lists,
         * so index i in them describes the same category. A broad id and name are appended only
         * when a broadCategory object exists and has an oid, so the broad lists can be shorter and
         * their indexes need not match the others. Repeated calls add to the lists rather than
         * replace them.
         */
        @SuppressWarnings("unchecked")
        public void setCategory(List<Map<String, Object>> value) {
            if (value != null) {
                if (tmpCategoryIds == null) {
                    tmpCategoryIds = new ArrayList<String>();
                }
                if (tmpCategoryNames == null) {
                    tmpCategoryNames = new ArrayList<String>();
                }
                if (tmpBroadCategoryFlg == null) {
                    tmpBroadCategoryFlg = new ArrayList<Boolean>();
                }
                if (tmpBroadCategoryIds == null) {
                    tmpBroadCategoryIds = new ArrayList<String>();
                }
                if (tmpBroadCategoryNames == null) {
                    tmpBroadCategoryNames = new ArrayList<String>();
                }
                for (Map<String, Object> map : value) {
                    tmpCategoryIds.add((String) map.get("oid"));
                    tmpCategoryNames.add((String) map.get("name"));
                    tmpBroadCategoryFlg.add((Boolean) map.get("broadCategoryFlg"));
                    Map<String, String> category = (Map<String, String>) map.get("broadCategory");
                    if (category != null) {
                        JSONObject jsonObj = new JSONObject(category);
                        try {
                            // A missing name is added as null, so the two broad lists stay in
                            // step.
                            tmpBroadCategoryIds.add(jsonObj.getString("oid"));
                            tmpBroadCategoryNames.add(jsonObj.optString("name", null));
                        } catch (org.json.JSONException e) {
                            // JSONエラー
                        }
                    }
                }
            }
        }

        /**
         * Stores the representative category in scalar fields that setResolve prefers over the
         * first list entry. If broadCategory has an oid but no name, getString throws after the ID
         * was already set, leaving tmpRepBroadCategoryIds set and tmpRepBroadCategoryNames null.
         */
        @SuppressWarnings("unchecked")
        public void setRepresentativeCategory(Map<String, Object> value) {
            if (value != null) {
                tmpRepCategoryIds = (String) value.get("oid");
                tmpRepCategoryNames = (String) value.get("name");
                tmpRepBroadCategoryFlg = (Boolean) value.get("broadCategoryFlg");
                Map<String, String> category = (Map<String, String>) value.get("broadCategory");
                if (category != null) {
                    JSONObject jsonObj = new JSONObject(category);
                    try {
                        tmpRepBroadCategoryIds = jsonObj.getString("oid");
                        tmpRepBroadCategoryNames = jsonObj.getString("name");
                    } catch (org.json.JSONException e) {
                        // JSONエラー
                    }
                }
            }
        }

        /**
         * The JSON key spot binds here because of the hint, not the method name. Each call
         * replaces regionIds, keeping the non-empty oid values in order, so [{oid:"r1"},{oid:""}]
         * gives [r1].
         */
        @JSONHint(name = "spot")
        public void setRegion(List<Map<String, String>> value) {
            if (value != null) {
                regionIds = new ArrayList<String>();
                for (Map<String, String> map : value) {
                    String v = map.get("oid");
                    if (!TextUtils.isEmpty(v)) {
                        regionIds.add(v);
                    }
                }
            }
        }

        /**
         * An empty or missing oid leaves primaryRegionId null, and mapRegion then gives priority 0
         * to every region of the spot.
         */
        public void setRepresentativeSpot(Map<String, String> value) {
            if (value != null) {
                String v = value.get("oid");
                if (!TextUtils.isEmpty(v)) {
                    primaryRegionId = v;
                }
            }
        }

        public void setTel(String telephoneNumber) {
            setTelephoneNumber(telephoneNumber);
        }

        public void setMail(String mailAddress) {
            setMailAddress(mailAddress);
        }

        public void setOpeningHour1Start(String openedAt1) {
            // The openingHourN Start, End and Notes keys map to openedAtN, closedAtN and
            // businessHoursN for N from 1 to 3.
            setOpenedAt1(openedAt1);
        }

        public void setOpeningHour1End(String closedAt1) {
            setClosedAt1(closedAt1);
        }

        public void setOpeningHour1Notes(String businessHours1) {
            setBusinessHours1(businessHours1);
        }

        public void setOpeningHour2Start(String openedAt2) {
            setOpenedAt2(openedAt2);
        }

        public void setOpeningHour2End(String closedAt2) {
            setClosedAt2(closedAt2);
        }

        public void setOpeningHour2Notes(String businessHours2) {
            setBusinessHours2(businessHours2);
        }

        public void setOpeningHour3Start(String openedAt3) {
            setOpenedAt3(openedAt3);
        }

        public void setOpeningHour3End(String closedAt3) {
            setClosedAt3(closedAt3);
        }

        public void setOpeningHour3Notes(String businessHours3) {
            setBusinessHours3(businessHours3);
        }

        public void setDisplayOrder(Integer displayOrder) {
            // displayOrder is stored as the sort order column.
            setSortOrder(displayOrder);
        }

        /*
         * 変換メソッド
         */

        /**
         * パース後にフィールドを整理
         */
        public void setResolve() {
            // Missing category lists are created empty first, because the merge below reads all
            // five category lists without null checks. Without a representative category, the
            // first listed category, if any, is used.
            if (tmpCategoryIds == null) {
                setCategory(new ArrayList<Map<String, Object>>());
            }
            // Each scalar column takes the representative value when there is one, else element 0
            // of its list. The String overloads called here are the inherited column setters, not
            // the Map setter above. For categories c1 "A" with broad b1 "B", then c2 "C", and no
            // representative, this gives category c1 "A" and broad category b1 "B".
            if (tmpRepCategoryIds != null) {
                setRepresentativeCategory(tmpRepCategoryIds);
            } else if (!tmpCategoryIds.isEmpty()) {
                setRepresentativeCategory(tmpCategoryIds.get(0));
            }
            if (tmpRepCategoryNames != null) {
                setRepresentativeCategoryStr(tmpRepCategoryNames);
            } else if (!tmpCategoryNames.isEmpty()) {
                setRepresentativeCategoryStr(tmpCategoryNames.get(0));
            }
            if (tmpRepBroadCategoryFlg != null) {
                setBroadCategoryFlg(tmpRepBroadCategoryFlg);
            } else if (!tmpBroadCategoryFlg.isEmpty()) {
                setBroadCategoryFlg(tmpBroadCategoryFlg.get(0));
            }
            if (tmpRepBroadCategoryIds != null) {
                setBroadCategory(tmpRepBroadCategoryIds);
            } else if (tmpBroadCategoryIds != null && tmpBroadCategoryIds.size() > 0) {
                setBroadCategory(tmpBroadCategoryIds.get(0));
            }
            if (tmpRepBroadCategoryNames != null) {
                setBroadCategoryStr(tmpRepBroadCategoryNames);
            } else if (tmpBroadCategoryNames != null && tmpBroadCategoryNames.size() > 0) {
                setBroadCategoryStr(tmpBroadCategoryNames.get(0));
            }

            // カテゴリーのID・名称を重複なしで結合する
            // Category 、 BroadCategory 、 RepresentativeCategory 、 RepresentativeBroadCategory
            List<String> catIds = new ArrayList<String>();
            List<String> catNames = new ArrayList<String>();

            // Category IDs go in as listed, with any repeats among them kept; broad IDs, the
            // representative ID and the representative broad ID follow, each only if not yet
            // present. Names merge the same way but separately, so the ID and name strings need
            // not line up position by position.
            catIds.addAll(tmpCategoryIds);
            catNames.addAll(tmpCategoryNames);
            for (String catId : tmpBroadCategoryIds) {
                if (catId != null) {
                    if (!catIds.contains(catId))
                        catIds.add(catId);
                }
            }
            // Null names, added when a broad category has no name, are skipped.
            for (String catName : tmpBroadCategoryNames) {
                if (catName != null) {
                    if (!catNames.contains(catName))
                        catNames.add(catName);
                }
            }
            if (tmpRepCategoryIds != null) {
                if (!catIds.contains(tmpRepCategoryIds))
                    catIds.add(tmpRepCategoryIds);
            }
            if (tmpRepCategoryNames != null) {
                if (!catNames.contains(tmpRepCategoryNames))
                    catNames.add(tmpRepCategoryNames);
            }
            if (tmpRepBroadCategoryIds != null) {
                if (!catIds.contains(tmpRepBroadCategoryIds))
                    catIds.add(tmpRepBroadCategoryIds);
            }
            if (tmpRepBroadCategoryNames != null) {
                if (!catNames.contains(tmpRepBroadCategoryNames))
                    catNames.add(tmpRepBroadCategoryNames);
            }
            // Joined with commas and no spaces: [c1, b1] gives "c1,b1", and no categories give an
            // empty string.
            StringBuilder catBuffer = new StringBuilder();
            for (String catId : catIds) {
                if (catBuffer.length() > 0) {
                    catBuffer.append(",");
                }
                catBuffer.append(catId);
            }
            setSpotCategories(catBuffer.toString());
            catBuffer = new StringBuilder();
            for (String catName : catNames) {
                if (catBuffer.length() > 0) {
                    catBuffer.append(",");
                }
                catBuffer.append(catName);
            }
            setSpotCategoriesStr(catBuffer.toString());

        }
    }

    /**
     * 駐車場用のマッパー
     */
    public static class ParkingMapper extends Mapper {
        private static final long serialVersionUID = 1L;

        /**
         * 駐車場はカテゴリが単数構造のため
         */
        @SuppressWarnings("unchecked")
        public void setCategory(Map<String, Object> value) {
            // The single category object is appended as one entry to the same five lists the list
            // form fills, so setResolve handles a parking space like a spot with one category; its
            // broad entry follows the same oid rule.
            if (value != null) {
                if (super.tmpCategoryIds == null) {
                    super.tmpCategoryIds = new ArrayList<String>();
                }
                if (super.tmpCategoryNames == null) {
                    super.tmpCategoryNames = new ArrayList<String>();
                }
                if (super.tmpBroadCategoryFlg == null) {
                    super.tmpBroadCategoryFlg = new ArrayList<Boolean>();
                }
                if (super.tmpBroadCategoryIds == null) {
                    super.tmpBroadCategoryIds = new ArrayList<String>();
                }
                if (super.tmpBroadCategoryNames == null) {
                    super.tmpBroadCategoryNames = new ArrayList<String>();
                }
                super.tmpCategoryIds.add((String) value.get("oid"));
                super.tmpCategoryNames.add((String) value.get("name"));
                super.tmpBroadCategoryFlg.add((Boolean) value.get("broadCategoryFlg"));
                Map<String, String> broadCategory = (Map<String, String>) value.get("broadCategory");
                if (broadCategory != null) {
                    JSONObject jsonObj = new JSONObject(broadCategory);
                    try {
                        super.tmpBroadCategoryIds.add(jsonObj.getString("oid"));
                        super.tmpBroadCategoryNames.add(jsonObj.optString("name", null));
                    } catch (JSONException e) {
                        // Json Error
                    }
                }
            }
        }

        /**
         * 駐車場は正規位置情報が単数構造のため
         */
        @JSONHint(name = "spot")
        public void setRegion(Map<String, String> value) {
            // Replaces regionIds with at most one ID, so mapRegion links a parking space to one
            // region at most; a blank oid leaves the list empty.
            if (value != null) {
                super.regionIds = new ArrayList<String>();
                String v = value.get("oid");
                if (!TextUtils.isEmpty(v)) {
                    super.regionIds.add(v);
                }
            }
        }
    }

    // 正規位置情報
    private static void mapRegion(Mapper spot, Container con, String dbPath) throws IPLAssException {
        // No spot key in the JSON leaves the spot's region events and area fields as they are.
        List<String> regionIds = spot.getRegionIds();
        if (regionIds == null) {
            // 領域IDなし
            return;
        }

        // Keeps each area listed once even when several regions lie in the same area.
        HashSet<String> areaIdSet = new HashSet<String>();

        // Starts from the spot's current values, so without a priority-0 region that has a known
        // area they stay unchanged.
        String areaId = spot.getAreaId();
        Integer peFloor = spot.getPeFloor();
        StringBuffer areaIds = new StringBuffer();
        StringBuffer peFloors = new StringBuffer();
        for (String regionId : regionIds) {
            Log.v(TAG, "mapRegion region id " + regionId);
            FocoRegion region = con.regionMap.get(regionId);
            FocoRegionEvent regionEvent = null;
            // Priority 0 goes to the representative region, or to every region when there is no
            // representative; all others get 1.
            int prio = 0;
            // 代表スポットチェック
            if (spot.getPrimaryRegionId() == null) {
                prio = 0;
            } else {
                if (TextUtils.equals(regionId, spot.getPrimaryRegionId())) {
                    // 代表スポット
                    prio = 0;
                } else {
                    // 代表スポットではない
                    prio = 1;
                }
            }

            if (region != null) {
                // 領域存在
                FocoArea area = con.areaMap.get(region.getAreaId());
                if (area != null) {

                    // Each priority-0 region with a known area overwrites areaId and peFloor, so
                    // with no representative the last such region wins. Example: r1 in area A1
                    // floor 2 and representative r2 in A2 floor 3 give areaId A2, peFloor 3,
                    // areaIds "A1,A2", peFloors "2,3".
                    if (prio == 0) {
                        // 代表のエリアを取得する
                        areaId = area.getAreaId();
                        peFloor = area.getPeFloor();
                    }

                    // An area ID and its floor are appended as a pair, so the two comma lists keep
                    // the same order.
                    if (!areaIdSet.contains(area.getAreaId())) {
                        if (areaIds.length() == 0) {
                            areaIds.append(area.getAreaId());
                        } else {
                            areaIds.append("," + area.getAreaId());
                        }
                        if (peFloors.length() == 0) {
                            peFloors.append(area.getPeFloor());
                        } else {
                            peFloors.append("," + area.getPeFloor());
                        }
                        areaIdSet.add(area.getAreaId());
                    }
                }
            } else {
                // 領域新規
                Log.v(TAG, "mapRegion new region ");
                // An unknown region ID creates a bare region row holding only that ID; it has no
                // area, so it adds nothing to the area lists.
                region = (FocoRegion) FocoRegion.newInstance(dbPath);
                region.setRegionId(regionId);
                if (!region.save()) {
                    throw new IPLAssException(null, -99007);
                }
            }

            // The spot's stored events are searched for one already pointing at this region's
            // numeric id, so an update reuses that row rather than adding a second.
            List<FocoRegionEvent> res = con.regionEventMap.get(spot.getSpotId());
            if (res != null) {
                for (FocoRegionEvent regionEventD : res) {
                    if (regionEventD.getRegionId() == region.getId()) {
                        regionEvent = regionEventD;
                        break;
                    }
                }
            }
            if (regionEvent != null && !TextUtils.equals(regionEvent.getSpotId(), spot.getSpotId())) {
                // スポットIDが変更された場合
                Log.v(TAG, "spot mapper delete region " + regionEvent.getSpotId() + " spot=" + spot.getSpotId());
                if (!regionEvent.delete()) {
                    Log.w(TAG, "spot mapper delete Error");
                    throw new IPLAssException(null, -99007);
                }
                regionEvent = null;
            }

            // Without a reusable event a new row is created; both paths then get the same fields
            // set below.
            if (regionEvent == null) {
                // 領域イベント新規
                Log.v(TAG, "mapRegion new regionevent ");
                regionEvent = (FocoRegionEvent) FocoRegionEvent.newInstance(dbPath);
            }
            // 領域イベント更新
            Log.v(TAG, "mapRegion save regionevent regionid=" + region.getId() + " : spotid=" + spot.getSpotId());
            // Each event links the region's numeric id to the spot ID with the computed priority,
            // and with the visibility and navigable flags fixed at 1.
            regionEvent.setRegionId(region.getId());
            regionEvent.setSpotId(spot.getSpotId());
            regionEvent.setPriority(prio);
            regionEvent.setVisibility(1);
            regionEvent.setNavigable(1);

            if (!regionEvent.save()) {
                throw new IPLAssException(null, -99007);
            }
        }

        // The spot is saved a second time only when at least one region led to a known area;
        // otherwise its area fields keep the values set in mapFromJSON.
        if (areaIds.length() > 0 && peFloors.length() > 0) {
            spot.setAreaId(areaId);
            spot.setPeFloor(peFloor);
            spot.setAreaIds(areaIds.toString());
            Log.v(TAG, "mapRegion areaIds:" + areaIds.toString());
            spot.setPeFloors(peFloors.toString());
            if (!spot.save()) {
                Log.w(TAG, "spot mapper spotsave Error");
                throw new IPLAssException(null, -99007);
            }
        }
    }
}
