/*
 * Queues navigation dialogs for reaching the goal, getting a stamp, a failed route search and a
 * failed navigation start, and shows them one at a time through Message. Each show method adds an
 * entry and calls showNextMessage(), which takes an entry only when display is not paused and no
 * dialog is open. A popup sets hasDialog before it shows, and the shared dismiss listener clears
 * the flag and pulls the next entry, so each dismissal moves the queue forward.
 */
package com.zalsavel.pochi.floornavi;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.zalsavel.pochi.Message;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.floornavi.models.Stamp;
import com.zalsavel.pochi.models.Spot;

import java.util.LinkedList;
import java.util.Queue;

public class NaviMessage {
	public interface OnGetStampListener {
		void onGetStamp();
	}

	private Activity activity;

	private OnGetStampListener onGetStampListener;
	public void setOnGetStampListener(OnGetStampListener listener) {
		this.onGetStampListener = listener;
	}


	// メッセージ表示種別
	private enum Type {
		Spot, Stamp, RouteDetectionFailure, StartNaviFailure
	}

	// メッセージキュー
	private static class MessageParam {
		public Type type;
		public Object arg;

		public MessageParam(Type type, Object arg) {
			this.type = type;
			this.arg = arg;
		}
	}
	/**
	 * FIFO queue; an entry leaves it only when it is about to be shown.
	 */
	private Queue<MessageParam> messageQueue;


	/**
	 * ダイアログが閉じたときのリスナー
	 */
	private DialogInterface.OnDismissListener dismessedListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Cleared first so that the next entry passes the isEnableShowing check.
			hasDialog = false;
			showNextMessage();
		}
	};

	// メッセージの表示状況
	private boolean paused;
	private boolean hasDialog;

	/**
	 * コンストラクタ
	 */
	public NaviMessage(Activity activity) {
		this.activity = activity;

		messageQueue = new LinkedList<MessageParam>();
		paused = false;
		hasDialog = false;
	}

	/**
	 * 表示再開
	 */
	public void resume() {
		paused = false;
		showNextMessage();
	}

	/**
	 * 表示一時停止
	 */
	public void pause() {
		paused = true;
	}

	/**
	 * メッセージ表示可否の取得
	 */
	public boolean isEnableShowing() {
		return !paused && !hasDialog;
	}

	/**
	 * キューにある次のメッセージを表示する
	 */
	public void showNextMessage() {
		// Example: a goal message and a stamp message queued after pause() stay queued; resume()
		// shows the goal dialog, and the stamp dialog follows only after that one is dismissed.
		if (!this.isEnableShowing())
			return;
		if (messageQueue.isEmpty())
			return;

		MessageParam messageParam = messageQueue.remove();
		switch (messageParam.type) {
		case Spot:
			// The cast matches the argument stored by showGoalMessage; the two failure types carry
			// null.
			popupGoalMessage((Spot) messageParam.arg);
			break;
		case Stamp:
			popupGetStampMessage((Stamp) messageParam.arg);
			break;
		case RouteDetectionFailure:
			popupRouteDetectionFailureMessage();
			break;
		case StartNaviFailure:
			popupStartNaviFailureMessage();
			break;
		}
	}

	/**
	 * 目的地のメッセージをキューに追加し、表示する
	 */
	public void showGoalMessage(Spot spot) {
		messageQueue.add(new MessageParam(Type.Spot, spot));
		showNextMessage();
	}

	/**
	 * スタンプのメッセージをキューに追加し、表示する
	 */
	public void showStampMessage(Stamp stamp) {
		messageQueue.add(new MessageParam(Type.Stamp, stamp));
		showNextMessage();
	}

	/**
	 * ルート検索失敗のメッセージをキューに追加し、表示する
	 */
	public void showRouteDetectionFailureMessage() {
		messageQueue.add(new MessageParam(Type.RouteDetectionFailure, null));
		showNextMessage();
	}

	
	/**
	 * ナビ開始失敗のメッセージをキューに追加し、表示する
	 */
	public void showStartNaviFailureMessage() {
		messageQueue.add(new MessageParam(Type.StartNaviFailure, null));
		showNextMessage();
	}

	/**
	 * 目的地到着のメッセージを表示する
	 */
	private void popupGoalMessage(Spot spot) {
		String spotName;
		if (spot != null) {
			spotName = spot.getName();
		} else {
			// A null spot falls back to a generic goal name.
			spotName = this.activity.getString(R.string.floor_navi_default_goal_name);
		}
		String msg = String.format(
				this.activity.getString(R.string.message_goal_msg), spotName);

		Message message = new Message(this.activity);
		message.setOnDismissListener(dismessedListener);

		// Set before show so that a showNextMessage call while this dialog is up does not open a
		// second one.
		this.hasDialog = true;
		message.show(msg);
	}

	/**
	 * スタンプ取得のメッセージを表示する
	 */
	private void popupGetStampMessage(Stamp stamp) {
		String msgFormat = this.activity.getString(R.string.message_get_stamp);
		String msg = String.format(msgFormat, stamp.getName());
		
		Message message = new Message(this.activity);
		message.setOnDismissListener(dismessedListener);
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stamp listener runs only from the Yes button, since No has a null listener.
				if (onGetStampListener != null) {
					onGetStampListener.onGetStamp();
				}
			}
		};

		this.hasDialog = true;
		message.show(
				msg, this.activity.getString(R.string.kCaption_Yes), listener, this.activity.getString(R.string.kCaption_No), null);
	}

	/** 経路検索失敗時メッセージを表示する */
	private void popupRouteDetectionFailureMessage(){
		Message message = new Message(this.activity);
		message.setOnDismissListener(dismessedListener);
		
		this.hasDialog = true;
		message.show(this.activity.getString(R.string.message_route_detection_failure));
	}

	/** ナビ開始失敗したことを通知し、終了する */
	private void popupStartNaviFailureMessage(){
		Message message = new Message(this.activity);
		message.setOnDismissListener(dismessedListener);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming this dialog finishes the activity, because navigation could not
				// start.
				NaviMessage.this.activity.finish();
			}
		};
		this.hasDialog = true;
		message.show( this.activity.getString( R.string.message_start_navi_failure ), listener );
	}
}
