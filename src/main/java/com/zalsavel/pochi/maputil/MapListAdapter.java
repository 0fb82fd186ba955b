/*
 * An ArrayAdapter of places that binds each one to a map_list_cell row. sync reorders and prunes
 * its items to match a ResultPlaces list. It keeps `dictionary` in step as a set of the unique ids
 * it currently holds. Subtitle, distance and thumbnail lookups go through optional resolvers,
 * which getView reaches through the get* helpers. getView also paints alternating row backgrounds
 * and colors the parent below the last row.
 */
package com.zalsavel.pochi.maputil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.util.FontUtil;
import com.zalsavel.util.Log;
import com.zalsavel.widget.WebImageView;

import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

/**
 * محول قائمة الأماكن.
 */
public class MapListAdapter extends ArrayAdapter<Place> {
    private static final String TAG = MapListAdapter.class.getSimpleName();

    // واجهات
    public interface LabelResolver {
        /**
         * احصل على التسمية للموقع
         * @param place الموقع
         * @return التسمية
         */
        String getLabel(Place place);
    }

    private boolean checkeredBackground;

    private LabelResolver subtitleResolver;
    private LabelResolver distanceLabelResolver;

    private ThumbnailUrlResolver thumbnailResolver;
    private Drawable noImageDrawable;

    private LayoutInflater inflater;

    /**
     * Used as a set: keys are the unique ids of places currently in the adapter, and every value
     * is true.
     */
    private final Map<String, Boolean> dictionary = new HashMap<String, Boolean>();

    /**
     * المنشئ
     * @param context كونتيكست.
     */
    public MapListAdapter(Context context) {
        super(context, R.layout.map_list_cell);
        inflater = LayoutInflater.from(context);
        noImageDrawable = context.getResources().getDrawable(R.drawable.list_icon_noimage);
        checkeredBackground = true;
    }

    /**
     * تعيين رسم عدم وجود صورة
     * @param drawable رسم
     */
    public void setNoImageDrawable(Drawable drawable) {
        this.noImageDrawable = drawable;
    }

    /**
     * تعيين الخلفية المتناوبة
     * @param b الخلفية المتناوبة
     */
    public void setCheckeredBackground(boolean b) {
        this.checkeredBackground = b;
    }

    /**
     * تعيين محلل رابط الصورة المصغرة
     * @param thumbnailResolver المحلل
     */
    public void setThumbnailUrlResolver(ThumbnailUrlResolver thumbnailResolver) {
        this.thumbnailResolver = thumbnailResolver;
    }

    /**
     * تعيين محلل العنوان الفرعي
     * @param subtitleResolver المحلل
     */
    public void setSubtitleResolver(LabelResolver subtitleResolver) {
        this.subtitleResolver = subtitleResolver;
    }

    /**
     * تعيين محلل تسمية المسافة
     * @param distanceLabelResolver المحلل
     */
    public void setDistanceLabelResolver(LabelResolver distanceLabelResolver) {
        this.distanceLabelResolver = distanceLabelResolver;
    }

    /**
     * مزامنة
     * @param resultPlaces الأماكن الناتجة
     */
    public void sync(ResultPlaces resultPlaces) {
        // Walks resultPlaces backwards, moving or inserting each place to index 0, so the
        // adapter's front ends up in resultPlaces order. Example: adapter [B, C], result [A, B]. B
        // is known, so it moves to the front: [B, C]. A is new: [A, B, C]. The second loop then
        // drops C: [A, B].
        int index = 0;

        // نقل المواقع لبداية المجموعة
        ListIterator<Place> it = resultPlaces.listIterator(resultPlaces.size());
        while (it.hasPrevious()) {
            Place place = it.previous();
            if (dictionary.containsKey(place.getUniqId()) ) {
                super.remove(place);
                super.insert(place, 0);
            }
            else {
                super.insert(place, 0);
                dictionary.put(place.getUniqId(), true);
            }
        }
        // حذف المواقع المفقودة
        for (index=0;index<getCount();) {
            Place place = getItem(index);
            if (resultPlaces.contains(place)) {
                index++;
                continue;
            }
            dictionary.remove(place.getUniqId());
            super.remove(place);
        }
    }

    /**
     * احصل على العنوان الفرعي للموقع
     * @param place الموقع
     * @return العنوان الفرعي، أو null
     */
    public String getSubtitleLabel(Place place) {
        // Null means no subtitle, and getView then hides that label with GONE.
        if (place == null || subtitleResolver == null) {
            return null;
        }

        return subtitleResolver.getLabel(place);
    }

