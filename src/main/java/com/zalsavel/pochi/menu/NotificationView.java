package com.zalsavel.pochi.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.models.Notification;
import com.zalsavel.util.FontUtil;
import com.zalsavel.widget.WebImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * お知らせ一覧表示クラス。<br>
 * お知らせを押すと既読にし、そのアクションを Callback に渡す。
 * Context は {@link Callback} を実装していること。
 */
public class NotificationView extends FrameLayout {

    /**
     * お知らせのアクションを実行する側
     */
    public interface Callback {
        /**
         * @param actionJson お知らせのアクション（JSON文字列）
         */
        void doAction(String actionJson);
    }

    private final Callback callback;
    private final List<Notification> listData;
    private final NotificationAdapter adapter;

    /**
     * 保存されている全てのお知らせを表示するコンストラクタ
     *
     * @param context
     */
    public NotificationView(Context context) {
        this(context, null);
    }

    /**
     * @param context
     * @param notifications 表示するお知らせ（nullなら保存されている全て）
     */
    public NotificationView(Context context, List<Notification> notifications) {
        super(context);
        // Stays hidden until show(), and hide() returns it to GONE.
        setVisibility(View.GONE);
        callback = (Callback) context;

        if (notifications == null) {
            notifications = new Notification().findAllNormalSortByDate();
        }
        listData = (notifications != null) ? notifications : new ArrayList<Notification>();

        LayoutInflater.from(context).inflate(R.layout.notification_inner, this);

        adapter = new NotificationAdapter();
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.notification_empty_text));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Notification n = listData.get(position);
                n.setReadedAt(new Date());
                n.save();
                adapter.notifyDataSetChanged();
                callback.doAction(n.getAction());
            }
        });
        ((ViewGroup) findViewById(R.id.list_linear_parent)).addView(listView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 全て既読にする
        findViewById(R.id.readAlreadyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date now = new Date();
                for (Notification n : listData) {
                    if (n.getReadedAt() == null) {
                        n.setReadedAt(now);
                        n.save();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 表示する。
     */
    public void show() {
        setVisibility(View.VISIBLE);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(300);
        startAnimation(alpha);
    }

    /**
     * 隠す。アニメーションの終わりに GONE になる。
     */
    public void hide() {
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(300);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }
        });
        startAnimation(alpha);
    }

    /**
     * お知らせ一覧の ListAdapter
     */
    private class NotificationAdapter extends BaseAdapter {
        private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.notification_list_layout, null);
                FontUtil.setFont2TextView(convertView);
            }
            Notification n = listData.get(position);

            ((TextView) convertView.findViewById(R.id.notifi_title_text)).setText(n.getTitle());
            ((TextView) convertView.findViewById(R.id.notifi_company_text)).setText(n.getCompanyName());
            ((TextView) convertView.findViewById(R.id.notifi_date_text)).setText(n.getDate() != null ? sdf.format(n.getDate()) : "");

            WebImageView thumbnail = (WebImageView) convertView.findViewById(R.id.notifi_thumbnail);
            String url = n.getThumbnailUrl();
            if (url != null && url.length() > 0) {
                thumbnail.setVisibility(View.VISIBLE);
                thumbnail.setImageURL(url, AppDir.getDownloadCacheDir().getPath());
            } else {
                thumbnail.setVisibility(View.INVISIBLE);
            }

            boolean readed = n.getReadedAt() != null;
            convertView.findViewById(R.id.notify_readed).setVisibility(readed ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.notify_unread).setVisibility(readed ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
