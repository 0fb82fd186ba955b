/*
 * ListView whose fixed, non-selectable header toggles between a "previous" row that the user can
 * tap and a progress/status row. onMeasure asks for a very tall AT_MOST height, so the view
 * reports the full height of all its rows and writes that height into its layout params. This lets
 * it sit inside another scrolling container. Callers switch the header state with showProgress,
 * showProgressError, showRefreshLayer and hideRefreshLayer. A tap on the previous row reaches the
 * RefreshListener, if one has been set.
 */
package jp.co.prinera.fooop.connect.machitweet.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.prinera.fooop.connect.R;

public class CommentListView extends ListView {

    /** RefreshListener */
    private RefreshListener mRefreshListener;
    /** コンテキスト */
    private Context mContext;
    /** Header Layout */
    private View mHeaderView;
    /** Progressのテキスト */
    private String mProgressText;

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        // The header is added with null data and isSelectable false, so taps on it never arrive as
        // list item clicks. Only the previous row's own click listener reacts.
        addHeaderView(makeHeaderView(), null, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs keep the mode in the top two bits, so the size must fit in the remaining
        // 30. Integer.MAX_VALUE >> 2 is 536870911, the largest safe value. This lets every row be
        // measured at full height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Requires layout params to be present, as they are for a view inflated from XML. The
        // measured full height becomes the view's layout height.
        params.height = getMeasuredHeight();
    }

    private View makeHeaderView() {
        LayoutInflater infla = (LayoutInflater) mContext.getSystemService("layout_inflater");
        View view = infla.inflate(R.layout.machi_tweet_comment_list_header, null);
        TextView statusArea = (TextView) view.findViewById(R.id.status_area);
        // The default text from the header layout is kept if it is present, and the loading string
        // is used otherwise. It is saved so that showProgress can restore it after
        // showProgressError has replaced the text.
        if (!TextUtils.isEmpty(statusArea.getText())) {
            mProgressText = statusArea.getText().toString();
        } else {
            mProgressText = mContext.getString(R.string.webapi_common_loading);
        }
        View previousLayout = view.findViewById(R.id.previous_layout);
        previousLayout.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Taps made before setRefreshListener is called are ignored.
                if (mRefreshListener != null) {
                    mRefreshListener.onRefreshClicked();
                }
            }
        });

        mHeaderView = view;
        return view;
    }

    /**
     * Shows the spinner and restores the saved progress text. The previous row is made INVISIBLE,
     * not GONE, so the header keeps its height.
     */
    public void showProgress() {
        if (mHeaderView != null) {
            View previousLayout = mHeaderView.findViewById(R.id.previous_layout);
            View progressLayout = mHeaderView.findViewById(R.id.progress_layout);
            TextView statusArea = (TextView) mHeaderView.findViewById(R.id.status_area);

            View progressBar = mHeaderView.findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
            statusArea.setText(mProgressText);

            previousLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back to the tappable previous row. The progress row is made INVISIBLE, so the space it takes
     * stays reserved.
     */
    public void showRefreshLayer() {
        if (mHeaderView != null) {
            View previousLayout = mHeaderView.findViewById(R.id.previous_layout);
            View progressLayout = mHeaderView.findViewById(R.id.progress_layout);
            progressLayout.setVisibility(View.INVISIBLE);
            previousLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both rows become GONE, which collapses the header to no height.
     */
    public void hideRefreshLayer() {
        if (mHeaderView != null) {
            View previousLayout = mHeaderView.findViewById(R.id.previous_layout);
            View progressLayout = mHeaderView.findViewById(R.id.progress_layout);
            progressLayout.setVisibility(View.GONE);
            previousLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same layout as the progress state, but hides the spinner and shows the caller's
     * text. A later showProgress puts the saved progress text back.
     */
    public void showProgressError(String text) {
        if (mHeaderView != null) {
            View previousLayout = mHeaderView.findViewById(R.id.previous_layout);
            View progressLayout = mHeaderView.findViewById(R.id.progress_layout);
            TextView statusArea = (TextView) mHeaderView.findViewById(R.id.status_area);

            View progressBar = mHeaderView.findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.GONE);
            statusArea.setText(text);

            previousLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.mRefreshListener = refreshListener;
    }

    public interface RefreshListener {
        public void onRefreshClicked();
    }
}
