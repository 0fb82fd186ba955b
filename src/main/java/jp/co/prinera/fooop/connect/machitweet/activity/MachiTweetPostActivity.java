package jp.co.prinera.fooop.connect.machitweet.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.Log;
import com.zalsavel.widget.WebImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.MoodDao;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.MachiTweetClient;
import jp.co.prinera.fooop.connect.base.http.response.PostMachiTweetResponse;
import jp.co.prinera.fooop.connect.base.model.Mood;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.ScaleBitmapDecoder;
import jp.co.prinera.fooop.connect.common.view.dialog.CustomButtonDialog;
import jp.co.prinera.fooop.connect.init.view.ProfileGridViewImageAdapter;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.settings.util.PicturePicker;
import jp.co.prinera.fooop.connect.sns.listenner.WeiboAuthDialogListener;
import jp.co.prinera.fooop.connect.sns.util.Constants;
import jp.co.prinera.fooop.connect.sns.util.SnsUtil;
import jp.co.prinera.fooop.connect.sns.util.WeiboAccessTokenKeeper;

/**
 * つぶやき投稿画面
 * 本文、画像(3枚まで)、対象店舗、気分、SNS連携の有無を指定して投稿する。
 * 投稿に成功すると RESULT_OK で閉じる。
 */
public class MachiTweetPostActivity extends BaseActivity {
    private static final String TAG = MachiTweetPostActivity.class.getSimpleName();

    private static final String PARAM_SPOT_ID = "spot_id";

    private static final int REQUEST_TARGET = 1;
    private static final int REQUEST_MOOD = 2;
    private static final int REQUEST_GALLERY = 3;
    private static final int REQUEST_CAMERA = 4;

    /** ダイアログのボタンID */
    private static final int BUTTON_ADD_PICTURE = 1;
    private static final int BUTTON_NEVER_AGAIN = 2;
    private static final int BUTTON_TAKE_PICTURE = 3;
    private static final int BUTTON_CAMERA_ROLL = 4;

    /** 添付できる画像の数 */
    private static final int MAX_PICTURES = 3;

    /** 添付画像の最大サイズ(px) */
    private static final int MAX_PICTURE_SIZE = 1000;

    private static final int[] PICTURE_FRAMES = {
            R.id.tweet_new_tweet_picture1, R.id.tweet_new_tweet_picture2, R.id.tweet_new_tweet_picture3 };
    private static final int[] PICTURE_IMAGES = {
            R.id.tweet_new_tweet_picture1_image, R.id.tweet_new_tweet_picture2_image, R.id.tweet_new_tweet_picture3_image };

    private String mSpotId;
    private String mMoodId;
    private final List<Bitmap> mPictures = new ArrayList<Bitmap>();

    private PicturePicker mPicturePicker;
    private SsoHandler mSsoHandler;
    private IPLAssClient.RequestTask mPostRequestTask;
    private AbstractDao.DaoRequest mMoodRequest;

    public static Intent createIntent(Context context) {
        return new Intent(context, MachiTweetPostActivity.class);
    }

