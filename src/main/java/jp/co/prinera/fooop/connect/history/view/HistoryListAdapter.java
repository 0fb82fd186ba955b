/*
 * Base adapter for the history lists. It inflates one shared row layout, reuses recycled rows, and
 * hands each item to the subclass's makeView. That method fills the row through the setProcessDate
 * and setProcessString helpers. Rows are disabled unless a subclass enables them.
 */
package jp.co.prinera.fooop.connect.history.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.common.view.list.RefreshableAsyncArrayAdapter;

public abstract class HistoryListAdapter<T> extends RefreshableAsyncArrayAdapter<T>
{	
	protected Context mContext;
	protected LayoutInflater mInflater;
	
	public HistoryListAdapter(Context context,
			List<T> historyList)
	{
		// getView inflates the row layout itself, so no row resource id is passed up.
		super(context, 0, historyList);
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;        
        T item = getItem(position);
        // A recycled row is reused as is, so makeView must set every field it touches, or text
        // from an earlier item stays on screen.
        if (v == null){
            v = mInflater.inflate(R.layout.history_tab_list_item, null);
        }
		makeView(item, v);
        return v;
        
	}
	
	/**
	 * Rows cannot be selected unless a subclass overrides this, as LikeHistoryAdapter does.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}
	
	protected void setProcessDate(View view, Date processDate)
	{
		TextView dateView = (TextView)view.findViewById(R.id.date);
		String dateString = "";
		// A null date shows as an empty string instead of reaching the formatter.
		if(processDate != null){
			String format = mContext.getString(R.string.common_datetime_nosec_format);
			dateString = DateUtils.convert(processDate, format);
		}
		dateView.setText(dateString);
	}
	
	protected void setProcessString(View view, String string)
	{
		TextView processView = (TextView)view.findViewById(R.id.process);
		processView.setText(string);
	}
	
	protected abstract void makeView(T item, View view);
}
