package jp.co.prinera.fooop.connect.base.http.response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.json.PeeledMap;
import jp.co.prinera.fooop.connect.base.model.Questionnaire;

import net.arnx.jsonic.JSONHint;

/**
 * アンケート一覧取得の結果として受け取るJSONからのマッピング先.
 *
 */
public class GetQuestionnaireListResponse extends BaseResponse<GetQuestionnaireListResponse.Data> {
    private Results<Data> results;

    @Override
    public Results<Data> getResults() {
        return results;
    }

    @Override
    public void setResults(final Results<Data> results) {
        this.results = results;
    }

    /** マネージ対象のモデルを継承するための指定. */
    public static class PeeledQuestionnaire extends Questionnaire implements PeeledMap {
        /** シリアルバージョンUID. */
        private static final long serialVersionUID = -1432279907151856130L;
    }

    /**
     * 返却値をマネージクラスにマッピング.
     */
    public static class QuestionnaireManage {
        private PeeledQuestionnaire questionnaire;
        private boolean answerFlag;
        private Date answerDate;

        public PeeledQuestionnaire getQuestionnaire() {
            return questionnaire;
        }

        public void setQuestionnaire(final PeeledQuestionnaire questionnaire) {
            this.questionnaire = questionnaire;
        }

        public boolean getAnswerFlag() {
            return answerFlag;
        }

        public void setAnswerFlag(final boolean answerFlag) {
            this.answerFlag = answerFlag;
        }

        public Date getAnswerDate() {
            return answerDate;
        }

        public void setAnswerDate(final Date answerDate) {
            this.answerDate = answerDate;
        }
    }

    public static class Data {
        /** JSONからマッピングされる値. */
        private PeeledList<QuestionnaireManage> questionnaireManages;

        /** 外に公開する方のフィールド. */
        private List<Questionnaire> questionnaires = null;

        @JSONHint(name = "questionnaireManage")
        public void setQuestionnaireManages(final PeeledList<QuestionnaireManage> questionnaireManages) {
            this.questionnaireManages = questionnaireManages;
            this.questionnaires = null;
        }

        public List<Questionnaire> getQuestionnaires() {
            if (questionnaires == null && questionnaireManages != null) {
                resolveQuestionnaires();
            }
            return questionnaires;
        }

        /**
         * 回答済みフラグと回答日をアンケートに写して一覧にする.
         */
        public void resolveQuestionnaires() {
            List<Questionnaire> qs = new ArrayList<>();

            for (QuestionnaireManage m : questionnaireManages) {
                Questionnaire q = m.getQuestionnaire();
                q.setAnswerFlag(m.getAnswerFlag());
                q.setAnswerDate(m.getAnswerDate());
                qs.add(q);
            }
            this.questionnaires = qs;
        }
    }
}
