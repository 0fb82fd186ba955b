package jp.co.prinera.fooop.connect.base.model;

import java.util.ArrayList;

/**
 * アンケートの設問1つへの回答. プロパティ名がそのまま送信する JSON のキーになる.
 */
public class QuestionnaireAnswer {

	/** 設問コード */
	private String code;

	/** 回答形式 */
	private String answerType;

	/** 選択した選択肢 */
	private ArrayList<String> answerSelect;

	/** 入力テキスト */
	private String answerText;

	/** 入力日付 */
	private String answerDate;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAnswerType() {
		return answerType;
	}

	public void setAnswerType(String answerType) {
		this.answerType = answerType;
	}

	public ArrayList<String> getAnswerSelect() {
		return answerSelect;
	}

	public void setAnswerSelect(ArrayList<String> answerSelect) {
		this.answerSelect = answerSelect;
	}

	public String getAnswerText() {
		return answerText;
	}

	public void setAnswerText(String answerText) {
		this.answerText = answerText;
	}

	public String getAnswerDate() {
		return answerDate;
	}

	public void setAnswerDate(String answerDate) {
		this.answerDate = answerDate;
	}
}
