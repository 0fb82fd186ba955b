/*
 * Reads and writes FocoArea rows in the navigation database, whose path every method takes from
 * FocoAppDir.getNaviPath(). The area list loader adds an after-callback that attaches each area's
 * FocoAreaGroup. Single lookups go through WrapperListener, and deleteAllBlock runs synchronously
 * and rethrows any error.
 */
package jp.co.prinera.fooop.connect.base.dao;

import com.zalsavel.pochi.FocoAppDir;
import com.zalsavel.pochi.floornavi.models.FocoArea;
import com.zalsavel.pochi.floornavi.models.FocoAreaGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaDao extends AbstractDao {

    /** Area(ForeignKey) */
    public static DaoRequest getAreaListWithAreaGroup(ListListener<FocoArea> listener) {
        Callback<FocoArea> callback = new Callback<FocoArea>() {
            @Override
            public void after(Dao dao, List<FocoArea> targets) throws DaoException {
                // Cache for this one load only: with three areas sharing group G1, the first one
                // triggers a query and the other two reuse its result.
                Map<String, FocoAreaGroup> areaGroupMap = new HashMap<String, FocoAreaGroup>();

                for (FocoArea area : targets) {
                    String areaGroupId = area.getAreaGroupId();
                    FocoAreaGroup areaGroup = areaGroupMap.get(areaGroupId);

                    if (areaGroup == null) {
                        List<FocoAreaGroup> tmpAreaGroups = dao.find(
                                FocoAreaGroup.class,
                                "area_group_id = ?",
                                new String[]{areaGroupId},
                                null,
                                null);

                        // A group that is not found is not cached, so every area with that ID
                        // queries again and is given a null group.
                        if (tmpAreaGroups != null && tmpAreaGroups.size() > 0) {
                            areaGroup = tmpAreaGroups.get(0);
                            areaGroupMap.put(areaGroupId, areaGroup);
                        }
                    }

                    area.setAreaGroup(areaGroup);
                }
            }
        };

        // Areas arrive ordered by sort_order, after the callback has filled in their groups.
        return findAsyncWithPath(FocoAppDir.getNaviPath().getDbPath(), listener, FocoArea.class, null, null, "sort_order", null, callback);
    }

    public static DaoRequest getArea(String id, Listener<FocoArea> listener) {
        ListListener<FocoArea> wl = new WrapperListener<FocoArea>(listener);
        // When no area has this ID, the listener gets a NO_RECORD failure.
        return findAsyncWithPath(FocoAppDir.getNaviPath().getDbPath(), wl, FocoArea.class, "area_id = ?", new String[]{id});
    }

    public static DaoRequest setArea(FocoArea area, SaveListener listener) {
        return replaceAsyncWithPath(FocoAppDir.getNaviPath().getDbPath(), listener, area);
    }

    public static DaoRequest deleteArea(FocoArea block, SaveListener listener) {
        return deleteAsyncWithPath(FocoAppDir.getNaviPath().getDbPath(), listener, block, null);
    }

    public static DaoRequest deleteArea(SaveListener listener) {
        return deleteAllAsyncWithPath(FocoAppDir.getNaviPath().getDbPath(), listener, FocoArea.class, null);
    }

    public static void deleteAllBlock() throws DaoException
    {
        DaoResult<FocoArea> result = deleteAllWithPath(FocoAppDir.getNaviPath().getDbPath(), null, FocoArea.class, null);

        if(result.error != null) {
            throw result.error;
        }
    }

}
