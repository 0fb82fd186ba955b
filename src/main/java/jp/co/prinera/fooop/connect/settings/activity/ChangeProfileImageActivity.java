/*
 * Lets the member replace the profile image with either a preset chosen from a grid or a gallery
 * picture cropped through a picker whose maximum size is set to 160 by 160. onCreate wires the
 * buttons, builds the grid through setupView and starts fetchDefaultProfileImages, whose result
 * fills the grid through updateView. Picking a grid item or finishing a crop stores the choice in
 * mSelectedProfileImage and enables the change button. onChange then sends either the preset id or
 * the bitmap through AccountClient.updateMember. The fetch and the update are held in separate
 * fields so both can be cancelled, and onResume restarts a fetch that never completed.
 */
package jp.co.prinera.fooop.connect.settings.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.zalsavel.pochi.FocoAppDir;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.FocoMessage;
import com.zalsavel.util.Log;
import com.zalsavel.widget.WebImageView;

import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.fetcher.DefaultProfileImageFetcher;
import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.DefaultProfileImage;
import jp.co.prinera.fooop.connect.init.view.ProfileGridView;
import jp.co.prinera.fooop.connect.init.view.ProfileGridViewImageAdapter;
import jp.co.prinera.fooop.connect.init.view.WizardPagerAdapter;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.settings.util.PicturePicker;

/**
 * プロフィール画像変更
 * 
 */
public class ChangeProfileImageActivity extends BaseActivity {

	private static final String TAG = ChangeProfileImageActivity.class.getSimpleName();
	
	/**
	 * Paired with the done flag: both listeners clear this and set done, while a cancel clears it
	 * without setting done. That leaves the state onResume tests for a restart.
	 */
	private DefaultProfileImageFetcher mDefaultProfileImagesRequest = null;
	private boolean mDefaultProfileImagesDone = false;
	
	private IPLAssClient.RequestTask mNetRequest = null;
	
