/*
 * Runs a paged questionnaire: it fetches the questionnaire detail, reads the questions from a JSON
 * file, and shows one question per pager page. Each move to the next or previous page first saves
 * the current page's answer into mAnswerList, which holds one answer per question at the same
 * index as its page. Pages whose display conditions fail against earlier checkbox or radio answers
 * are skipped, and stored answers are put back into a page's controls whenever that page becomes
 * the primary item. Passing the last valid page asks for confirmation, sends mAnswerList to the
 * answer API and opens the completion screen for a result. Pausing cancels an unfinished fetch,
 * and resuming restarts it.
 */
package jp.co.prinera.fooop.connect.questionnaire.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.zalsavel.pochi.FocoAppDir;
import com.zalsavel.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.fetcher.QuestionnaireAnswerFetcher;
import jp.co.prinera.fooop.connect.base.fetcher.QuestionnaireDetailFetcher;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.ResponseCode;
import jp.co.prinera.fooop.connect.base.model.QuestionnaireAnswer;
import jp.co.prinera.fooop.connect.base.model.QuestionnaireDetail;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.common.view.CustomViewPager;
import jp.co.prinera.fooop.connect.common.view.dialog.CustomButtonDialog;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.questionnaire.view.QuestionnaireListAdapter;
import jp.co.prinera.fooop.connect.questionnaire.view.QuestionnairePagerAdapter;

/**
 * アンケート回答画面
 *
 */
public class QuestionnaireDetailChooseActivity extends BaseActivity{

	/**このクラスのLog用タグ*/
    private static final String TAG = QuestionnaireDetailChooseActivity.class.getSimpleName();

    /**
     * Extra key for the flag that is passed on to the completion screen; it is public so other
     * screens can use the same key.
     */
    public static final String PARAM_SHOW_SHOP_DETAIL_BUTTON = "show_shop_detail_button";


    /**
     * Extra key under which createIntent stores the list item and onCreate reads it back as a
     * Serializable.
     */
    private static final String		QUESTIONNAIRE_LIST_ITEM = "questionnaire_list_item";

	/**アクティビティ間データ受け渡し用アンケート情報*/
	private QuestionnaireListAdapter.QuestionnaireListItem mQuestionnaire;

	/**
	 * Page positions double as indexes into the property list and mAnswerList, so pager order must
	 * match the question order.
	 */
	private CustomViewPager mViewPager;

	/** 外部APIフェッチャー */
	private QuestionnaireDetailFetcher mFetcher;

	/** 詳細取得完了フラグ */
	private boolean mFetchDone;

	/** 詳細取得中断フラグ */
	private boolean mFetchCancelled;

	/**アンケート詳細DTOインスタンス*/
	private QuestionnaireDetail mQuestionnaireDetail;

	/**アンケート 回答 DTOインスタンス */
	private ArrayList<QuestionnaireAnswer> mAnswerList;

	/** アダプター */
	private QuestionnairePagerAdapter mAdapter;

	/** タイトルバー 戻るボタン クリックリスナー */
    private View.OnClickListener mTitleBackButtonListener = new View.OnClickListener() {
        // Always asks for confirmation before leaving, whatever page is showing.
        @Override
        public void onClick(View view) {
        	// OK、Cancelのダイアログを表示する。
        	showOkCancelDialog(getString(R.string.questionnaire_confirm_cancel),
        			mFinishListener,
        			mNopListener
        	);
        }
    };

