/*
 * An action that shows the first string of its JSON array in a Message dialog and passes along an
 * optional click listener.
 */
package com.zalsavel.pochi.models;

import android.app.Activity;
import android.view.View;

import com.zalsavel.pochi.Message;

import org.json.JSONArray;
import org.json.JSONException;

public class ShowPopupAction extends Action {
	
	protected String message;

	@Override
	public Name getName() {
		return(Name.ShowDetail);
	}

	@Override
	public void updateFromJson(JSONArray json) throws JSONException {
		message = json.getString(0);
	}

	public String getMessage() {
		return(message);
	}
	
	@Override
	public void doActionImpl(Activity activity, Object[] args) {
		View.OnClickListener callback = null;
		// A listener is taken only from args[0]. Otherwise null is handed to show.
		if (args.length > 0 && args[0] instanceof View.OnClickListener) {
			callback = (View.OnClickListener)args[0];
		}
    	Message dialog = new Message(activity);
    	dialog.show(message, callback);
    }
}
