/*
 * Shows a dialog with a site map image and an overlay on top of it that marks the current area and
 * highlights the area to display. The constructor sets the content view, stores the two areas and
 * checks once whether the local DB file exists. onCreate wires the close button. If the building
 * map has a site, it passes the areas to the overlay and links the image view's load completion,
 * size changes and decoded drawable to the overlay, so the overlay redraws at the image's scale.
 * It then starts loading the image and uses the DB check to show either the current-position
 * button or a padding layout.
 */
package jp.co.prinera.fooop.connect.map.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.zalsavel.http.HttpClientException;
import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.floornavi.models.FocoArea;
import com.zalsavel.pochi.models.FocoSite;
import com.zalsavel.widget.WebImageView;

import java.io.File;

import jp.co.prinera.fooop.connect.R;

/**
 * 施設マップダイアログ
 * 
 */
public class FacilityMapDialog extends Dialog {
	private FocoArea mCurrentArea;
	private FocoArea mDisplayArea;
	/**
	 * Set once in the constructor and read only in onCreate, so the button choice reflects the
	 * file as it was when the dialog was built.
	 */
	private boolean mIsExistLocalDB = false;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param currentArea		現在表示しているエリア
	 * @param displayArea		表示すべきエリア
	 * @param localDBPath		現在のユーザーのDBパス
	 */
	public FacilityMapDialog(Context context, FocoArea currentArea, FocoArea displayArea, File localDBPath) {
		super(context, R.style.CustomDialogTheme);
		setContentView(R.layout.facility_map_dialog);
		mCurrentArea = currentArea;
		mDisplayArea = displayArea;
		setCancelable(true);
		// localDBPath must be non-null. A file created after construction does not bring the
		// button back.
		mIsExistLocalDB = localDBPath.exists();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ImageButton closeButton = (ImageButton) findViewById(R.id.close_button);

		// ダイアログを閉じる
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		// With no site, the overlay gets no areas, no image is loaded, and both the button and the
		// padding keep their layout visibility.
		final FocoSite site = (FocoSite) FocoBuildingMap.getInstance().getSite();
		if (site != null) {
			// 現在位置表示のオーバーレイをセット
			final FacilityMapOverlay overlay = (FacilityMapOverlay)findViewById(R.id.facility_map_overlay);
			overlay.setCurrentArea(mCurrentArea);
			overlay.setDisplayArea(mDisplayArea);

			final WebImageView imageView = (WebImageView)findViewById(R.id.facility_map_image);
			imageView.setOnCompletedListener(new WebImageView.OnCompletedListener() {
	            @Override
	            public void onCompleted(WebImageView view, File file, HttpClientException e) {
    				// Redraws the overlay once loading ends, whether or not an exception was
    				// passed in.
    				overlay.invalidate();
	            }
	        });
			imageView.setOnSizeChangedListener(new WebImageView.OnSizeChangedListener() {
	            @Override
	            public void onSizeChanged(int w, int h, int oldw, int oldh) {
	                // Gives the overlay exactly the image view's size, so the overlay's own
	                // onSizeChanged sees the same width and height and its scale factors match the
	                // image.
	                ViewGroup.LayoutParams params = overlay.getLayoutParams();
	                params.width = w;
	                params.height = h;
	                overlay.setLayoutParams(params);
	            }
	        });
			imageView.setDrawableModifier(new WebImageView.DrawableModifier() {
	            @Override
	            public Drawable modifyDrawable(WebImageView view, Drawable drawable) {
	                // 背景画像のサイズをオーバーレイ側に通知する
	                if (drawable instanceof BitmapDrawable) {
	                    BitmapDrawable bm = (BitmapDrawable)drawable;
	                    Bitmap bmp = bm.getBitmap();
	                    int w = bmp.getWidth();
	                    int h = bmp.getHeight();
	                    // The overlay's scale is view size divided by this bitmap size. For
	                    // example, a 1200px-wide bitmap in a 600px-wide view gives 0.5.
	                    overlay.setBackgroundImageSize(w, h);
	                    
	    				overlay.invalidate();
	                }
	                // The drawable is returned unchanged; this hook is used only to read the
	                // bitmap size.
	                return drawable;
	            }
	        });
			// The site image is cached under the app's download cache directory.
			imageView.setImageURL(site.getImageUrl(), AppDir.getDownloadCacheDir().getPath());

			// 現在地ボタンの表示・非表示
			if (! mIsExistLocalDB) {
				// 埋め込みスペース表示
				findViewById(R.id.current_position_button).setVisibility(View.GONE);
				// The padding layout fills the space the hidden button would take.
				findViewById(R.id.padding_layout).setVisibility(View.VISIBLE);
			} else {
				// 現在地ボタン表示
				findViewById(R.id.current_position_button).setVisibility(View.VISIBLE);
				findViewById(R.id.padding_layout).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 現在地ボタンの有効・無効を設定する
	 */
	public void setCurrentPositionButtonEnabled(boolean b) {
		// The content view is set in the constructor, so these setters can find the button before
		// the dialog is shown.
		Button currentPositionButton = (Button) findViewById(R.id.current_position_button);
		currentPositionButton.setEnabled(b);
	}

    /**
     * 現在地ボタンの押下リスナーを登録する
     */
	public void setCurrentPositionButtonListener( View.OnClickListener listener ) {
		Button currentPositionButton = (Button) findViewById(R.id.current_position_button);
		currentPositionButton.setOnClickListener(listener);
	}

}
