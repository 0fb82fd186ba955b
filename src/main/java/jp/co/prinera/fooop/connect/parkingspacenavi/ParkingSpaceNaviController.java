/*
 * Controls the parking-space map's floor selection and parking buttons on top of NaviController. A
 * parked position is kept in FocoAppPrefs as a float latitude, a float longitude and a floor
 * number, and a zero latitude or longitude counts as nothing saved. The save button records the
 * navigator's current location there, asking before overwriting; the navigation button turns the
 * saved position into a map pixel point and starts parking navigation; deleteParkingInfoAfterNavi
 * clears it. initialize needs the building info already set on FocoBuildingMap, since each
 * coordinate conversion reads it from there. The floor button opens a selection view that switches
 * the navigator's floor.
 */
package jp.co.prinera.fooop.connect.parkingspacenavi;

import android.app.Activity;
import android.graphics.Point;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.FocoMessage;
import com.zalsavel.pochi.floornavi.BuildingInfo;
import com.zalsavel.pochi.floornavi.CGPoint;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.floornavi.NaviController;
import com.zalsavel.pochi.floornavi.Navigator;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.maputil.FocoMapFooterLayout;
import com.zalsavel.pochi.maputil.Location;
import com.zalsavel.pochi.maputil.ResultPlaces;
import com.zalsavel.util.FontUtil;
import com.zalsavel.widget.SlideContentLayout;
import com.galtanor.slutilities.type.SLCoordinate3D;

import java.util.Arrays;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.common.view.dialog.CustomButtonDialog;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.map.view.FloorSelectionView;
import jp.co.prinera.fooop.connect.parkingspace.activity.ParkingSpaceActivity;

/**
 * 駐車場検索画面のフロア・ナビ表示状態を制御します。
 *
 */
public class ParkingSpaceNaviController extends NaviController {

	private static final String TAG = ParkingSpaceNaviController.class.getSimpleName();

	/**
	 * One shared empty result set, passed to syncListLayout on every floor change to clear the
	 * search list.
	 */
	private static ResultPlaces emptyResultPlaces = new ResultPlaces();

	private FloorSelectionView floorView;

	/**
	 * Field initializers run after the superclass constructor returns, so these lookups use the
	 * activity it received; each is null if the layout has no such view.
	 */
	Button parkingNavigation = (Button)activity.findViewById(R.id.parking_navigation);
	Button parkingSave  = (Button)activity.findViewById(R.id.parking_save);


	//=============================================================================
	//  コンストラクタ
	//=============================================================================

	public ParkingSpaceNaviController(Activity activity, Navigator navigator) {
		super(activity, navigator);
	}

	//=============================================================================
	//  初期化・解放
	//=============================================================================

	/**
	 * 初期化を行います。
	 */
	@Override
    public void initialize() {
        super.initialize();
		navigator.setTappedSpotFromResultOnly(true);

		// Zero in either coordinate means no saved position, so navigation stays disabled until
		// saveParkingInfo enables it.
		if(FocoAppPrefs.getKeyParkingLatitude()==0.0
				|| FocoAppPrefs.getKeyParkingLongitude()==0.0) {
			parkingNavigation.setEnabled(false);
		}
		else {
			parkingNavigation.setEnabled(true);

			float parkLatitude = FocoAppPrefs.getKeyParkingLatitude();
			float parkLongitude = FocoAppPrefs.getKeyParkingLongitude();
			int   parkPeFloor = FocoAppPrefs.getKeyParkingArea();
			FocoBuildingMap buildMap = FocoBuildingMap.getInstance();
			Area area = buildMap.getAreaByFloor(parkPeFloor);
			// The saved floor number is both the coordinate's third value and the key for the
			// area; the pixel point is truncated, e.g. 120.8 becomes 120.
			SLCoordinate3D slCoordinate3D = new SLCoordinate3D(parkLatitude, parkLongitude, parkPeFloor);
			CGPoint cgPoint = buildMap.getBuildingInfo().longLat2PixelPoint(slCoordinate3D);
			if (cgPoint != null){
				Point point = new Point((int) cgPoint.x, (int) cgPoint.y);
				// When conversion returns null, nothing is handed to the navigator, while the
				// navigation button stays enabled.
				navigator.setParkingLocation(new Pair<Point, Area>(point, area));
			}
		}

		// コントローラ設定
		navigator.setNaviController(this);

		// initCurrentButton is overridden below to do nothing, so this screen gets no
		// current-location button.
		initCurrentButton();
		initChangeMapButton();
		initParkingSaveButton();
	    initParkingNavigationButton();
	}