	/** 戻るボタン クリックリスナー */
    private View.OnClickListener mBackButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shares the hardware back logic: confirm on the first page, otherwise step back over
            // pages that fail their conditions.
            onBackPressed();
        }
    };

	/** 次ボタン クリックリスナー */
    private View.OnClickListener mNextButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        	// mAdapter is created only in init, after the fetch succeeds, so it is null until
        	// then.
        	if(mAdapter != null) {
        		mAdapter.hideInput();
        	}

            // Saves this page's answer before moving, because the skip checks read mAnswerList.
            showNextPage();
        }
    };

	/**
	 * Used as the request code for the completion screen, as the result code that screen must
	 * return, and as the result this screen passes on to its own caller.
	 */
	private static final int QUESTIONNAIRE_COMP_REQUEST_CODE = 100;
	/**
	 * Result returned to the caller when the answer API reports that the questionnaire no longer
	 * exists and the user dismisses the error.
	 */
	public static final int RETURN_LIST_RESULT_CODE = 999;

	/** 店舗詳細ボタン表示フラグ */
	private boolean mShowShopDetailButton;

    //
    // Activity Action
    //

	/**
	 * アクティビティ遷移時インテント生成メソッド
	 * @param context
	 * @param questionnaire
	 * @param showShopDetailButton
	 * @return
	 */
	public static Intent createIntent(Context context, QuestionnaireListAdapter.QuestionnaireListItem questionnaire, boolean showShopDetailButton) {
		// A caller that passes a null questionnaire gets a screen whose fetcher and title fall
		// back to their null paths.
		Intent intent = new Intent(context, QuestionnaireDetailChooseActivity.class);
		intent.putExtra(QUESTIONNAIRE_LIST_ITEM, questionnaire);  // アクティビティ間データ受け渡し用アンケート情報
		intent.putExtra(PARAM_SHOW_SHOP_DETAIL_BUTTON, showShopDetailButton);
		return intent;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logging precedes super.onCreate so the call is traced even if setup fails.
        Log.d(TAG, "onCreat()");

        super.onCreate(savedInstanceState);

        // 受け渡されたアンケート情報の取得
        Serializable listData = getIntent().getSerializableExtra(QUESTIONNAIRE_LIST_ITEM);
        // A missing extra leaves mQuestionnaire null and is not treated as an error here.
        if(listData != null) {
        	mQuestionnaire = (QuestionnaireListAdapter.QuestionnaireListItem) listData;
        }

        // Defaults to false when the extra is absent.
        mShowShopDetailButton = getIntent().getBooleanExtra(PARAM_SHOW_SHOP_DETAIL_BUTTON, false);


        inflateContentView(R.layout.questionnaire_detail_question_choose);

        // タイトルバー戻るボタン押下処理 設定
        setTitleBackButton().setOnClickListener(mTitleBackButtonListener);

        // カスタムビューページャーを取得しバインド
        mViewPager = (CustomViewPager) findViewById(R.id.questionnaire_pager);

        // Uses the spot-specific title button only when a spot id is present and non-empty;
        // otherwise uses the generic one.
        if(mQuestionnaire != null && !TextUtils.isEmpty(mQuestionnaire.getSpotId())) {
        	setTitleMachiTweetButton(mQuestionnaire.getSpotId());
        } else {
        	setTitleMachiTweetButton();
        }

        // Set as the default result so any exit other than completion or the not-exist error
        // reports cancellation.
        setTitleMyCodeButton();
        showTitleLogo();

        //　中止時の戻り値設定。
        setResult(BaseActivity.RESULT_CANCELED);

        // The progress dialog stays up until the fetcher reports back; onSucceeded hides it and
        // onPause also hides it.
        showProgressDialog(R.string.webapi_common_loading);
        startFetcher();
    }

    /**
     * Creates a new fetcher on every call, so a restart after onPause never reuses a cancelled
     * one.
     */
    private void startFetcher() {
    	mFetcher = new QuestionnaireDetailFetcher(mQuestionnaire, new QuestionnaireDetailFetcher.Listener() {
			public void onSucceeded() throws IPLAssException {
				// Marking done on both success and failure stops onPause from flagging a restart
				// once the fetch has finished either way.
				mFetchDone = true;
				hideProgressDialog();
				init();
			}

			@Override
			public void onFailed(IPLAssException e) {
				mFetchDone = true;
				// Failing the fetch ends the screen when the user acknowledges the error.
				showErrorDialog(getString(R.string.message_error_common), mFinishListener);
			}
		});
		mFetcher.start();
    }

	/**
	 * Builds the path questionnaire/questionnaire.json under the app files directory; init reads
	 * the question data from it.
	 */
	private File jsonFile() {
		String dir = new File(FocoAppDir.getFilesDir(), "questionnaire").getPath();
		return new File(dir, "questionnaire.json");
	}

    /**
     * Runs only after a successful fetch; builds the answer list, adapter and pager, in that
     * order, since the adapter's listener reads mAnswerList.
     */
    private void init() {
    	// FMQ 設問データをDTOに設定する。
    	try {
    		// Lines are joined without separators, so the JSON must not depend on line breaks
    		// inside string values.
    		BufferedReader buffReader = new BufferedReader(new FileReader(jsonFile()));
    		StringBuilder stringBuilder = new StringBuilder();

    		String line;
			while ((line = buffReader.readLine()) != null) {
				stringBuilder.append(line);
			}

    		String json = stringBuilder.toString();
    		buffReader.close();
			mQuestionnaireDetail = new QuestionnaireDetail(json);

		} catch (Exception e) {
			// Any read or parse failure, including a missing file, shows the common error and
			// finishes; the screen is left without an adapter.
			showErrorDialog(getString(R.string.message_error_common), mFinishListener);
			return;
		}

    	if(mQuestionnaireDetail == null || mQuestionnaireDetail.getPropertyList() == null) {
			showErrorDialog(getString(R.string.message_error_common), mFinishListener);
			return;
		}

    	// Seeds one blank answer per question so later code can read and replace answers by page
    	// index without size checks.
    	int len = mQuestionnaireDetail.getPropertyList().size();
    	// 取得した設問数に応じて初期回答を作成し、DTOに持っておく。
    	mAnswerList = new ArrayList<QuestionnaireAnswer>(len);
		for(int i=0; i<len; i++) {
			QuestionnaireDetail.Property propety = mQuestionnaireDetail.getPropertyList().get(i);
			QuestionnaireAnswer ans = new QuestionnaireAnswer();
			ans.setAnswerType(Integer.toString(propety.getType().getId()));
			ans.setCode(propety.getCode());
			ans.setAnswerSelect(new ArrayList<String>());
			ans.setAnswerDate("");
			ans.setAnswerText("");
			mAnswerList.add(ans);
		}

		// アダプターの生成
        mAdapter = new QuestionnairePagerAdapter(this,
        		mNextButtonListener,
        		mBackButtonListener,
        		mQuestionnaireDetail,
        		mQuestionnaire);
        // 設問ごとの回答済みデータがある場合は、再度ページのコントロールへ設定する。
        mAdapter.setOnPrimaryItem(new QuestionnairePagerAdapter.PrimaryItemListener() {
        			// Refills the page's controls from mAnswerList each time a page becomes
        			// primary, so going back shows earlier input.
        			public void onPrimaryItem(int position, Object object) {
        				resumeQuestionnaireData(position, (View)object);
        			}
        		});

		mViewPager.setAdapter(mAdapter);

		// The shown code changes pages only through setCurrentItem in showNextPage and
		// showPreviousPage, both of which save the current answer first.
		mViewPager.setPagingEnabled(false);

        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected() : " + position);
                // Each newly selected page starts scrolled to the top and with input hidden.
                mAdapter.getScrollView().scrollTo(0, 0);
                mAdapter.hideInput();
            }
        });

    }

    /**
     * アクティビティ再開時に呼ばれる。
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();

        // Set by onPause when it cancelled an unfinished fetch; the fetch is restarted with a
        // fresh fetcher and progress dialog.
        if(mFetchCancelled) {
        	mFetchCancelled = false;
        	showProgressDialog(R.string.webapi_common_loading);
        	startFetcher();
        }

        if(mAdapter != null) {
    		mAdapter.hideInput();
    	}
    }

    /**
     * アクティビティ遷移中アプリがバックグランド（ポーズ状態）となる度にによばれる。
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
        // Records whether the fetch was still running, for example true when paused before
        // onSucceeded or onFailed ran.
        mFetchCancelled = !mFetchDone;
        cancelRequestTask();

    	if(mAdapter != null) {
    		mAdapter.hideInput();
    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// アンケート回答完了画面からのメッセージによる処理
    	if(requestCode == QUESTIONNAIRE_COMP_REQUEST_CODE && resultCode == QUESTIONNAIRE_COMP_REQUEST_CODE) {
    		// Passes the completion result up to this screen's caller and closes, so the user does
    		// not land back on the questions.
    		setResult(QUESTIONNAIRE_COMP_REQUEST_CODE);
    		finish();
    	}
    }

    /**
     * FMQ API Fetcher Taskのキャンセル処理
     */
    private void cancelRequestTask() {
    	// 処理中のAPIサービスを中止する
        mFetcher.cancel();

        // The progress dialog is hidden so it is not left showing while the fetch is stopped.
        hideProgressDialog();
    }


    @Override
    public void onBackPressed() {

    	// Hides any soft input before either leaving or changing page.
    	if(mAdapter != null) {
    		mAdapter.hideInput();
    	}

    	// If first Page Activity Finish
        if(mViewPager.getCurrentItem() == 0) {
        	showOkCancelDialog(getString(R.string.questionnaire_confirm_cancel),
        			mFinishListener,
        			mNopListener);

        } else { // else Back Page
        	// 入力データを保持して直前ページへ
        	showPreviousPage();
        }

    }

    /**
     * アンケート OK ボタン クリックリスナー
     */
    private View.OnClickListener mFinishListener = new View.OnClickListener() {
		// Shared by the cancel confirmations and the fetch and load errors.
		@Override
		public void onClick(View v) {

			// ソフトキーボード隠す
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard using the token of the clicked view's window before finishing.
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

			// アクティビティ終了処理
			QuestionnaireDetailChooseActivity.this.finish();

			// ログ出力
			LogManager.getInstance().write("questionnaire_choose",
					"touch_cancel",
					Arrays.asList(mQuestionnaire.getQuestionnaireId())
					);
		}
	};

    /**
     * アンケート No ボタン クリックリスナー
     */
    private View.OnClickListener mNopListener = new View.OnClickListener() {
		// Closes the dialog and leaves the screen as it was.
		@Override
		public void onClick(View v) {
			// 何もしない
		}
	};

	/**
	 * 現在ページの回答を保存する
	 */
	private void saveQuestionnaireData() {
		// Always builds a fresh answer from the question's code and type, so data of another type
		// never carries over.
		QuestionnaireDetail.Property propety = mQuestionnaireDetail.getPropertyList().get(mViewPager.getCurrentItem());

		QuestionnaireAnswer ans = new QuestionnaireAnswer();
		ans.setCode(propety.getCode());
		ans.setAnswerType(Integer.toString(propety.getType().getId()));
		ans.setAnswerSelect(new ArrayList<String>());
		ans.setAnswerDate("");
		ans.setAnswerText("");

		// Only the field matching the question type is filled; the rest stay as blank strings or
		// an empty list.
		switch(propety.getType()) {
		case QUESTIONNAIRE_RADIO_BUTTON :
			ans.setAnswerSelect(mAdapter.getCheckedOID());
			break;

		case QUESTIONNAIRE_CHECK_BOX :
			ans.setAnswerSelect(mAdapter.getCheckedOID());
			break;

		case QUESTIONNAIRE_TEXT :
			ans.setAnswerText(mAdapter.getInputText());
			break;

		case QUESTIONNAIRE_FREE_TEXT :
			ans.setAnswerText(mAdapter.getInputText());
			break;

		case QUESTIONNAIRE_DATE :
			ans.setAnswerDate(mAdapter.getInputDate());
			break;
		}

		// 入力値格納
		mAnswerList.set(mViewPager.getCurrentItem(), ans);
	}

	/**
	 * 保存済みの回答をページに復元する
	 * @param page
	 * @param v
	 */
	private void resumeQuestionnaireData(int page, View v) {

		// Called from the adapter's primary-item callback with the page position and its view.
		Log.d(TAG, "resumeQuestionnaireData page = " + page);

		QuestionnaireDetail.Property propety = mQuestionnaireDetail.getPropertyList().get(page);
		QuestionnaireAnswer ans = mAnswerList.get(page);

		switch(propety.getType()) {
		case QUESTIONNAIRE_RADIO_BUTTON :
			resumeRadioButtonPage(propety, ans, v);
			break;

		case QUESTIONNAIRE_CHECK_BOX :
			resumeCheckBoxPage(propety, ans, v);
			break;

		case QUESTIONNAIRE_TEXT :
			resumeTextPage(propety, ans, v);
			break;

		case QUESTIONNAIRE_FREE_TEXT :
			resumeFreeTextPage(propety, ans, v);
			break;

		case QUESTIONNAIRE_DATE :
			resumeDatePage(propety, ans, v);
			break;
		}

	}

	/**
	 * Uses only the first stored option id; checkedIndex stays -1 when no option id matches, and
	 * that value is still passed to the adapter.
	 */
	private void resumeRadioButtonPage(QuestionnaireDetail.Property propety ,QuestionnaireAnswer ans, View v) {

		// 回答データがない場合はなにもしない
		if(ans.getAnswerSelect() != null && ans.getAnswerSelect().size() > 0) {

			RadioGroup rg = (RadioGroup)v.findViewById(R.id.questionnaire_radioGroup);
			if(rg != null) {

				int checkedIndex = -1;

				String ssel = ans.getAnswerSelect().get(0);
				for(int sel=0; sel<propety.getSelectOption().size(); sel++) {
					if(ssel.equals(propety.getSelectOption().get(sel).getOid())) {
						rg.check(sel);
						checkedIndex = sel;
						break;
					}
				}

				mAdapter.checkedInputRadioButton(propety, checkedIndex, v);
			}
		}
	}

	private void resumeCheckBoxPage(QuestionnaireDetail.Property propety ,QuestionnaireAnswer ans, View v) {

		// 回答データがない場合はなにもしない
		if(ans.getAnswerSelect() != null && ans.getAnswerSelect().size() > 0) {

			// Each checkbox child is looked up at the same index as its option, so the layout's
			// children must follow the option order.
			LinearLayout lay = (LinearLayout)v.findViewById(R.id.questionnaire_checkbox_layout);
			if(lay != null) {

				int count = 0;

				// Counts how many stored ids match an option; for stored ids b and d with options
				// a, b, c, d, children 1 and 3 are checked and count is 2.
				for(int opt=0; opt<ans.getAnswerSelect().size(); opt++) {
					String sOpt = ans.getAnswerSelect().get(opt);

					for(int sel=0; sel<propety.getSelectOption().size(); sel++) {
						if(sOpt.equals(propety.getSelectOption().get(sel).getOid())) {
							CheckBox chk = (CheckBox)lay.getChildAt(sel);
							chk.setChecked(true);
							count++;
							break;
						}
					}
				}

				mAdapter.checkedInputCheckBox(propety, count, v);
			}
		}
	}

	/**
	 * Restores the text even when it is empty, since init seeds every answer with an empty string.
	 */
	private void resumeTextPage(QuestionnaireDetail.Property propety ,QuestionnaireAnswer ans, View v) {
		if(ans.getAnswerText() != null) {
			EditText txt = (EditText)v.findViewById(R.id.input_text);
			if(txt != null) {
				txt.setText(ans.getAnswerText());
				mAdapter.checkedInputText(propety, ans.getAnswerText(), v);
			}
		}
	}

	private void resumeFreeTextPage(QuestionnaireDetail.Property propety ,QuestionnaireAnswer ans, View v) {
		if(ans.getAnswerText() != null) {
			EditText txt = (EditText)v.findViewById(R.id.free_text);
			if(txt != null) {
				txt.setText(ans.getAnswerText());
				mAdapter.checkedInputText(propety, ans.getAnswerText(), v);
			}
		}
	}

	/**
	 * The first eight characters of the stored date are parsed as yyyyMMdd and then shown in the
	 * app's common date format.
	 */
	private void resumeDatePage(QuestionnaireDetail.Property propety ,QuestionnaireAnswer ans, View v) {
		if(ans.getAnswerDate() != null) {
			EditText txt = (EditText)v.findViewById(R.id.date);
			if(txt != null) {
				try {
					if(ans.getAnswerDate() != null && ans.getAnswerDate().length() > 0) {
						String dstr = ans.getAnswerDate().substring(0, "yyyyMMdd".length());
						Date d = new SimpleDateFormat("yyyyMMdd").parse(dstr);

						txt.setText(DateUtils.convert(d, getString(R.string.common_date_format)));
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}

				mAdapter.checkedInputDate(propety, ans.getAnswerDate(), v);
			}
		}
	}

	/**
	 * @param page
	 * @return
	 */
	private boolean isValidCondition(int page) {
		// Decides whether a page may be shown, based on the options chosen so far in mAnswerList.
		QuestionnaireDetail.Property propety = mQuestionnaireDetail.getPropertyList().get(page);

		boolean ret = true;

		// A question with no conditions or no operator is always shown.
		if(propety.getDisplayCondition() == null || propety.getLogicalOperator() == null) {
			return true;
		}

		// Operator "0" requires every condition to hold, "1" requires at least one, and any other
		// operator hides the page.
		if(propety.getLogicalOperator().equals("0")) {
			ret = validConditionByAndLogic(propety);
		}
		else if(propety.getLogicalOperator().equals("1")) {
			ret = validConditionByOrLogic(propety);
		}
		else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Condition kind "1" holds when its option is selected and kind "2" when it is not; the first
	 * failing condition, or any other kind, returns false. With no conditions the result is true.
	 */
	private boolean validConditionByAndLogic(QuestionnaireDetail.Property propety) {

		boolean ret = true;

		for(QuestionnaireDetail.Property.DisplayCondition cod : propety.getDisplayCondition()) {
			String kind = cod.getConditionKind();
			String reqOid = cod.getSelectOption().getOid();

			boolean isSelect = isSelectOid(reqOid);

			if(kind.equals("1") && isSelect) {
				ret = true;
			}
			else if(kind.equals("1") && !isSelect) {
				ret = false;
				break;
			}
			else if(kind.equals("2") && !isSelect) {
				ret = true;
			}
			else {
				ret = false;
				break;
			}
		}

		return ret;
	}

	/**
	 * Returns true at the first condition that holds; for example, a kind "1" condition whose
	 * option is unselected followed by a kind "2" condition whose option is unselected gives true.
	 * An unknown kind ends with false, as does an empty list.
	 */
	private boolean validConditionByOrLogic(QuestionnaireDetail.Property propety) {

		boolean ret = false;

		for(QuestionnaireDetail.Property.DisplayCondition cod : propety.getDisplayCondition()) {
			String kind = cod.getConditionKind();
			String reqOid = cod.getSelectOption().getOid();

			boolean isSelect = isSelectOid(reqOid);

			if(kind.equals("1") && isSelect) {
				ret = true;
				break;
			}
			else if(kind.equals("1") && !isSelect) {
				ret = false;
			}
			else if(kind.equals("2") && !isSelect) {
				ret = true;
				break;
			}
			else if(kind.equals("2") && isSelect) {
				ret = false;
			}
			else {
				ret = false;
				break;
			}
		}

		return ret;
	}

	/**
	 * Searches every stored answer of type "1" or "2" for the option id, so a selection from any
	 * earlier or later saved page counts.
	 */
	private boolean isSelectOid(String oid) {
		for(QuestionnaireAnswer ans : mAnswerList) {
			String type = ans.getAnswerType();
			if(ans.getAnswerType() == null) {
				continue;
			}
			else if(type.equals("1") ||
					type.equals("2")) {
				if(ans.getAnswerSelect() != null && ans.getAnswerSelect().size() > 0) {
					for(String selOid : ans.getAnswerSelect()) {
						if(selOid.equals(oid)) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	private void showPreviousPage() {
		// ページ遷移前に 回答した設問情報を保存しておく
		saveQuestionnaireData();

		// Steps back over pages whose conditions fail, but page 0 is never tested and is used if
		// every page before the current one fails.
		int pos = mViewPager.getCurrentItem() - 1;

		// 表示条件に合わない設問は飛ばす
		while(pos > 0 && !isValidCondition(pos)) {
			pos--;
		}

		if(pos >= 0) {
			// 入力データを格納したうえで直前ページへ
			mViewPager.setCurrentItem(pos);
		}
		else {
			showOkCancelDialog(getString(R.string.questionnaire_confirm_cancel),
					mFinishListener,
					mNopListener);
		}
	}

	private void showNextPage() {
		// ページ遷移前に 回答した設問情報を保存しておく
		saveQuestionnaireData();

		// For example, from page 2 of 5, if page 3 fails its conditions and page 4 passes, the
		// pager moves to page 4.
		int pos = mViewPager.getCurrentItem() + 1;

		// 表示条件に合わない設問は飛ばす
		while(pos < mAdapter.getCount() && !isValidCondition(pos)) {
			pos++;
		}

		// When no later page passes, the questionnaire is complete and the user is asked to
		// confirm sending it.
		if(pos < mAdapter.getCount()) {
			// 入力データを格納したうえで次ページへ
			mViewPager.setCurrentItem(pos);
		}
		else {
			// 設問回答完了
			CustomButtonDialog dialog = CustomButtonDialog.createInstance(this, 0);
	    	// Button id 1 is the one onDialogButtonClick checks to start sending.
	    	CustomButtonDialog.DialogButton registerButton = new CustomButtonDialog.DialogButton(1, getString(R.string.questionnaire_register));
	    	registerButton.setLayout(R.layout.custom_button_dialog_button_color3);

	    	dialog.add(registerButton).addCancel().message(R.string.questionnaire_confirm_answer);

	    	dialog.listener(new CustomButtonDialog.OnClickListener(){
				@Override
				public void onDialogButtonClick(int requestCode, CustomButtonDialog.DialogButton button) {
					// The cancel button does nothing here, which leaves the user on the last page.
					if (1 == button.getId()) {
						answerQuestionnaire();

						// ログ出力
						LogManager.getInstance().write("questionnaire_choose",
								"touch_regist",
								Arrays.asList(mQuestionnaire.getQuestionnaireId())
								);
					}

				}
	    	});

	    	dialog.make().show();
		}
	}

	/**
	 * アンケート回答処理（回答APIコール）
	 */
	private void answerQuestionnaire() {

		// Sends all answers, including blank or previously saved ones for pages that were skipped.
		showProgressDialog(R.string.questionnaire_regist_answer);

		// アンケート回答送信
        QuestionnaireAnswerFetcher answerFetcher = new QuestionnaireAnswerFetcher(mAnswerList, mQuestionnaire.getQuestionnaireId(),
			        	new IPLAssClient.Listener<Void>() {
			@Override
			public void onSucceeded(Void result) throws IPLAssException {
				hideProgressDialog();
				// アンケート回答完了画面へ遷移
				Intent intent = QuestionnaireCompleteActivity.createIntent(QuestionnaireDetailChooseActivity.this, mQuestionnaire, mShowShopDetailButton);
				// The completion screen is opened for a result; onActivityResult finishes this
				// screen only when it returns QUESTIONNAIRE_COMP_REQUEST_CODE.
				QuestionnaireDetailChooseActivity.this.startActivityForResult(intent, QUESTIONNAIRE_COMP_REQUEST_CODE);
			}

			/**
			 * FMQサービス　回答処理レスポンスエラー時共通処理
			 * @param e
			 */
			@Override
			public void onFailed(IPLAssException e) {
				hideProgressDialog();

				ResponseCode res = e.getResponseCode();
				// Only the not-exist error leads back to the list; other errors keep the user on
				// this page so the answers are not lost.
				if(res == ResponseCode.NotExistOpenedContentsError) {
					showErrorDialog(QuestionnaireDetailChooseActivity.this.getString(R.string.questionnaire_not_exist_error), mReturnListActivityListener);
				}
				else {
					// 全般的に予期せぬエラーとする
					showErrorDialog(QuestionnaireDetailChooseActivity.this.getString(R.string.message_error_common), mNopListener);
				}

			}

		});

        // Starts sending; the result comes back through the listener above.
        answerFetcher.answerQuestionnaire();
	}

	/**
     * エラー時リスト画面へ戻るボタン クリックリスナー
     */
    private View.OnClickListener mReturnListActivityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Tells the caller to return to the list before this screen closes.
			setResult(RETURN_LIST_RESULT_CODE);

			// アクティビティ終了処理
			QuestionnaireDetailChooseActivity.this.finish();
		}
	};

}