    /**
     * 対象店舗を指定して投稿画面を開く
     * @param spotId 店舗ID
     */
    public static Intent createIntent(Context context, String spotId) {
        Intent intent = createIntent(context);
        intent.putExtra(PARAM_SPOT_ID, spotId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        inflateContentView(R.layout.machi_tweet_post);
        showTitleLogo();
        setTitleCancelButton();
        View postButton = setTitleButton(TitleButton.OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    post();
                }
            }
        });
        if (postButton instanceof TextView) {
            ((TextView) postButton).setText(R.string.common_post);
        }

        mPicturePicker = new PicturePicker(this);

        // 投稿者
        WebImageView profile = (WebImageView) findViewById(R.id.tweet_new_profile);
        profile.setDrawableModifier(ProfileGridViewImageAdapter.getCircleCropModifier());
        profile.setImageDrawable(getResources().getDrawable(R.drawable.common_profile_default));
        if (FocoAppPrefs.getProfileImageUrl() != null) {
            profile.setErrorDrawable(getResources().getDrawable(R.drawable.common_profile_default));
            profile.setImageURL(FocoAppPrefs.getProfileImageUrl(), AppDir.getDownloadCacheDir().getPath());
        }
        ((TextView) findViewById(R.id.tweet_new_nickname)).setText(FocoAppPrefs.getNickname());

        // 対象店舗
        String spotId = getIntent().getStringExtra(PARAM_SPOT_ID);
        if (!TextUtils.isEmpty(spotId)) {
            Spot spot = FocoBuildingMap.getInstance().getSpot(spotId);
            setTarget(spotId, spot != null ? spot.getName() : null);
        }
        findViewById(R.id.tweet_new_shop_name).setOnClickListener(mClickListener);

        // 気分
        findViewById(R.id.tweet_new_mood).setOnClickListener(mClickListener);

        // 画像
        findViewById(R.id.tweet_new_attach_picture).setOnClickListener(mClickListener);
        for (int id : PICTURE_FRAMES) {
            findViewById(id).setOnClickListener(mClickListener);
        }
        updatePictures();

        // Twitter 連携(新浪微博): 未認証のままオンにしたら認証し、結果でオン/オフを決める
        mSsoHandler = new SsoHandler(this, new AuthInfo(this, Constants.APP_KEY, Constants.REDIRECT_URL, Constants.SCOPE));
        ((CompoundButton) findViewById(R.id.tweet_new_connect_twitter)).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                Oauth2AccessToken token = WeiboAccessTokenKeeper.readAccessToken(MachiTweetPostActivity.this);
                if (isChecked && !SnsUtil.isSinaAuthenticated(token)) {
                    button.setChecked(false);
                    mSsoHandler.authorizeClientSso(new WeiboAuthDialogListener(token, MachiTweetPostActivity.this, button));
                }
            }
        });

        // 本文の文字数
        EditText content = (EditText) findViewById(R.id.tweet_new_content);
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
            }
        });
        updateCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMoodRequest != null) {
            mMoodRequest.cancel();
            mMoodRequest = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (mPostRequestTask != null) {
            mPostRequestTask.cancel();
            mPostRequestTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);

        switch (requestCode) {
        case REQUEST_TARGET:
            if (resultCode == RESULT_OK && data != null) {
                setTarget(data.getStringExtra("spottId"), data.getStringExtra("spotName"));
            }
            break;

        case REQUEST_MOOD:
            if (resultCode == RESULT_OK && data != null) {
                setMood(data.getStringExtra(MachiTweetMoodSelectActivity.KEY_MOOD_ID));
            }
            break;

        case REQUEST_GALLERY:
            Uri uri = mPicturePicker.parseGalleryResult(resultCode, data);
            if (uri != null) {
                try {
                    addPicture(new ScaleBitmapDecoder(this).decode(uri, MAX_PICTURE_SIZE, MAX_PICTURE_SIZE));
                } catch (IOException e) {
                    Log.w(TAG, "failed to decode " + uri, e);
                    addPicture(null);
                }
            }
            break;

        case REQUEST_CAMERA:
            if (resultCode == RESULT_OK) {
                Object picture = (data != null && data.getExtras() != null) ? data.getExtras().get("data") : null;
                addPicture(picture instanceof Bitmap ? (Bitmap) picture : null);
            }
            break;

        default:
            break;
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tweet_new_shop_name:
                startActivityForResult(MachiTweetTargetSearchActivity.createIntent(MachiTweetPostActivity.this), REQUEST_TARGET);
                break;

            case R.id.tweet_new_mood:
                if (mMoodId == null) {
                    startActivityForResult(MachiTweetMoodSelectActivity.createIntent(MachiTweetPostActivity.this), REQUEST_MOOD);
                } else {
                    // 選択済みの気分は確認して外す
                    showOkCancelDialog(getString(R.string.tweet_confirm_delete_mood), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setMood(null);
                        }
                    }, null);
                }
                break;

            case R.id.tweet_new_attach_picture:
                if (mPictures.size() < MAX_PICTURES) {
                    if (FocoAppPrefs.getShowAlertpostTweetPicture()) {
                        confirmAddPicture();
                    } else {
                        choosePictureSource();
                    }
                }
                break;

            default:
                // 添付画像は確認して外す
                for (int i = 0; i < PICTURE_FRAMES.length; i++) {
                    if (PICTURE_FRAMES[i] == v.getId() && i < mPictures.size()) {
                        final int index = i;
                        showOkCancelDialog(getString(R.string.tweet_confirm_delete_attachment), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mPictures.remove(index);
                                updatePictures();
                            }
                        }, null);
                        break;
                    }
                }
                break;
            }
        }
    };

    /**
     * 画像を公開することを確認する(今後表示しないこともできる)
     */
    private void confirmAddPicture() {
        CustomButtonDialog dialog = CustomButtonDialog.createInstance(this, 0);
        CustomButtonDialog.DialogButton ok = new CustomButtonDialog.DialogButton(BUTTON_ADD_PICTURE, getString(R.string.common_ok));
        ok.setLayout(R.layout.custom_button_dialog_button_color3);
        dialog.add(ok)
                .add(new CustomButtonDialog.DialogButton(BUTTON_NEVER_AGAIN, getString(R.string.tweet_post_image_confirm_never_again)))
                .addCancel()
                .message(R.string.tweet_confirm_add_picture);
        dialog.listener(new CustomButtonDialog.OnClickListener() {
            @Override
            public void onDialogButtonClick(int requestCode, CustomButtonDialog.DialogButton button) {
                if (button.getId() == BUTTON_NEVER_AGAIN) {
                    FocoAppPrefs.setShowAlertpostTweetPicture(false);
                }
                if (button.getId() == BUTTON_ADD_PICTURE || button.getId() == BUTTON_NEVER_AGAIN) {
                    choosePictureSource();
                }
            }
        });
        dialog.make().show();
    }

    /**
     * 撮影するかカメラロールから選ぶ
     */
    private void choosePictureSource() {
        CustomButtonDialog dialog = CustomButtonDialog.createInstance(this, 0);
        dialog.add(new CustomButtonDialog.DialogButton(BUTTON_TAKE_PICTURE, getString(R.string.tweet_take_picture)))
                .add(new CustomButtonDialog.DialogButton(BUTTON_CAMERA_ROLL, getString(R.string.common_choose_from_cameraroll)))
                .addCancel();
        dialog.listener(new CustomButtonDialog.OnClickListener() {
            @Override
            public void onDialogButtonClick(int requestCode, CustomButtonDialog.DialogButton button) {
                if (button.getId() == BUTTON_TAKE_PICTURE) {
                    try {
                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                    } catch (Exception e) {
                        Log.w(TAG, "failed to start camera", e);
                        showErrorToast(getString(R.string.tweet_select_picture_failed));
                    }
                } else if (button.getId() == BUTTON_CAMERA_ROLL) {
                    if (!mPicturePicker.openGallery(REQUEST_GALLERY)) {
                        showErrorToast(getString(R.string.tweet_select_picture_failed));
                    }
                }
            }
        });
        dialog.make().show();
    }

    private void addPicture(Bitmap picture) {
        if (picture == null) {
            showErrorToast(getString(R.string.tweet_select_picture_failed));
        } else if (mPictures.size() < MAX_PICTURES) {
            mPictures.add(picture);
            updatePictures();
        }
    }

    private void updatePictures() {
        for (int i = 0; i < PICTURE_FRAMES.length; i++) {
            View frame = findViewById(PICTURE_FRAMES[i]);
            ImageView image = (ImageView) findViewById(PICTURE_IMAGES[i]);
            if (i < mPictures.size()) {
                image.setImageBitmap(mPictures.get(i));
                frame.setVisibility(View.VISIBLE);
            } else {
                image.setImageDrawable(null);
                frame.setVisibility(View.GONE);
            }
        }
        findViewById(R.id.tweet_new_attach_picture).setEnabled(mPictures.size() < MAX_PICTURES);
    }

    private void setTarget(String spotId, String spotName) {
        mSpotId = spotId;
        TextView shopName = (TextView) findViewById(R.id.tweet_new_shop_name);
        shopName.setText(spotName);
    }

    private void setMood(String moodId) {
        mMoodId = moodId;
        final TextView moodView = (TextView) findViewById(R.id.tweet_new_mood);
        moodView.setText(null);
        if (moodId == null) {
            return;
        }
        // 気分の名前を表示する
        mMoodRequest = MoodDao.getMoodList(new AbstractDao.ListListener<Mood>() {
            @Override
            public void onSucceeded(AbstractDao.DaoRequest request, List<Mood> result) {
                mMoodRequest = null;
                for (Mood mood : result) {
                    if (mood.getMoodId().equals(mMoodId)) {
                        moodView.setText(mood.getMoodName());
                        break;
                    }
                }
            }

            @Override
            public void onFailed(AbstractDao.DaoRequest request, DaoException ex) {
                mMoodRequest = null;
                Log.w(TAG, "failed to get mood list", ex);
            }
        });
    }

    private void updateCount() {
        EditText content = (EditText) findViewById(R.id.tweet_new_content);
        TextView count = (TextView) findViewById(R.id.tweet_new_count_label);
        count.setText(getString(R.string.tweet_num_characters, content.length()));
    }

    private boolean isChecked(int id) {
        return ((CompoundButton) findViewById(id)).isChecked();
    }

    /**
     * 投稿する(本文が空なら投稿しない)
     */
    private void post() {
        final String text = ((EditText) findViewById(R.id.tweet_new_content)).getText().toString();
        if (TextUtils.isEmpty(text.trim()) || mPostRequestTask != null) {
            return;
        }
        LogManager.getInstance().write("tweet_post", "touch_post", null);

        // SNSへは1枚目の画像だけが投稿されることを確認する
        boolean sns = isChecked(R.id.tweet_new_connect_twitter) || isChecked(R.id.tweet_new_connect_facebook)
                || isChecked(R.id.tweet_new_connect_weixin);
        if (sns && mPictures.size() > 1) {
            showOkCancelDialog(getString(R.string.tweet_post_only_one_image_confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendPost(text);
                }
            }, null);
        } else {
            sendPost(text);
        }
    }

    private void sendPost(String text) {
        showProgressDialog();
        Bitmap[] pictures = mPictures.isEmpty() ? null : mPictures.toArray(new Bitmap[mPictures.size()]);
        mPostRequestTask = MachiTweetClient.postMachiTweet(text, pictures,
                mSpotId != null ? StaticTables.ContentType.SHOP : null, mSpotId,
                StaticTables.MachiTweetProcessType.POST, null, mMoodId,
                isChecked(R.id.tweet_new_connect_twitter), isChecked(R.id.tweet_new_connect_facebook),
                isChecked(R.id.tweet_new_connect_weixin),
                new IPLAssClient.Listener<PostMachiTweetResponse.Data>() {
                    @Override
                    public void onSucceeded(PostMachiTweetResponse.Data res) {
                        mPostRequestTask = null;
                        hideProgressDialog();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailed(IPLAssException ex) {
                        mPostRequestTask = null;
                        hideProgressDialog();
                        handleIPLAssError(ex, ErrorHandler.DIALOG);
                    }
                });
    }
}
