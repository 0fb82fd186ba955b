/*
 * Carries screen-stack bookkeeping between activities by serializing itself into intents under one
 * fixed extra key. A child screen records which layer should close with setDeletePreviouLayer, or
 * finishes itself with doDelete; both put the controller into the result intent. The parent can
 * then read it back with getInstance or hasActivityController and ask isDelete about its own
 * layer. Layer numbers come from incrementLayer followed by setMylayer, which must run in that
 * order for mylayer to advance.
 */
package com.zalsavel.util;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityController implements Serializable {

	private static final long serialVersionUID = 1834308939072236259L;
	private static final int RESULT_OK = 0;
	/**
	 * The extra key of a controller in an intent. It is the same for every instance and every
	 * process, so a controller can be read back from any intent it was written to.
	 */
	private static final String CLASS_NAME = "ActivityController";
	/**
	 * Layers marked for closing; add never checks for duplicates, and the list travels with the
	 * controller through serialization.
	 */
	private List<Integer> deleteLayerList = new ArrayList<Integer>();
	private int mylayer;
	/**
	 * Staging value written by incrementLayer and copied into mylayer by setMylayer; e.g. with
	 * mylayer 2, incrementLayer returns 3, then setMylayer makes mylayer 3. Calling setMylayer
	 * first just copies the previously staged value.
	 */
	private int currentLayer;
	public int getMylayer() {
		return mylayer;
	}
	public void setMylayer() {
		this.mylayer = currentLayer;
	}

	public ActivityController() {
	}

	/************************************************************/
	/* 前の画面・前の前の画面を削除する指示 */
	/************************************************************/
	public void setDeletePreviouLayer(Activity activity, int aCurrentLayer) {
		// Marks the layer just below the given one (aCurrentLayer 4 adds 3) and sets this
		// controller as the activity's result without finishing it.
		deleteLayerList.add(aCurrentLayer - 1);

		Intent intent = new Intent();
		intent.putExtra(CLASS_NAME, this);
		activity.setResult(RESULT_OK, intent);
	}

	/************************************************************/
	/* 削除指示リストの有無を確認 */
	/************************************************************/
	public boolean isDelete(int layer) {
		// Linear scan that returns true as soon as any recorded entry equals layer, so duplicate
		// entries change nothing.
		for (int deleteLayer : deleteLayerList) {
			if (deleteLayer == layer)
				return true;
		}
		return false;
	}

	/************************************************************/
	/* Finish */
	/************************************************************/
	public void doDelete(Activity activity) {
		doDelete(activity, new Intent());
	}

	/************************************************************/
	/* Finish */
	/************************************************************/
	public void doDelete(Activity activity, Intent intent) {
		// The caller's intent keeps its own extras; this controller is added under the shared key
		// before the activity finishes and delivers the result.
		intent.putExtra(CLASS_NAME, this);
		activity.setResult(RESULT_OK, intent);
		activity.finish();
	}

	/************************************************************/
	/* インクリメント */
	/************************************************************/
	public int incrementLayer() {
		return currentLayer = this.mylayer+1;
	}

	/************************************************************/
	/* 画面復帰時呼び出し */
	/************************************************************/
	public static ActivityController getInstance(Intent intent) {
		ActivityController ac = getInstanceFromIntent(intent);
		// No controller in the intent, so start a new one.
		if (ac == null)
			ac = new ActivityController();
		return ac;
	}

	/************************************************************/
	/*
	 *  @param
	 *    intent       Intent
	 *
	 *  @return
	 *    ActivityController
	 */
	/************************************************************/
		private static ActivityController getInstanceFromIntent(Intent intent) {
		// A missing key yields null, which getInstance turns into a fresh controller; the intent
		// itself must not be null here, unlike in hasActivityController.
		return (ActivityController)intent.getSerializableExtra(CLASS_NAME);
	}

	/************************************************************/
	/*
	 *  @param
	 *    intent       Intent
	 */
	/************************************************************/
	public void setInstanceToIntent(Intent intent) {
		intent.putExtra(CLASS_NAME, this);
	}

	/************************************************************/
	/*
	 *  @param
	 *    intent       Intent
	 *
	 *  @return
	 *    ActivityController(キー存在する) or null(キー存在しない)
	 */
	/************************************************************/
	public static ActivityController hasActivityController(Intent intent) {
		// A null intent gives null rather than failing, so callers can pass an intent that may be
		// absent.
		if(intent == null) return null;
		return (ActivityController)intent.getSerializableExtra(CLASS_NAME);
	}

}
