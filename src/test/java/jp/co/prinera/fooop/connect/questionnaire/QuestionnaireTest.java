package jp.co.prinera.fooop.connect.questionnaire;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.ContentSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.common.view.list.PullToRefreshEndlessAsyncListView;
import jp.co.prinera.fooop.connect.coupon.activity.CouponDetailActivity;
import jp.co.prinera.fooop.connect.coupon.activity.CouponDetailTab;
import jp.co.prinera.fooop.connect.history.activity.HistoryAllActivity;
import jp.co.prinera.fooop.connect.questionnaire.activity.QuestionnaireCompleteActivity;
import jp.co.prinera.fooop.connect.questionnaire.activity.QuestionnaireDetailChooseActivity;
import jp.co.prinera.fooop.connect.questionnaire.activity.QuestionnaireDetailTopActivity;
import jp.co.prinera.fooop.connect.questionnaire.activity.QuestionnaireListActivity;
import jp.co.prinera.fooop.connect.settings.activity.MyPageActivity;

import org.junit.Test;


import standin.StandInServer;

/**
 * Questionnaires from the global menu: the list (all, answered), the top page with its
 * incentive, the answer pages (a required answer left empty keeps "next" off), the answers sent
 * to the server, the completion page with the incentive, and the questionnaire listed as answered.
 */
public class QuestionnaireTest extends AppTestCase {

	@Test
	public void memberAnswersRadioDateAndTextAndGetsTheCoupon() {
		QuestionnaireListActivity list = openFromMenu(launchToHomeAsMember(), "showQuestionnaireList:", QuestionnaireListActivity.class);
		ListView all = waitForRows(list, R.id.listview_questionnaire_all);
		assertTrue(rowTexts(all).contains("お買い物アンケート"));
		selectTab(list, "already_answered");
		waitFor("no answered questionnaire", () -> list.getString(R.string.questionnaire_no_answered_data)
				.equals(text(list.findViewById(R.id.progress_layout_already_answered), R.id.status_area)));
		selectTab(list, "all");

		tapRow(all, "お料理の感想");
		QuestionnaireDetailTopActivity top = follow(list, QuestionnaireDetailTopActivity.class);
		assertEquals("デザート無料クーポン", text(top, R.id.incentive_detail));
		assertEquals(View.VISIBLE, top.findViewById(R.id.coupon_icon).getVisibility());
		tap(top.findViewById(R.id.answer_button));
		QuestionnaireDetailChooseActivity choose = follow(top, QuestionnaireDetailChooseActivity.class);

		View radio = page(choose, 0, "お料理の満足度は？");
		assertFalse("a required choice is not made yet", radio.findViewById(R.id.process).isEnabled());
		tap(withText(radio, "満足"));
		tap(radio.findViewById(R.id.process));

		View date = page(choose, 1, "ご来店日");
		assertFalse("a required date left empty is refused", date.findViewById(R.id.process).isEnabled());
		tap(date.findViewById(R.id.date));
		pickDate(2024, 4, 3);
		tap(date.findViewById(R.id.process));

		View name = page(choose, 2, "ニックネーム");
		type(name.findViewById(R.id.input_text), "はなこ");
		tap(name.findViewById(R.id.process));
		tap(withText(showingDialog().getWindow().getDecorView(), choose.getString(R.string.questionnaire_register)));
		QuestionnaireCompleteActivity complete = follow(choose, QuestionnaireCompleteActivity.class);

		JsonObject sent = JsonParser.parseString(StandInServer.questionnaireAnswers("1000010001")).getAsJsonArray().get(0).getAsJsonObject();
		assertEquals("1002", sent.get("contentId").getAsString());
		JsonArray answers = sent.getAsJsonArray("answer");
		assertEquals("Q1-1", answers.get(0).getAsJsonObject().getAsJsonArray("answerSelect").get(0).getAsString());
		assertEquals("20240503000000", answers.get(1).getAsJsonObject().get("answerDate").getAsString());
		assertEquals("はなこ", answers.get(2).getAsJsonObject().get("answerText").getAsString());

		assertEquals("デザート無料クーポン", text(complete, R.id.incentive_detail));
		assertEquals("ご回答ありがとうございました。", text(complete, R.id.complete_message));
		tap(complete.findViewById(R.id.incentive_button));
		// the coupon given for the answer, opened by its id
		CouponDetailActivity coupon = follow(complete, CouponDetailActivity.class);
		waitFor("the coupon found by its id", () -> "デザート無料".equals(text(child(coupon, "tag_coupon"), R.id.item_label)));
		CouponDetailTab couponTab = (CouponDetailTab) child(coupon, "tag_coupon");
		assertEquals(coupon.getString(R.string.coupon_acquired), text(couponTab, R.id.coupon_button));
		goBack(coupon, complete);

		// back through the answer screens to the list, which now lists it as answered
		tap(complete.findViewById(R.id.back_button));
		deliverResult(choose, complete, complete.getIntent());
		deliverResult(top, choose, choose.getIntent());
		deliverResult(list, top, top.getIntent());
		selectTab(list, "already_answered");
		waitFor("listed as answered", () -> rowTexts((ListView) list.findViewById(R.id.listview_questionnaire_already_answered)).contains("お料理の感想"));
	}

