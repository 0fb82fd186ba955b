/*
 * Builds queries and writes for the Questionnaire table and passes them to the AbstractDao
 * helpers, which run them on background tasks and report through listeners; only deleteAllBlock
 * blocks the caller. Bulk replace clears the table first, while the single and list setters upsert
 * and keep existing rows.
 */
package jp.co.prinera.fooop.connect.base.dao;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.base.model.Questionnaire;

/**
 * アンケートDAOクラス<br />
 */
public class QuestionnaireDao extends AbstractDao {
	public static DaoRequest getQuestionnaireList(ListListener<Questionnaire> listener) {
		// Newest answerable_start first, then earliest answerable_end; so of two questionnaires
		// that open together, the one closing sooner comes first, and questionnaire_id settles any
		// remaining tie.
		return findAsync(listener, Questionnaire.class, null, null, "answerable_start desc,answerable_end asc,questionnaire_id asc", null, null);
	}

	public static DaoRequest replaceQuestionnaireList(List<Questionnaire> data, SaveListener listener) {
		// The true flag deletes all questionnaires before the upsert.
		return replaceAsync(listener, data, Questionnaire.class, true, new Callback<Questionnaire>());
	}

	public static DaoRequest getQuestionnaire(String questionnaireId, Listener<Questionnaire> listener) {
		ListListener<Questionnaire> wrapper = new WrapperListener<Questionnaire>(listener);
		// Matches on id; the wrapped single-model listener receives the result of the list find.
		return findAsync(wrapper, Questionnaire.class, "questionnaire_id = ?", new String[]{questionnaireId});
	}

	public static DaoRequest setQuestionnaire(Questionnaire questionnaire, SaveListener listener) {
		List<Questionnaire> data = new ArrayList<Questionnaire>();
		data.add(questionnaire);
		return setQuestionnaireList(data, listener);
	}
	public static DaoRequest setQuestionnaireList(List<Questionnaire> data, SaveListener listener) {
		// The false flag keeps existing rows; each model is inserted or updated.
		return replaceAsync(listener, data, Questionnaire.class, false, new Callback<Questionnaire>());
	}

	/**
	 * 全件削除を行う。 このメソッドは同期的に処理を行うため、呼び出し元スレッドがUIスレッドの場合、アプリケーションの応答性に影響する。
	 *
	 * @throws DaoException
	 */
	public static void deleteAllBlock() throws DaoException {
		DaoResult<Questionnaire> result = deleteAll(Questionnaire.class, null);
		if (result.error != null) { throw result.error; }
	}
}
