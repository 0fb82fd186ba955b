/*
 * Reuses the shop list screen as a spot picker. createIntent starts it with a "type" extra of
 * TWEET, and tapping a non-section row hands that row's id and text back to the caller with
 * RESULT_OK before the screen finishes. The search field feeds every edit to the adapter's text
 * watcher, and the cancel image clears it. showInput and hideInput switch the field's focusability
 * and the soft keyboard together. The field starts unfocusable, becomes focusable only when
 * tapped, and is reset on cancel and on pause.
 */
package jp.co.prinera.fooop.connect.machitweet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavel.util.Log;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.shop.activity.ShopListActivity;
import jp.co.prinera.fooop.connect.shop.view.model.ListItem;
import jp.co.prinera.fooop.connect.shop.view.model.ShopListItem;

public class MachiTweetTargetSearchActivity extends ShopListActivity {
    /** ログタグ */
    private static final String TAG = MachiTweetTargetSearchActivity.class.getSimpleName();

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MachiTweetTargetSearchActivity.class);
        // Only the ordinal of TWEET is sent, as an int, so reordering the From constants changes
        // the value the reading side receives.
        intent.putExtra("type", ShopListItem.From.TWEET.ordinal());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreat()");
        super.onCreate(savedInstanceState);

        setTitleButton(BaseActivity.TitleButton.TWEET, null);
        setTitleButton(BaseActivity.TitleButton.MY_CODE, null);
        setTitleButton(BaseActivity.TitleButton.BACK, null);
        setTitleCancelButton();

        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem item = mAdapter.getItem(position);
                // Section rows are headers, so tapping them neither sets a result nor closes the
                // screen.
                if (!item.isSection()) {
                    Intent data = new Intent();

                    Bundle bundle = new Bundle();
                    // The caller must read these exact keys, including the spelling "spottId".
                    bundle.putString("spottId", item.getId());
                    bundle.putString("spotName", item.getText());

                    data.putExtras(bundle);
                    setResult(RESULT_OK, data);

                    finish();
                }
            }
        });

        // The search bar replaces the list title on this screen.
        findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.list_title).setVisibility(View.GONE);

        final EditText keywordText = (EditText) findViewById(R.id.search_text);
        // The adapter's watcher receives every text change for the life of the activity, so the
        // keyword in the field drives the list contents.
        keywordText.addTextChangedListener(mAdapter.getTextWatcher());

        mAdapter.setmBackgroundColor(getResources().getColor(R.color.color01));
        mAdapter.setmBackgroundMono(getResources().getColor(R.color.mono04));
        mAdapter.setmImageView((ImageView) findViewById(R.id.search_cancel));

        keywordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInput();
            }
        });

        keywordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A soft keyboard's Done key arrives with a null event, while a hardware Enter
                // arrives with an event. Returning true consumes either one, so no further default
                // action runs. Any other action returns false and is left to the platform.
                if ((event == null && actionId == EditorInfo.IME_ACTION_DONE)
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // キーボードを隠す
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }

                return false;
            }
        });

        ImageView cancel = (ImageView) findViewById(R.id.search_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires the attached text watcher, so the adapter sees an empty
                // keyword as well.
                keywordText.setText("");
                hideInput();
            }
        });

        // The field starts unfocusable, so the keyboard does not open when the screen appears;
        // only a tap on the field calls showInput.
        hideInput();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard and drops focus whenever the screen leaves the foreground.
        hideInput();
    }

    private void showInput() {
        View v = findViewById(R.id.search_text);
        // Focusability has to be restored first, because hideInput turned it off and an
        // unfocusable view cannot take focus. SHOW_FORCED keeps the keyboard up until it is
        // explicitly hidden.
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    private void hideInput() {
        View v = findViewById(R.id.search_text);
        // Turning focusability off, as well as clearing focus, stops the field from taking focus
        // again until the next tap restores it.
        v.setFocusable(false);
        v.setFocusableInTouchMode(false);
        v.clearFocus();

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