	@Override
	protected void initFooterLayout() {
		// The footer wraps this layout's remain_control_layout slide panel.
		footerLayout = new FocoMapFooterLayout((SlideContentLayout) activity.findViewById(R.id.remain_control_layout));
	}

	protected void initParkingSaveButton() {
		if (parkingSave != null) {

			parkingSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Saving needs an indoor position. With one, an empty slot is saved at once
					// and an occupied one is confirmed first; without one only a message is shown.
					if(navigator.isIndoorPositionEnabled()) {

						if(FocoAppPrefs.getKeyParkingLatitude()==0.0
								|| FocoAppPrefs.getKeyParkingLongitude()==0.0) {
							// 前回保存時の情報が無い場合に保存を行う
							saveParkingInfo();
						}
						else {
							// 前回保存時の情報がある場合に、削除の確認を行う
							deletePreviousParkingConfirm();
						}
					}
					else {
						FocoMessage msg = new FocoMessage(activity);
						msg.show(activity.getString(R.string.parking_save_disable));
					}
				}
			});
		}
	}

	/**
	 * 駐車場位置情報を表示するボタンの処理を行います。
	 */
	protected void initParkingNavigationButton() {
		if (parkingNavigation != null) {
			parkingNavigation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 自己位置が正しく取得できた場合のみ実行
					if(navigator.isIndoorPositionEnabled()) {
						searchParking();
					}
					else {
						FocoMessage msg = new FocoMessage(activity);
						msg.show(activity.getString(R.string.parking_navigation_disable));
					}
				}
			});
		}
	}

	public void searchParking() {
		// The saved floor number is used both for the coordinate and to look up the area.
		int   parkingArea = FocoAppPrefs.getKeyParkingArea();
		Float parkingLatitude = FocoAppPrefs.getKeyParkingLatitude();
		Float parkingLongitude = FocoAppPrefs.getKeyParkingLongitude();
		// The values come back boxed as Float; a null in either one, or a failed pixel conversion,
		// means no navigation starts and nothing is shown.
		if(parkingLatitude != null && parkingLongitude != null){
			SLCoordinate3D slCoordinate3D = new SLCoordinate3D(parkingLatitude.floatValue(),
					parkingLongitude.floatValue(),
					parkingArea);
			BuildingInfo buildingInfo = FocoBuildingMap.getInstance().getBuildingInfo();
			CGPoint cgPoint = buildingInfo.longLat2PixelPoint(slCoordinate3D);
			if(cgPoint != null) {
				Point point = new Point();
				point.x = (int)cgPoint.x;
				point.y = (int)cgPoint.y;

				// The route search takes the area's id; the saved value is its floor number.
				navigator.startParkingNavigation(point, FocoBuildingMap.getInstance().getAreaByFloor(parkingArea).getId());
			}
		}
	}

	/**
	 * 駐車位置登録が完了した旨を示すダイアログを表示します。
	 */
	private void showParkingSuccessDialog(){
		final CustomButtonDialog successDialog = CustomButtonDialog.createInstance(activity, 0);

		// ダイアログボタン設定
		CustomButtonDialog.DialogButton ok = new CustomButtonDialog.DialogButton(
				1,
				activity.getString(R.string.parking_ok));
		ok.setLayout(R.layout.custom_button_dialog_button_color3);

		// メッセージ表示
		successDialog.add(ok)
				.message(R.string.parking_succuce);

		// ダイアログClickListener
		successDialog.listener(new CustomButtonDialog.OnClickListener() {

			@Override
			public void onDialogButtonClick(int requestCode, CustomButtonDialog.DialogButton view) {
				// 押下されたボタンによって処理を行う
				if( 1 == view.getId()){
					successDialog.dismiss();
				}
			}
		});

		// 生成して表示
		successDialog.make().show();
	}

	/**
	 * ダイアログに既に駐車位置登録があることを示し、削除確認をするメッセージを表示します。
	 */
	private void deletePreviousParkingConfirm(){
		// Only OK (id 1) saves the current location over the old one; cancel leaves the stored
		// position unchanged.
		final CustomButtonDialog dialog = CustomButtonDialog.createInstance(activity, 0);

		// ダイアログボタン設定
		CustomButtonDialog.DialogButton OK = new CustomButtonDialog.DialogButton(
				1,
				activity.getString(R.string.parking_ok));
		OK.setLayout(R.layout.custom_button_dialog_button_color3);

		// メッセージ表示
		dialog.add(OK)
			  .addCancel()
			  .message(R.string.parking_confirm);

		// ダイアログClickListener
		dialog.listener(new CustomButtonDialog.OnClickListener() {
			@Override
			public void onDialogButtonClick(int requestCode, CustomButtonDialog.DialogButton view) {
				// 押下されたボタンによって処理を行う
				if (1 == view.getId()) {
					// 駐車位置を登録する
					saveParkingInfo();
				}
			}
		});

		dialog.make().show();

	}

	/**
	 * Reads the navigator's current location and writes latitude, longitude and floor to prefs,
	 * then moves the navigator's parking marker, enables navigation and confirms with a dialog.
	 * With no current location nothing is written and the save-disabled message is shown.
	 */
	private void saveParkingInfo() {
		// 現在地に駐車位置を登録する
		Location currentLocation = navigator.getCurrentLocation();
		if(currentLocation != null) {
			double parkLatitude = currentLocation.getCoordinate().getLatitude();
			double parkLongitude = currentLocation.getCoordinate().getLongitude();
			int    parkPeFloor = currentLocation.getPeFloor();

			// The double-to-float cast drops precision; these float values are what initialize and
			// searchParking read back.
			FocoAppPrefs.setKeyParkingLatitude((float) parkLatitude);
			FocoAppPrefs.setKeyParkingLongitude((float) parkLongitude);
			FocoAppPrefs.setKeyParkingArea(parkPeFloor);
			FocoBuildingMap buildMap = FocoBuildingMap.getInstance();
			// ピクセル座標に変換する
			Area area = buildMap.getAreaByFloor(parkPeFloor);
			SLCoordinate3D slCoordinate3D = new SLCoordinate3D(parkLatitude, parkLongitude, parkPeFloor);
			CGPoint cgPoint = FocoBuildingMap.getInstance().getBuildingInfo().longLat2PixelPoint(slCoordinate3D);
			if (cgPoint != null){
				Point point = new Point((int) cgPoint.x, (int) cgPoint.y);
				// The marker is only updated when conversion succeeds, but the prefs above are
				// written either way.
				navigator.updateCurrentParkingLocation(new Pair<Point, Area>(point, area));
			}

			parkingNavigation.setEnabled(true);
			// 登録に成功したら、完了メッセージを表示する
			showParkingSuccessDialog();
		}
		else {
			FocoMessage msg = new FocoMessage(activity);
			msg.show(activity.getString(R.string.parking_save_disable));
		}
	}

	/**
	 * 駐車位置をリセットするかの確認を行う
	 */
	@Override
	public void deleteParkingInfoAfterNavi(){
		// Asks whether to reset the saved position. Only OK (id 1) clears the three prefs,
		// disables navigation and removes the navigator's parking location; cancel keeps
		// everything.
		final CustomButtonDialog dialog = CustomButtonDialog.createInstance(activity, 0);

		// ダイアログボタン設定
		CustomButtonDialog.DialogButton ok = new CustomButtonDialog.DialogButton(
				1,
				activity.getString(R.string.parking_ok));
		ok.setLayout(R.layout.custom_button_dialog_button_color3);

		// メッセージ表示
		dialog.add(ok)
			  .addCancel()
			  .message(R.string.parking_over_confirm);

		// ダイアログClickListener
		dialog.listener(new CustomButtonDialog.OnClickListener() {
			@Override
			public void onDialogButtonClick(int requestCode, CustomButtonDialog.DialogButton view) {
				// 押下されたボタンによって処理を行う
				if (1 == view.getId()) {
					FocoAppPrefs.setKeyParkingLatitude(null);
					FocoAppPrefs.setKeyParkingLongitude(null);
					FocoAppPrefs.setKeyParkingArea(null);
					parkingNavigation.setEnabled(false);

					// Navigatorの設定をnullに設定しなおす
					navigator.updateCurrentParkingLocation(null);

				}
			}
		});

		dialog.make().show();
	}

	/**
	 * 現在地ボタンを初期化します。
	 */
	@Override
	protected void initCurrentButton() {
		// 駐車場検索では現在地ボタンを使用しない
	}

	/**
	 * マップ切替ボタンを初期化します。
	 */
	protected void initChangeMapButton() {
		Button button = (Button) activity.findViewById(R.id.parking_map_switch);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tap is logged before the list opens.
					LogManager.getInstance().write("map", "touch_select_area", null);
					showFloorList();
				}
			});
		}
	}

	/**
	 * フロア選択画面を表示します。
	 */
	public void showFloorList() {
		// Built lazily from the area the navigator currently shows and added to floor_navi_layout;
		// since hideFloorList drops the reference, every show after a hide builds a new view.
		if (floorView == null) {
			floorView = new FloorSelectionView(activity, navigator.getDisplayAreaId());
			floorView.setOnFloorChangedListener(new FloorSelectionView.OnFloorChangedListener() {
				@Override
				public void onFloorChanged(Integer id) {
					// The logged area id is the one displayed before changeFloor switches it.
					LogManager.getInstance()
							.write("area_select", "touch_cell",
									Arrays.asList(new String[]{navigator.getDisplayArea().getAreaId()}));
					navigator.changeFloor(id);

					hideFloorList();
				}
			});

			FrameLayout layout = (FrameLayout) activity.findViewById(R.id.floor_navi_layout);
			layout.addView(floorView);
		}

		// フォント設定
		FontUtil.setFont2TextView(floorView);

		floorView.show();
		return;
	}

	/**
	 * フロア選択画面を非表示にします。
	 */
	public void hideFloorList() {
		if (floorView != null) {
			floorView.hide();
			// Clearing the reference makes the next showFloorList build a fresh view for the
			// then-current area.
			floorView = null;
		}
		return;
	}

	/**
	 * フロアが変更された場合に表示を更新します。
	 */
	@Override
	public void changedFloor(Area newArea, Area oldArea) {
		// 検索リストをクリアする
		syncListLayout(emptyResultPlaces);


		// フロアが変更された場合、フロア名、エリア名を変更する
		TextView areaGroupName = (TextView) activity.findViewById(R.id.area_group_name);
		// On every floor change the search list is first emptied by syncing with the shared empty
		// set, then both labels take the new area's group name and name.
		areaGroupName.setText(newArea.getAreaGroup().getName());
		TextView areaName = (TextView) activity.findViewById(R.id.floor_name);
		areaName.setText(newArea.getName());

	}

	// アクティビティは ParkingSpaceActivity 固定
	public ParkingSpaceActivity getParkingSpaceFloorNaviActivity() {
		// Throws RuntimeException when the controller was created with any other activity type.
		if( !(activity instanceof ParkingSpaceActivity) ){
			throw new RuntimeException( TAG + " must be called by FocoFloorNaviActivity." );
		}
		return (ParkingSpaceActivity)activity;
	}
}