	@Test
	public void requiredCheckboxRefusedUntilChosenThenTheAnswerIsInTheHistory() {
		QuestionnaireListActivity list = openFromMenu(launchToHomeAsMember(), "showQuestionnaireList:", QuestionnaireListActivity.class);
		tapRow(waitForRows(list, R.id.listview_questionnaire_all), "お買い物アンケート");
		QuestionnaireDetailTopActivity top = follow(list, QuestionnaireDetailTopActivity.class);
		assertEquals("50" + top.getString(R.string.common_point), text(top, R.id.incentive_detail));
		tap(top.findViewById(R.id.answer_button));
		QuestionnaireDetailChooseActivity choose = follow(top, QuestionnaireDetailChooseActivity.class);

		View purpose = page(choose, 0, "ご来館の目的は？");
		tap(withText(purpose, "お食事"));
		tap(purpose.findViewById(R.id.process));
		View floors = page(choose, 1, "よく利用するフロアは？（複数可）");
		View next = floors.findViewById(R.id.process);
		assertFalse("no floor chosen", next.isEnabled());
		tap(withText(floors, "2F"));
		tap(withText(floors, "3F"));
		assertTrue(next.isEnabled());
		tap(withText(floors, "2F"));
		tap(withText(floors, "3F"));
		assertFalse("choices taken back", next.isEnabled());
		tap(withText(floors, "1F"));
		tap(next);
		View opinion = page(choose, 2, "ご意見をお聞かせください。");
		assertTrue("an optional free text may stay empty", opinion.findViewById(R.id.process).isEnabled());
		type(opinion.findViewById(R.id.free_text), "駐車場が広くて便利です。");
		tap(opinion.findViewById(R.id.process));
		tap(withText(showingDialog().getWindow().getDecorView(), choose.getString(R.string.questionnaire_register)));
		QuestionnaireCompleteActivity complete = follow(choose, QuestionnaireCompleteActivity.class);
		assertEquals("50" + complete.getString(R.string.common_point), text(complete, R.id.incentive_detail));
		assertEquals(View.VISIBLE, complete.findViewById(R.id.point_icon).getVisibility());

		JsonArray answers = JsonParser.parseString(StandInServer.questionnaireAnswers("1000010001")).getAsJsonArray()
				.get(0).getAsJsonObject().getAsJsonArray("answer");
		assertEquals("[\"Q2-1\"]", answers.get(1).getAsJsonObject().get("answerSelect").toString());
		assertEquals("駐車場が広くて便利です。", answers.get(2).getAsJsonObject().get("answerText").getAsString());

		// my page's questionnaire history lists it
		tap(complete.findViewById(R.id.back_button));
		deliverResult(choose, complete, complete.getIntent());
		deliverResult(top, choose, choose.getIntent());
		deliverResult(list, top, top.getIntent());
		MyPageActivity myPage = openFromMenu(list, "showMyPage:", MyPageActivity.class);
		tapLabelledRow(myPage, R.id.listview, myPage.getString(R.string.common_questionnaire_history));
		HistoryAllActivity history = follow(myPage, HistoryAllActivity.class);
		PullToRefreshEndlessAsyncListView<?> rows = (PullToRefreshEndlessAsyncListView<?>) history.findViewById(R.id.listview_stamp_history);
		waitFor("the answered questionnaire in the history", () -> rows.getWrappedAdapter() != null && rows.getWrappedAdapter().getCount() == 1);
		assertTrue(texts(rows).contains("お買い物アンケート"));
	}

	/** Leaving the list while it loads (its requests held back, as on a slow line) and coming back: the questionnaires are listed. */
	@Test
	public void comingBackWhileTheListLoadsListsTheQuestionnaires() {
		Activity home = launchToHomeAsMember();
		java.util.concurrent.CountDownLatch line = new java.util.concurrent.CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				line.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		QuestionnaireListActivity list = openFromMenu(home, "showQuestionnaireList:", QuestionnaireListActivity.class);
		selectTab(list, "all");
		leave(list);
		line.countDown();
		controller(list).start().resume();
		waitFor("the list loaded", () -> list.findViewById(R.id.progress_layout_all).getVisibility() == View.GONE);
		assertTrue(rowTexts(waitForRows(list, R.id.listview_questionnaire_all)).contains("お買い物アンケート"));
	}

	/** The answer page showing this question, once the pager has made it the current one. */
	private static View page(QuestionnaireDetailChooseActivity choose, int index, String question) {
		final ViewPager pager = (ViewPager) choose.findViewById(R.id.questionnaire_pager);
		final View[] found = new View[1];
		waitFor("the page " + question, () -> {
			for (int i = 0; pager.getAdapter() != null && pager.getCurrentItem() == index && i < pager.getChildCount(); i++) {
				View p = pager.getChildAt(i);
				if (question.equals(text(p, R.id.question))) {
					found[0] = p;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The view under root showing exactly this text. */
	private static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
