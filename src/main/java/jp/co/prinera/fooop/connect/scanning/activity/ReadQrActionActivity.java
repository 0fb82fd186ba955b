/*
 * Shows the outcome of a QR scan. Its static intent builders either pack a serialized Qr and mark
 * the action as SUCCESS, or put an error string-resource name in that same extra. onCreate reads
 * that extra: on an error it looks up and shows the message and hides the result views; on success
 * it fills a shop list and a point list through SimpleAdapter label/value maps. The back button
 * reopens the scanner and then finishes this screen.
 */
package jp.co.prinera.fooop.connect.scanning.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.model.Qr;

public class ReadQrActionActivity extends BaseActivity  {

	public static final String INTENT_ACTION_RESULT = "ActionResult";
	/**
	 * The extra under this key holds either INTENT_ACTION_SUCCESS or the name of a string resource
	 * that describes the error.
	 */
	private static final String INTENT_ACTION_TYPE_KEY = "ActionType";
	private static final String INTENT_ACTION_SUCCESS = "SUCCESS";

	/**
	 * These map keys are bound to R.id.label and R.id.value in each vlist row.
	 */
	private static final String LIST_KAY_LABEL = "label";
	private static final String LIST_KAY_VALUE = "value";

	public static Intent createIntent(Context ctx,Qr result) {
		Intent intent = new Intent(ctx, ReadQrActionActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(INTENT_ACTION_RESULT, result);
		intent.putExtras(bundle);
		intent.putExtra(INTENT_ACTION_TYPE_KEY, INTENT_ACTION_SUCCESS);
		return intent;
	}

	/**
	 * The error intent carries no Qr, only the error resource name.
	 */
	public static Intent createIntentError(Context ctx, String errorCode){
		Intent intent = new Intent(ctx, ReadQrActionActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		intent.putExtra(INTENT_ACTION_TYPE_KEY, errorCode);
		return intent;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.read_qr_action);
		showTitleLogo();
		setTitleButton(TitleButton.BACK,new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The isFinishing check stops a second tap from starting another scanner while
				// this screen is closing.
				if(!isFinishing()){
		            Intent intent = ReadQrActivity.createIntent(ReadQrActionActivity.this);
		            startActivity(intent);
					finish();
				}
			}
		});

		String errorCode = getIntent().getStringExtra(INTENT_ACTION_TYPE_KEY);

		// Any value other than SUCCESS, including null, takes the error path. The value is
		// resolved as a string resource name in this app's package.
		if(!INTENT_ACTION_SUCCESS.equals(errorCode)){
			TextView error_msg = (TextView)findViewById(R.id.error_msg);
			error_msg.setText(getString(getResources().getIdentifier(errorCode,"string",getPackageName())));
			errorView();
		}else{
			// Only the success path reads the Qr, because only createIntent stores one.
			Qr result = (Qr)getIntent().getExtras().get(INTENT_ACTION_RESULT);

			ListView shop = (ListView) findViewById(R.id.list_view_shop);
	    	SimpleAdapter shopAdapter = new SimpleAdapter(
	    			this, getShopData(result),
	    			R.layout.vlist,
	    			new String[] {LIST_KAY_LABEL, LIST_KAY_VALUE},
	    			new int[] {R.id.label, R.id.value});

			shop.setAdapter(shopAdapter);

			ListView point = (ListView) findViewById(R.id.list_view_point);
			SimpleAdapter pointAdapter = new SimpleAdapter(
	    			this, getPointData(result),
	    			R.layout.vlist,
	    			new String[] {LIST_KAY_LABEL, LIST_KAY_VALUE},
	    			new int[] {R.id.label, R.id.value});

			point.setAdapter(pointAdapter);
		}
	}
	/**
	 * Hides both lists and their headings so that only the error message remains.
	 */
	private void errorView(){
		findViewById(R.id.error_msg).setVisibility(View.VISIBLE);
		findViewById(R.id.list_view_shop).setVisibility(View.GONE);
		findViewById(R.id.list_view_point).setVisibility(View.GONE);
		findViewById(R.id.label_shop).setVisibility(View.GONE);
		findViewById(R.id.label_point).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("SimpleDateFormat")
	private List<Map<String, Object>> getShopData(Qr result) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		// The date pattern comes from a string resource. getShopTime is passed to Timestamp, which
		// reads it as milliseconds since the epoch.
		SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.scan_shop_time));

    	Map<String, Object> map1 = new HashMap<String, Object>();
    	map1.put(LIST_KAY_LABEL, getString(R.string.scan_label_1));
    	map1.put(LIST_KAY_VALUE, dateFormat.format(new Timestamp(result.getShopTime())));
    	list.add(map1);

    	Map<String, Object> map2 = new HashMap<String, Object>();
    	map2.put(LIST_KAY_LABEL, getString(R.string.scan_label_2));
    	// The money value is stored as an object, and SimpleAdapter shows its string form.
    	map2.put(LIST_KAY_VALUE, result.getMoney());
    	list.add(map2);

    	// ショップ名が NULL もしくは空白のみの場合は表示させない
    	if (result.getShopName() != null && !"".equals(result.getShopName().trim())) {
            Map<String, Object> map3 = new HashMap<String, Object>();
            map3.put(LIST_KAY_LABEL, getString(R.string.scan_label_3));
            map3.put(LIST_KAY_VALUE, result.getShopName());
            list.add(map3);
    	}

		return list;
	}

	/**
	 * Builds a single label/value row for the points.
	 */
	private List<Map<String, Object>> getPointData(Qr result) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put(LIST_KAY_LABEL, getString(R.string.scan_label_4));
    	map.put(LIST_KAY_VALUE, result.getPoint());
    	list.add(map);

		return list;
	}
}
