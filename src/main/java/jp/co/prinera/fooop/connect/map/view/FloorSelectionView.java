/*
 * Provides a panel, hidden when created, that lists the building's floors under section headers,
 * ticks the current area's checkbox and reports the id of a tapped area. init inflates the layout
 * into this FrameLayout, wires the cancel button to hide, and attaches an adapter that takes the
 * floor list from FocoBuildingMap when it is built. The adapter treats AreaGroup items as disabled
 * headers and every other item as an Area row. Taps on Area rows go to the registered listener.
 * show and hide only toggle visibility, and a selection does not hide the panel by itself.
 */
package jp.co.prinera.fooop.connect.map.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.FocoAppDir;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.AreaGroup;
import com.zalsavel.util.FontUtil;
import com.zalsavel.widget.WebImageView;

import java.util.List;

import jp.co.prinera.fooop.connect.R;

/**
 * エリア選択画面
 * 
 */
public class FloorSelectionView extends FrameLayout {
	/**
	 * Compared with each Area's id to decide which row's checkbox is ticked; fixed for the life of
	 * the view.
	 */
	private final int currentAreaId;

	private OnFloorChangedListener floorChangedListener;
	/**
	 * Closes the panel only; no listener is told about the cancel.
	 */
	View.OnClickListener cancelButtonListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		};

	/**
	 * エリア変更リスナーの登録
	 */
	public void setOnFloorChangedListener(OnFloorChangedListener listener) {
		this.floorChangedListener = listener;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param currentAreaId		現在のエリアID
	 */
	public FloorSelectionView(Context context, int currentAreaId) {
		super(context);

		// The view starts hidden, so a caller must call show() to display it.
		setVisibility(View.GONE);

		this.currentAreaId = currentAreaId;
		init();
	}

	/**
	 * 初期化処理
	 */
	private void init() {
		// With this view as the root, the inflated children are attached to this FrameLayout, and
		// the returned view is this FrameLayout.
		View root = LayoutInflater.from(getContext()).inflate(R.layout.floorview_inner, this);
		View cancelButton = findViewById(R.id.cancel_button);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(cancelButtonListener);
		View tv = findViewById(R.id.title_label);
		tv.setVisibility(View.VISIBLE);

		// エリアリスト表示
		final ListView listView = (ListView)root.findViewById(R.id.floor_list);
		final FloorSelectionAdapter adapter = new FloorSelectionAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView lv = (ListView)parent;

				// Header rows are already disabled by isEnabled, and this check also ignores any
				// item that is not an Area.
				if (lv.getItemAtPosition(position) instanceof Area) {
					// 選択したエリアの設定
					Area area = (Area)lv.getItemAtPosition(position);
					if (floorChangedListener != null) {
						// With no listener registered, the tap is ignored.
						floorChangedListener.onFloorChanged(area.getId());
					}
				}
			}
		});
	}

	/**
	 * 表示処理
	 */
	public void show() {
		setVisibility(View.VISIBLE);
	}

	/**
	 * 非表示処理
	 */
	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * エリア選択用のアダプタ
	 * 
	 */
	private class FloorSelectionAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Object> data;
		private Drawable noImageDrawable;

		/**
		 * コンストラクタ
		 */
		public FloorSelectionAdapter() {
			super();

			this.inflater = LayoutInflater.from(getContext());
			// The list reference is taken once, when init creates the adapter. Any item that is
			// not an AreaGroup is handled as an Area.
			this.data = FocoBuildingMap.getInstance().getFloorList();

			// 画像の処理
			this.noImageDrawable = getContext().getResources().getDrawable(R.drawable.pub_bin_default);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reusing convertView is safe because ListView only hands back a row of the same view
			// type, and getItemViewType keeps headers and areas apart.
			Object obj = data.get(position);
			View v;
			if (obj instanceof AreaGroup) {
				if (convertView == null) {
					v = inflater.inflate(R.layout.floor_select_list_section, null);
				} else {
					v = convertView;
				}
				setupAreaGroupView((AreaGroup)obj, v);
			} else {
				if (convertView == null) {
					v = inflater.inflate(R.layout.floor_select_list_item, null);
				} else {
					v = convertView;
				}
				setupAreaView((Area)obj, v);
			}

			// The font is applied again on each bind, including to recycled rows.
			FontUtil.setFont2TextView(v);

			return v;
		}

		/**
		 * エリアグループの表示処理
		 */
		public void setupAreaGroupView(AreaGroup areaGroup, View v) {
			TextView tv = (TextView)v.findViewById(R.id.floor_select_section_label);
			tv.setText(areaGroup.getName());
		}

		/**
		 * エリア設定の表示処理
		 */
		public void setupAreaView(Area area, View v) {
			WebImageView iv;
			TextView tv;

			// ImageView
			iv = (WebImageView)v.findViewById(R.id.list_floor_image);

			final String pathUrl = FocoAppDir.getNaviPath().getAreaIconPathUrl(area);
			// A null or empty URL shows the placeholder at once. Otherwise the placeholder becomes
			// the error image in case the download fails.
			if (pathUrl != null && pathUrl.length() > 0) {
				iv.setErrorDrawable(noImageDrawable);
				iv.setImageURL(pathUrl, AppDir.getDownloadCacheDir().getPath());
			} else {
				iv.setImageDrawable(noImageDrawable);
			}

			// TextView
			tv = (TextView)v.findViewById(R.id.floor_select_floorname_label);
			tv.setText(area.getFloor());

			final boolean isActive = currentAreaId == area.getId();

			CheckBox cb = (CheckBox)v.findViewById(R.id.floor_select_checkbox);
			// Set on every bind, so a recycled row does not keep a previous row's check.
			cb.setChecked(isActive);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Must cover both values 0 and 1 returned by getItemViewType.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			Object obj = data.get(position);
			return (obj instanceof AreaGroup) ? 0 : 1;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only Area rows (type 1) are clickable; section headers are not.
			return (getItemViewType(position) == 1) ? true : false;
		}
	}

	/**
	 * エリア変更リスナー
	 * 
	 */
	public interface OnFloorChangedListener {
		/**
		 * フロアが変わったイベント
		 * 
		 * @param floorId
		 */
		void onFloorChanged(Integer floorId);
	}
}