    /**
     * احصل على تسمية المسافة للموقع
     * @param place الموقع
     * @return تسمية المسافة، أو null
     */
    public String getDistanceLabel(Place place) {
        // Null means no distance, and getView then hides that label with GONE.
        if (place == null || distanceLabelResolver == null) {
            return null;
        }

        return distanceLabelResolver.getLabel(place);
    }

    /**
     * احصل على URL المصغر
     * @param place الموقع
     * @return URL المصغر
     */
    public String getThumbnailUrl(Place place) {
        if(place == null)
            return null;

        // Without a resolver, the place's own list thumbnail URL is used.
        if (thumbnailResolver == null) {
            return place.getThumbnailUrlList();
        }

        return thumbnailResolver.getThumbnailUrl(place);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Place place = getItem(position);
        Log.v(TAG, String.format("getView: %d [%s]", position, place.getName()));

        // A recycled row may hold another place's values, so every label, icon and background
        // below is set again on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.map_list_cell, null);
        }

        // عنوان
        TextView labelView = (TextView)convertView.findViewById(R.id.label_title);
        if (labelView != null) {
            labelView.setText(place.getName());
        }
        labelView = (TextView)convertView.findViewById(R.id.label_subtitle);
        if (labelView != null) {
            String s = getSubtitleLabel(place);
            if (s != null) {
                labelView.setVisibility(View.VISIBLE);
                labelView.setText(s);
            } else {
                labelView.setVisibility(View.GONE);
            }
        }
        labelView = (TextView)convertView.findViewById(R.id.label_distance);
        if (labelView != null) {
            String s = getDistanceLabel(place);
            if (s != null) {
                labelView.setVisibility(View.VISIBLE);
                labelView.setText(s);
            } else {
                labelView.setVisibility(View.GONE);
            }
        }

        // الصورة المصغرة
        WebImageView thumbnailView = (WebImageView)convertView.findViewById(R.id.thumbnail);
        if (thumbnailView != null) {
            thumbnailView.setErrorDrawable(noImageDrawable);
            String url = getThumbnailUrl(place);
            if (url != null) {
                // The download cache directory path is passed along with the URL. The error
                // drawable set above covers a failed load.
                thumbnailView.setImageURL(url, AppDir.getDownloadCacheDir().getPath());
            }
            else {
                thumbnailView.setImageDrawable(noImageDrawable);
            }
        }

        // يظهر زر السهم فقط إذا كان هناك عنوان url تفاصيل
        View buttonArrow = convertView.findViewById(R.id.button_arrow);
        if (buttonArrow != null) {
            if (place.getDetailUrl() != null) {
                buttonArrow.setVisibility(View.VISIBLE);
            } else {
                buttonArrow.setVisibility(View.INVISIBLE);
            }
        }

        // إظهار رمز الإخطار
        View icoNotification = convertView.findViewById(R.id.icon_notification);
        // The cached notification flag may be null, and null counts as false.
        if (place.getNotificationCache() != null && place.getNotificationCache()) {
            icoNotification.setVisibility(View.VISIBLE);
        } else {
            icoNotification.setVisibility(View.INVISIBLE);
        }

        // إظهار رمز المفضلة
        View icoFavorite = convertView.findViewById(R.id.icon_favorite);
        if (icoFavorite != null) {
            if (place.isFavorite()) {
                icoFavorite.setVisibility(View.VISIBLE);
            } else {
                icoFavorite.setVisibility(View.INVISIBLE);
            }
        }

        // خصائص اللون
        if (checkeredBackground) {
            // Rows are numbered from 1. Position 0 is row 1, which is odd, and position 1 is row
            // 2, which is even.
            if ( (position+1)%2==0 ) {
                convertView.setBackgroundResource(R.drawable.search_result_list_background_even);
            }
            else {
                convertView.setBackgroundResource(R.drawable.search_result_list_background_odd);
            }

            // تعيين لون خلفية العنصر الأب
            if (position == 0) {
                int color;
                if ((getCount()+1)%2 == 0) {
                    color = getContext().getResources().getColor(R.color.search_result_list_background_even);
                }
                else {
                    color = getContext().getResources().getColor(R.color.search_result_list_background_odd);
                }
                parent.setBackgroundColor(color);
            }
        }

        // التعيين نوع الخط
        FontUtil.setFont2TextView(convertView);

        return convertView;
    }
}