	private ProfileGridViewImageAdapter mProfileGridAdapter = null;	
	/**
	 * Holds the current choice, either a preset image with its bitmap or only a cropped bitmap;
	 * onChange checks for the preset first.
	 */
	private WizardPagerAdapter.SelectedProfileImage mSelectedProfileImage = new WizardPagerAdapter.SelectedProfileImage();
	private PicturePicker mPicturePicker;
	/**
	 * Request codes handed to the picker and matched again in onActivityResult to tell the gallery
	 * step from the crop step.
	 */
	private static final int REQUEST_GALLERY = 1;
	private static final int REQUEST_CROP = 2;

    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancelRequestTask();
        }
    };
    
    public static Intent createIntent(Context context) {
        return new Intent(context, ChangeProfileImageActivity.class);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPicturePicker = new PicturePicker(this);
		mPicturePicker.setMaxSize(160, 160);

		inflateContentView(R.layout.change_profile_image);
		showTitleLogo();
		setTitleBackButton();

		// カメラロール
		final Button cameraRoll = (Button) findViewById(R.id.camera_roll);
		cameraRoll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCameraRoll();
			}
		});
		
		/* [変更]ボタン */
		Button changeButton = (Button) findViewById(R.id.change);
		// Stays disabled until a grid item is clicked or a crop returns a bitmap.
		changeButton.setEnabled(false);
		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.getInstance().write("profile_image_change", "touch_change", null);
				onChange();
			}
		});

		// Default result until the success dialog's button sets RESULT_OK.
		setResult(RESULT_CANCELED);

		setupView();

		// Runs after setupView, because updateView relies on mProfileGridAdapter already existing.
		fetchDefaultProfileImages();
	}

	private void fetchDefaultProfileImages() {
		// 初期登録済みのデフォルトのプロフィール画像情報を取得
		mDefaultProfileImagesRequest = new DefaultProfileImageFetcher();
		mDefaultProfileImagesRequest.getDefaultProfileImage(new DefaultProfileImageFetcher.Callback() {
			@Override
			public void onSucceeded(List<DefaultProfileImage> images) {
				mDefaultProfileImagesRequest = null;
				mDefaultProfileImagesDone = true;
				updateView(images);
			}
			
			@Override
			public void onFailed(IPLAssException ex) {
				mDefaultProfileImagesRequest = null;
				mDefaultProfileImagesDone = true;
				ChangeProfileImageActivity.this.handleIPLAssError(ex, BaseActivity.ErrorHandler.DIALOG);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume the fetch started in onCreate is still tracked, so no duplicate
		// starts. After onPause cancelled it, the request is null and done is false, so the fetch
		// restarts.
		if (!mDefaultProfileImagesDone && mDefaultProfileImagesRequest == null) {
			fetchDefaultProfileImages();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels both the default-image fetch and the update. An unfinished fetch is restarted
		// on resume.
		cancelRequestTask();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_GALLERY:
			// The gallery result only yields a Uri that starts the crop step; a null Uri ends the
			// flow and leaves the current selection unchanged.
			Uri uri = mPicturePicker.parseGalleryResult(resultCode, data);
			if (uri != null) {
				mPicturePicker.openCrop(REQUEST_CROP, uri);
			}
			break;
		case REQUEST_CROP:
			Bitmap bitmap = mPicturePicker.parseCropResult(resultCode);
			// A null crop result keeps the previous preview, selection and button state.
			if (bitmap != null) {
				WebImageView selectedImage = (WebImageView) findViewById(R.id.selected_image);
				selectedImage.setImageDrawable(new BitmapDrawable(bitmap));
				// Uses the bitmap-only setter, unlike the grid path, which also passes the preset
				// image.
				mSelectedProfileImage.setSelectedProfileImage(bitmap);
				Button changeButton = (Button) findViewById(R.id.change);
				changeButton.setEnabled(true);
			}
			break;
		}
	}
	
	/**
	 * View関連の初期化
	 */
	private void setupView() {


		ProfileGridView gridView = (ProfileGridView) findViewById(R.id.profile_grid);

		// The adapter is created once and reused if setupView runs again.
		if (mProfileGridAdapter == null) {
			mProfileGridAdapter = new ProfileGridViewImageAdapter(this, gridView.getImageWidth(), gridView.getImageHeight());
		}
		gridView.setAdapter(mProfileGridAdapter);
		gridView.setSelected(true);
		final WebImageView selectedImage = (WebImageView) findViewById(R.id.selected_image);
		selectedImage.setDrawableModifier(ProfileGridViewImageAdapter.getCircleCropModifier());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				Log.d(TAG, String.valueOf(position));
				WebImageView imageView = (WebImageView) v;
				selectedImage.setImageDrawable(imageView.getDrawable());
				DefaultProfileImage image = mProfileGridAdapter.getItem(position);
				// The preview and the stored bitmap both come from the clicked cell's drawable, so
				// the upload matches what the grid shows.
				Bitmap bm = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
				mSelectedProfileImage.setSelectedProfileImage(image, bm);
				Button changeButton = (Button) findViewById(R.id.change);
				changeButton.setEnabled(true);
			}
			
		});
		// 現在のプロフィール画像をネットから取得.
		if (FocoAppPrefs.getProfileImageUrl() != null) {
			selectedImage.setImageURL(FocoAppPrefs.getProfileImageUrl(), FocoAppDir.getDownloadCacheDir().getPath());
		}
	}

	private void updateView(List<DefaultProfileImage> images) {
		// Reached only on a successful fetch; on failure the loading text stays visible and the
		// grid stays empty.
		mProfileGridAdapter.setImages(images);
		mProfileGridAdapter.notifyDataSetChanged();
		findViewById(R.id.loading_text).setVisibility(View.GONE);
	}

	/**
	 * カメラロールを開く
	 */
	private void onCameraRoll() {
		mPicturePicker.openGallery(REQUEST_GALLERY);
	}


	// [変更]ボタン押下処理
	private void onChange() {

		Log.d(TAG, "onChange()");

		showProgressDialog(mCancelListener);

		Bitmap bm = null;
		String did = null;
		// A preset takes priority: its id is sent and bm stays null. Otherwise the cropped bitmap
		// is sent with a null id.
		if (mSelectedProfileImage.getDefaultProfileImage() != null) {
			did = mSelectedProfileImage.getDefaultProfileImage().getImageId();
		} else {
			// プリセット以外の画像はビットマップで送る
			bm = mSelectedProfileImage.getBitmap();
		}

		// プロフィール画像を差し替えるのみなので、画像以外は null を指定する
		mNetRequest = AccountClient.updateMember(null,
				null,
				null,
				bm,		// 選択した画像
				did,	// プリセットのプロフィール画像
				null,
				null,
				null,
				null,
				new IPLAssClient.Listener<Void>() {

					@Override
					public void onSucceeded(Void res) {
						// onFinished hides the progress dialog before the success message;
						// RESULT_OK is set only when that message is dismissed.
						onFinished();
						showSuccessDialog();
					}

					@Override
					public void onFailed(IPLAssException ex) {
						onFinished();
						handleIPLAssError(ex, BaseActivity.ErrorHandler.DIALOG);
					}

					private void onFinished() {
						mNetRequest = null;
						hideProgressDialog();
					}

				});
	}
	
	private void showSuccessDialog() {
		FocoMessage dialog = new FocoMessage(this);
		dialog.show(R.string.webapi_060_007_success,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
                        setResult(RESULT_OK);
						ChangeProfileImageActivity.this.finish();
					}
				});
	}
	
    /**
     * Cancels the default-image fetch and the update independently, so either, both or neither may
     * be pending.
     */
    private void cancelRequestTask() {
        hideProgressDialog();

        if (mDefaultProfileImagesRequest != null) {
            mDefaultProfileImagesRequest.cancel();
            mDefaultProfileImagesRequest = null;
        }

        if (mNetRequest != null) {
            mNetRequest.cancel();
            mNetRequest = null;
        }
    }
    
}
