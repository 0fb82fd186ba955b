/*
 * A scan screen built on CaptureActivity. onResume places four corner markers around a centred
 * square, and the title bar shows either a test-mode label or the site's logo. When a code is
 * decoded, actionHandle shows a processing view and sends the decoded text to QrActionClient. On
 * the result it opens ReadQrActionActivity with either the Qr or an error resource name, then
 * finishes itself.
 */
package jp.co.prinera.fooop.connect.scanning.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.camera.CameraConfigurationManager;
import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.widget.WebImageView;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.QrActionClient;
import jp.co.prinera.fooop.connect.base.http.ResponseCode;
import jp.co.prinera.fooop.connect.base.model.Qr;

public class ReadQrActivity extends CaptureActivity {
	CameraConfigurationManager configManager;

    public static Intent createIntent(Context context) {
        return new Intent(context, ReadQrActivity.class);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    showTitleLogo();
	    setTitleBackButton();
	}

	@Override
	protected void onResume(){
		super.onResume();
		ImageView p1 = (ImageView)findViewById(R.id.p_1);
		ImageView p2 = (ImageView)findViewById(R.id.p_2);
		ImageView p3 = (ImageView)findViewById(R.id.p_3);
		ImageView p4 = (ImageView)findViewById(R.id.p_4);
		WindowManager wm = getWindowManager();

		// The corners use raw display pixels. For a 1080x1920 screen, leftOffset = (1080-400)/2 =
		// 340 and topOffset = (1920-400)/2 = 760, so the markers sit at (340,760), (690,760),
		// (690,1110) and (340,1110).
		int w = wm.getDefaultDisplay().getWidth();
	    int h = wm.getDefaultDisplay().getHeight();
	    int areaWidth = 400;
	    int srcWidth = 50;

	    int leftOffset = (w - areaWidth) / 2;
	    int topOffset =(h - areaWidth )/2;

	    RelativeLayout.LayoutParams p1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    p1Params.setMargins(leftOffset,topOffset,0,0);
	    p1.setLayoutParams(p1Params);

	    RelativeLayout.LayoutParams p2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    // Subtracting srcWidth moves the right and bottom markers inward, so their 50-pixel images
	    // end at the square's edge.
	    p2Params.setMargins((leftOffset + areaWidth - srcWidth),topOffset,0,0);
	    p2.setLayoutParams(p2Params);

	    RelativeLayout.LayoutParams p3Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    p3Params.setMargins((leftOffset + areaWidth - srcWidth),(topOffset + areaWidth - srcWidth),0,0);
	    p3.setLayoutParams(p3Params);

	    RelativeLayout.LayoutParams p4Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    p4Params.setMargins(leftOffset,(topOffset + areaWidth - srcWidth),0,0);
	    p4.setLayoutParams(p4Params);

	}

	@Override
	public void actionHandle(Result rawResult, Bitmap barcode){
		// The processing view is shown before the request is sent and is never hidden here,
		// because both callbacks leave this screen.
		findViewById(R.id.processed).setVisibility(View.VISIBLE);
	    String qrcodeUrl = rawResult.getText();
	    QrActionClient.action(qrcodeUrl, new IPLAssClient.Listener<Qr>() {

			@Override
			public void onSucceeded(Qr result) throws IPLAssException {
				System.out.println(result);
				Intent intent = ReadQrActionActivity.createIntent(ReadQrActivity.this,result);
				startActivity(intent);
				// The scanner finishes after forwarding. The result screen's back button starts a
				// new scanner.
				finish();
			}

			@Override
			public void onFailed(IPLAssException ex) {
				System.out.println(ex);
				// Server response codes are mapped to string resource names, which
				// ReadQrActionActivity resolves. Any code that is not listed keeps this default.
				String errorCode = "scan_error_default";
		        if(ResponseCode.ParameterError.equals(ex.getResponseCode())){
		        	errorCode = "scan_error_ez002";
		        }
		        else if(ResponseCode.ScanQrCodeIsUsed.equals(ex.getResponseCode())){
		        	errorCode = "scan_error_ez021";
		        }
		        else if(ResponseCode.ScanQrCodeExpire.equals(ex.getResponseCode())){
		        	errorCode = "scan_error_ez022";
		        }
		        else if(ResponseCode.ScanQrCodeNotDefineMallActivity.equals(ex.getResponseCode())){
		        	errorCode = "scan_error_ez023";
		        }
		        else if(ResponseCode.ScanQrCodeNotDefineShopActivity.equals(ex.getResponseCode())){
		        	errorCode = "scan_error_ez024";

		        }

				Intent intent = ReadQrActionActivity.createIntentError(ReadQrActivity.this,errorCode);
				startActivity(intent);
				finish();
			}
		});
	}

    /**
     * Returns null when the id is absent. A null listener hides the button.
     */
    protected View setTitleButton(int id, View.OnClickListener onClickListener) {
        View button = findViewById(id);
        if (button != null) {
            button.setOnClickListener(onClickListener);
            button.setVisibility((onClickListener != null) ? View.VISIBLE : View.GONE);
        }
        return button;
    }

    protected View setTitleBackButton() {
        return setTitleButton(R.id.back_button, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
        });
    }

    protected void updateTitle() {
 	   // In test mode only the test title label is visible. Otherwise the normal label is shown
 	   // and may get the site logo.
 	   if (FocoAppPrefs.getTestModeFlag()) {
		   View title = findViewById(R.id.title_label);
		   if (title != null) title.setVisibility(View.GONE);
		   title = findViewById(R.id.test_mode_title_label);
		   if (title != null) title.setVisibility(View.VISIBLE);
	   } else {
		   View title = findViewById(R.id.title_label);
		   if (title != null) title.setVisibility(View.VISIBLE);
		   title = findViewById(R.id.test_mode_title_label);
		   if (title != null) title.setVisibility(View.GONE);

		   String iconUrl = null;
		   // Any exception while reading the site, such as a missing site, leaves iconUrl null, so
		   // the label keeps its layout content.
		   try {
			   FocoBuildingMap buildingMap = FocoBuildingMap.getInstance();
			   Site facility = buildingMap.getSite();
			   iconUrl = facility.getThumbnailUrlMenu();
		   } catch (Exception e) {
		   }
	       if (iconUrl != null) {
	    	   // The title_label view must be a WebImageView in the layout, or this cast fails.
	    	   WebImageView titleLabel = (WebImageView) findViewById(R.id.title_label);
	    	   if (titleLabel != null) {
	    		   titleLabel.setImageURL(iconUrl, AppDir.getDownloadCacheDir().getPath());
	    		   titleLabel.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    	   }
	       }
	   }
    }

    protected void showTitleLogo() {
    	updateTitle();
    }

}
