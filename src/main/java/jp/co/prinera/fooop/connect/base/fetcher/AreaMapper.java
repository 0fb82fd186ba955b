/*
 * Synchronises stored areas with a downloaded JSON file and works out which map images need
 * downloading. The first pass saves each decoded area, carrying over metadata and peFloor from the
 * stored row with the same id. Stored areas absent from the file are then deleted, and the last
 * flagged representative area sets the default position. A second pass compares each map image URL
 * with the URL stored before this run and collects the images to download. Mapper reads a static
 * database path in its constructor, so setDbPath must run before decoding.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import android.text.TextUtils;

import com.zalsavel.pochi.floornavi.models.FloorNavi;
import com.zalsavel.pochi.floornavi.models.FocoArea;
import com.zalsavel.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.common.util.BooleanUtils;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONHint;

public class AreaMapper {

    private static final String TAG = AreaMapper.class.getSimpleName();

    public static List<BaseModelsFetcher.DownloadFile> mapFromJSON(final BaseModelsFetcher caller, final String dbPath, File jsonFile)
            throws IPLAssException {
        FileInputStream input = null;
        // The no-argument Mapper constructor that the decoder uses reads this static path, so it
        // has to be set before decode creates any instances.
        Mapper.setDbPath(dbPath);

        MapperParent mapper;
        try {
            input = new FileInputStream(jsonFile);
            mapper = JSON.decode(input, MapperParent.class);

        } catch (Exception e) {
            Log.w(TAG, "failed to parse area json", e);
            throw new IPLAssException(null, -99005, e);

        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }

        FocoArea areaDao = (FocoArea) FocoArea.newInstance(dbPath);
        Map<String, FocoArea> areas = new HashMap<>();
        List<FocoArea> allAreas = areaDao.findAll();
        // removingIds starts with every stored id and loses each id saved from the file. The areas
        // map is left intact, so the download pass can still compare against the rows as they were
        // before saving.
        List<String> removingIds = new ArrayList<>();
        for (FocoArea area : allAreas) {
            areas.put(area.getAreaId(), area);
            removingIds.add(area.getAreaId());
        }

        // Holds the last area in file order whose representative flag is true. A later flagged
        // area replaces an earlier one.
        Mapper lastPrimaryArea = null;
        for (Mapper area : mapper.area) {
            if (caller.isCancelled()) {
                return null;
            }

            if (removingIds.contains(area.getAreaId())) {
                area.copyMetadata(areas.get(area.getAreaId()));
                // copyOtherData runs after decoding, so for an existing area the stored peFloor
                // replaces any peFloor value in the JSON.
                area.copyOtherData(areas.get(area.getAreaId()));
            }

            // The image directory and an empty description are filled in before save, so every
            // saved row has both set.
            area.resolveFields();

            // A failed save aborts with -99007. Areas saved earlier remain, and no deletion or
            // default-position update runs.
            if (!area.save()) {
                throw new IPLAssException(null, -99007);
            }

            removingIds.remove(area.getAreaId());

            if (BooleanUtils.isTrue(area.getRepresentativeAreaFlg())) {
                lastPrimaryArea = area;
            }
        }

        // 削除されたエリア
        areaDao.deleteWithColumnList("area_id", removingIds);

        // デフォルトのロケーションの更新
        if (lastPrimaryArea != null) {
            String value;

            // A coordinate of exactly 0.0 counts as unset. If any of the four is zero, only the id
            // is written.
            if (lastPrimaryArea.getLatitude1() != 0.0 && lastPrimaryArea.getLatitude2() != 0.0
                && lastPrimaryArea.getLongitude1() != 0.0 && lastPrimaryArea.getLongitude2() != 0.0) {

                final double x = (lastPrimaryArea.getLongitude1() + lastPrimaryArea.getLongitude2()) / 2.0;
                final double y = (lastPrimaryArea.getLatitude1() + lastPrimaryArea.getLatitude2()) / 2.0;
                // The x value is the longitude midpoint and y is the latitude midpoint. For
                // example, id 5 with longitudes 139.70 and 139.72 and latitudes 35.60 and 35.62
                // gives "5,139.710000,35.610000". Locale.US keeps the decimal separator a dot.
                value = String.format(Locale.US, "%d,%.6f,%.6f", lastPrimaryArea.getId(), x, y);

            } else {
                value = String.format(Locale.US, "%d", lastPrimaryArea.getId());
            }

            FloorNavi f = new FloorNavi(dbPath);
            // The value is written only when some area carried the flag; otherwise the stored
            // default_position is left unchanged.
            f.put("default_position", value);
        }

        List<BaseModelsFetcher.DownloadFile> downloadFiles = new ArrayList<>();
        // This second pass runs after saving and deleting, and it has no cancellation check.
        for (Mapper area : mapper.area) {
            FocoArea lastArea = areas.get(area.getAreaId());

            if (!TextUtils.isEmpty(area.getMapImageUrl())) {
                // A new area, which has no stored row, is always queued. An existing area is
                // queued only when needDownload reports a difference between its new URL and its
                // stored URL.
                if ((lastArea == null)
                        || (BaseModelsFetcher.DownloadFile
                                .needDownload(area.getMapImageUrl(), lastArea.getMapImageUrl()))) {
                    downloadFiles.add(new BaseModelsFetcher.DownloadFile(BaseModelsFetcher.DownloadFile.Type.MAP,
                            area.getMapImageUrl(), area.getMapImageDir()));
                }
            }
        }

        // The returned list can be empty. This method returns null only when it is cancelled.
        return downloadFiles;
    }

    public static class MapperParent {
        public PeeledList<Mapper> area;

        public MapperParent() {
        }
    }

    public static class Mapper extends FocoArea {

        private static final long serialVersionUID = 6436323310813617390L;

        private static String sDbPath;

        /**
         * コンストラクタで使用する DB パスを設定する
         */
        public static void setDbPath(String dbPath) {
            sDbPath = dbPath;
        }

        @Deprecated
        public Mapper() {
            // These defaults survive whenever a field is missing from the JSON or is null, because
            // the setters named with a Mapper suffix skip null values.
            super(sDbPath);

            setMapExtendData("");
            setMapWidth(0);
            setMapHeight(0);

            setMapDivX(256);
            setMapDivY(256);

            setX1(0);
            setY1(0);
            setX2(0);
            setY2(0);

            setLatitude1(0.0);
            setLongitude1(0.0);
            setLatitude2(0.0);
            setLongitude2(0.0);

            setSortOrder(1000);

            // The representative flag starts as null and changes only if the JSON supplies a
            // value.
            representativeAreaFlg = null;
        }

        public void resolveFields() {
            // For example, areaId "A1" gives the directory "maps/A1".
            setMapImageDir("maps/" + getAreaId());

            if (getDescription() == null) {
                setDescription("");
            }
        }

        /**
         * Only peFloor is carried over here. Other stored fields are handled by copyMetadata or
         * come from the JSON.
         */
        public void copyOtherData(FocoArea old) {
            setPeFloor(old.getPeFloor());
        }

        /**
         * The JSON area name fills both the name and the floor.
         */
        public void setAreaName(String name) {
            setName(name);
            setFloor(name);
        }

        /**
         * If the nested object has no "oid" key, the area group id becomes null.
         */
        public void setAreaGroup(Map<String, String> value) {
            // "areaGroup":{"oid":"..."}
            String oid = value.get("oid");
            setAreaGroupId(oid);
        }

        public void setDisplayOrder(Integer order) {
            setSortOrder(order);
        }

        /**
         * Both image setters write mapImageUrl. If the JSON contains both keys, the one the
         * decoder applies last wins.
         */
        public void setPubBinUrlDivMapImage(String url) {
            setMapImageUrl(url);
        }

        public void setPubBinUrlMapImage(String url) {
            setMapImageUrl(url);
        }

        @JSONHint(name = "pubBinUrlAreaIcon")
        public void setPubBinUrlAreaIcon(String pubBinUrlAreaIcon) {
            setIconUrl(pubBinUrlAreaIcon);
        }

        /**
         * JSONHint binds the key "mapDivx", spelled with a lowercase x, to this setter. A null
         * value keeps the constructor default of 256.
         */
        @JSONHint(name = "mapDivx")
        public void setMapDivXMapper(Integer divx) {
            if (divx != null) {
                super.setMapDivX(divx);
            }
        }
        @JSONHint(name = "mapDivy")
        public void setMapDivYMapper(Integer divy) {
            if (divy != null) {
                super.setMapDivY(divy);
            }
        }

        @JSONHint(name = "mapWidth")
        public void setMapWidthMapper(Integer mapWidth) {
            if (mapWidth != null) {
                super.setMapWidth(mapWidth);
            }
        }

        @JSONHint(name = "mapHeight")
        public void setMapHeightMapper(Integer mapHeight) {
            if (mapHeight != null) {
                super.setMapHeight(mapHeight);
            }
        }

        @JSONHint(name = "x1")
        public void setX1Mapper(Integer x1) {
            if (x1 != null) {
                super.setX1(x1);
            }
        }

        @JSONHint(name = "y1")
        public void setY1Mapper(Integer y1) {
            if (y1 != null) {
                super.setY1(y1);
            }
        }

        @JSONHint(name = "x2")
        public void setX2Mapper(Integer x2) {
            if (x2 != null) {
                super.setX2(x2);
            }
        }

        @JSONHint(name = "y2")
        public void setY2Mapper(Integer y2) {
            if (y2 != null) {
                super.setY2(y2);
            }
        }

        /**
         * The latitude and longitude setters likewise keep the 0.0 default on null. A value left
         * at 0.0 also disables the midpoint in the default position.
         */
        @JSONHint(name = "latitude1")
        public void setLatitude1Mapper(Double latitude1) {
            if (latitude1 != null) {
                super.setLatitude1(latitude1);
            }
        }

        @JSONHint(name = "longitude1")
        public void setLongitude1Mapper(Double longitude1) {
            if (longitude1 != null) {
                super.setLongitude1(longitude1);
            }
        }

        @JSONHint(name = "latitude2")
        public void setLatitude2Mapper(Double latitude2) {
            if (latitude2 != null) {
                super.setLatitude2(latitude2);
            }
        }

        @JSONHint(name = "longitude2")
        public void setLongitude2Mapper(Double longitude2) {
            if (longitude2 != null) {
                super.setLongitude2(longitude2);
            }
        }

        /**
         * A non-null peFloor from the JSON is kept only for new areas. For existing areas,
         * copyOtherData overwrites it later.
         */
        @JSONHint(name = "peFloor")
        public void setPeFloorMapper(Integer peFloor) {
            if (peFloor != null) {
                super.setPeFloor(peFloor);
            }
        }

        /**
         * This field lives only in Mapper, so mapFromJSON reads it from the decoded object, not
         * from the stored row.
         */
        private Boolean representativeAreaFlg;

        public Boolean getRepresentativeAreaFlg() {
            return representativeAreaFlg;
        }

        public void setRepresentativeAreaFlg(Boolean representativeAreaFlg) {
            this.representativeAreaFlg = representativeAreaFlg;
        }

    }
}
