/*
 * An Action that does nothing: it ignores its JSON arguments, reports Name.Null, and performs no
 * work when run.
 */
package com.zalsavel.pochi.models;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;

public class NullAction extends Action {

	@Override
	public void updateFromJson(JSONArray args) throws JSONException {}
	
	@Override
	public Name getName() { return Name.Null; }
	
	@Override
	public void doActionImpl(Activity activity, Object[] args) {}
}
