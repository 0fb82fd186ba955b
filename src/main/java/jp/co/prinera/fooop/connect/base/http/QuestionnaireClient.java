/*
 * Builds questionnaire requests to the IPLAss API and hands the decoded results to a caller's
 * Listener. The three list overloads all funnel into the full getQuestionnaireList, which fills
 * the default parameter map and sends it asynchronously. Its CallbackWrapper resolves the
 * questionnaires in onParsed before passing them on, and onSucceeded forwards the list again.
 * answerQuestionnaire instead posts a JSON body the caller has already built.
 */
package jp.co.prinera.fooop.connect.base.http;

import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.response.BaseResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetQuestionnaireListResponse;
import jp.co.prinera.fooop.connect.base.model.Questionnaire;

public class QuestionnaireClient extends IPLAssClient {
    static final String TAG = QuestionnaireClient.class.getSimpleName();

	
	public static RequestTask getQuestionnaireList(final Listener<List<Questionnaire>> listener) {
	    return getQuestionnaireList(listener, null, false);
	}
	
	public static RequestTask getQuestionnaireList(final Listener<List<Questionnaire>> listener, String shopContentId) {
	    return getQuestionnaireList(listener, shopContentId, false);
	}
	
	public static RequestTask getQuestionnaireHistory(final Listener<List<Questionnaire>> listener) {
	    return getQuestionnaireList(listener, null, true);
	}

	/**
	 * A null shopContentId leaves that key out of the request rather than sending null. The
	 * history flag is always sent, as the string "true" or "false".
	 */
	public static RequestTask getQuestionnaireList(final Listener<List<Questionnaire>> listener, String shopContentId, boolean historyModeFlag) {
		Map<String, Object> param = createDefaultParameterMap();
		if ( shopContentId != null ) param.put("shopContentId", shopContentId);
		param.put("historyModeFlag", String.valueOf(historyModeFlag));
		return downloadRequestAsync(IPLAss.API.GET_QUESTIONNAIRE_LIST , param, GetQuestionnaireListResponse.class, new IPLAssClient.CallbackWrapper(listener) {
            @Override
            public void onParsed(RequestTask task, BaseResponse<?> model) throws Exception {
                GetQuestionnaireListResponse res = (GetQuestionnaireListResponse)model;
                // resolveQuestionnaires runs here, before the listener sees the list; onSucceeded
                // does not call it itself.
                res.getData().resolveQuestionnaires();
                listener.onParsed(res.getData().getQuestionnaires());
            }

            @Override
			public void onSucceeded( RequestTask task, BaseResponse<?> model, String body ) throws Exception {
				GetQuestionnaireListResponse res = (GetQuestionnaireListResponse)model;
				listener.onSucceeded(res.getData().getQuestionnaires());
			}
		});
	}

	public static RequestTask answerQuestionnaire(final Listener<Void> listener, String json) {
		// No response class is given, so only the wrapper's default handling runs, and the
		// listener's type is Void.
		return downloadJsonRequestAsync(IPLAss.API.ANSWER_QUESTIONNAIRE, json, null, new IPLAssClient.CallbackWrapper(listener));
	}
}
