/*
 * Builds and sends a questionnaire answer. answerQuestionnaire blanks whitespace-only answers,
 * packs the session key, content ID and answers into RegistQuestionnaireAnswer, encodes it to JSON
 * and posts it through QuestionnaireClient, which is handed the listener from the constructor.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import android.util.Log;

import com.zalsavel.pochi.FocoAppPrefs;

import java.util.ArrayList;

import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.QuestionnaireClient;
import jp.co.prinera.fooop.connect.base.model.QuestionnaireAnswer;

import net.arnx.jsonic.JSON;

public class QuestionnaireAnswerFetcher {
	private static final String TAG = QuestionnaireAnswerFetcher.class.getSimpleName();

	/**
	 * Gives the shape of the request body; JSON.encode reads its getters, so the JSON keys are
	 * sessionKey, contentId and answer.
	 */
	public static class RegistQuestionnaireAnswer {
		String sessionKey;
		String contentId;
		ArrayList<QuestionnaireAnswer> answer;
		public String getSessionKey() {
			return sessionKey;
		}
		public void setSessionKey(String sessionKey) {
			this.sessionKey = sessionKey;
		}
		public String getContentId() {
			return contentId;
		}
		public void setContentId(String contentId) {
			this.contentId = contentId;
		}
		public ArrayList<QuestionnaireAnswer> getAnswer() {
			return answer;
		}
		public void setAnswer(ArrayList<QuestionnaireAnswer> answer) {
			this.answer = answer;
		}
	}

	/** アンケートID */
	private String contentId;
	private ArrayList<QuestionnaireAnswer> answer;
	private IPLAssClient.Listener<Void> listener;

	public QuestionnaireAnswerFetcher(ArrayList<QuestionnaireAnswer> answer, String contentId, IPLAssClient.Listener<Void> listener) {
		this.contentId = contentId;
		this.answer = answer;
		this.listener = listener;
	}

	public void answerQuestionnaire() {
		Log.v(TAG, "fetch started");

		// Runs before encoding so the cleared text is what gets sent; it changes the caller's
		// answer objects in place.
		spaceToNullCharacter();

		// 回答をPOSTするクラス
		RegistQuestionnaireAnswer registAnswer = new RegistQuestionnaireAnswer();

		registAnswer.setSessionKey(FocoAppPrefs.getSessionKey());
		registAnswer.setContentId(contentId);
		registAnswer.setAnswer(answer);

		String json = JSON.encode(registAnswer);
		QuestionnaireClient.answerQuestionnaire(listener, json );
	}

	/**
	 * 空白のみの回答を空文字にします（アプリ独自処理）
	 */
	private void spaceToNullCharacter() {

		// 1行毎
		for (int i = 0; i < answer.size(); i++) {
			// Matches text made only of whitespace, including the ideographic space (U+3000) that
			// Java's \s does not cover by default. For example, two spaces plus an ideographic
			// space become "", while " a " is kept. An empty string does not match, because +
			// needs at least one character.
			if (answer.get(i).getAnswerText().matches("^[\\s\n\u3000]+$")) {
				answer.get(i).setAnswerText("");
			}
		}

	}

}
