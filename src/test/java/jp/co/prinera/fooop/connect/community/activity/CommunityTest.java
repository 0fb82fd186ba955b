package jp.co.prinera.fooop.connect.community.activity;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.ContentSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.Community;
import jp.co.prinera.fooop.connect.community.event.activity.CommunityEventDetailActivity;
import jp.co.prinera.fooop.connect.community.event.activity.CommunityEventListActivity;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;

import org.junit.Test;

import standin.StandInServer;


/**
 * Communities from the app's start (member 1000010001 はなこ, in community 701): the list, a
 * community's detail and information tabs, reading information, quitting and joining, its events
 * and applying to one.
 */
public class CommunityTest extends AppTestCase {

	static void clickRow(ListView lv, int i) {
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		idle();
	}

	@Test
	public void communitiesDetailInformationQuitJoinAndEventApply() {
		NewsFeedActivity home = launchToHomeAsMember();
		final CommunityListActivity list = openFromMenu(home, "showCommunityList:", CommunityListActivity.class);
		final ListView communities = (ListView) list.findViewById(R.id.community_listview);
		waitFor("communities", () -> communities.getAdapter().getCount() == 2
				&& list.findViewById(R.id.progress_layout).getVisibility() != android.view.View.VISIBLE);
		assertTrue(texts(communities.getAdapter().getView(0, null, communities)).contains("ランニング部"));

		// 701, which the member belongs to: detail, then its information tab
		clickRow(communities, 0);
		Intent detailIntent = nextStarted(list);
		leave(list);
		final CommunityDetailActivity detail = start(CommunityDetailActivity.class, detailIntent);
		assertEquals("ランニング部", text(detail, R.id.community_show_name_label));
		assertEquals(detail.getString(R.string.community_quit), text(detail, R.id.community_join_button));
		tabHost(detail).setCurrentTabByTag("information");
		final ListView infos = (ListView) detail.findViewById(R.id.listview_community_information);
		waitForAnswers("information 721", () -> infos.getAdapter().getCount() == 1);
		assertTrue(detail.findViewById(R.id.all_read_button).isEnabled());

		// reading it marks it read and hands it back
		clickRow(infos, 0);
		Intent infoIntent = nextStarted(detail);
		assertEquals(CommunityInformationDetailActivity.class.getName(), infoIntent.getComponent().getClassName());
		leave(detail);
		CommunityInformationDetailActivity info = start(CommunityInformationDetailActivity.class, infoIntent);
		assertEquals("今月の練習日程", text(info, R.id.item_label));
		assertTrue(texts(info.getWindow().getDecorView()).contains("毎週土曜 8:00 集合です。"));
		tap(info.findViewById(R.id.back_button));
		deliverResult(detail, info, infoIntent);
		assertFalse("nothing unread", detail.findViewById(R.id.all_read_button).isEnabled());

		// quitting asks first, then the server drops the member
		tabHost(detail).setCurrentTabByTag("all");
		tap(detail.findViewById(R.id.community_join_button));
		pressDialogButton(detail.getString(R.string.common_logout));
		waitFor("quit", () -> detail.getString(R.string.community_join).equals(text(detail, R.id.community_join_button)));
		pressDialogButton(detail.getString(R.string.community_ok));
		tap(detail.findViewById(R.id.back_button));
		deliverResult(list, detail, detailIntent);
		Community quitted = (Community) communities.getAdapter().getItem(0);
		assertEquals(Integer.valueOf(1), quitted.getMemberStatus());

		// 702: join it; its information can then be marked read all at once
		clickRow(communities, 1);
		final CommunityDetailActivity cooking = follow(list, CommunityDetailActivity.class);
		assertEquals(cooking.getString(R.string.community_join), text(cooking, R.id.community_join_button));
		tap(cooking.findViewById(R.id.community_join_button));
		waitFor("joined", () -> cooking.getString(R.string.community_quit).equals(text(cooking, R.id.community_join_button)));
		pressDialogButton(cooking.getString(R.string.community_ok));
		tabHost(cooking).setCurrentTabByTag("information");
		final ListView cookingInfos = (ListView) cooking.findViewById(R.id.listview_community_information);
		waitForAnswers("information 722", () -> cookingInfos.getAdapter().getCount() == 1
				&& cooking.findViewById(R.id.all_read_button).isEnabled());
		tap(cooking.findViewById(R.id.all_read_button));
		waitFor("all read", () -> !cooking.findViewById(R.id.all_read_button).isEnabled());

		// its events: the list, one event's detail, applying to it
		tabHost(cooking).setCurrentTabByTag("all");
		tap(cooking.findViewById(R.id.community_show_activity_button));
		final CommunityEventListActivity events = follow(cooking, CommunityEventListActivity.class);
		final ListView eventList = (ListView) events.findViewById(R.id.community_Activity_listview);
		waitFor("event 712", () -> eventList.getAdapter().getCount() == 1
				&& events.findViewById(R.id.progress_layout_all).getVisibility() != android.view.View.VISIBLE);
		clickRow(eventList, 0);
		final CommunityEventDetailActivity event = follow(events, CommunityEventDetailActivity.class);
		assertEquals("和食の基本 だしの取り方", text(event, R.id.community_event_show_name_label));
		assertTrue(event.findViewById(R.id.community_activity_apply).isEnabled());
		tap(event.findViewById(R.id.community_activity_apply));
		waitFor("applied", () -> !event.findViewById(R.id.community_activity_apply).isEnabled());
		assertEquals(event.getString(R.string.community_event_have_participated), text(event, R.id.community_activity_apply));
	}

	@Test
	public void aCommunityJoinedBesideAnotherShowsOnlyItsOwnInformation() {
		NewsFeedActivity home = launchToHomeAsMember();
		final CommunityListActivity list = openFromMenu(home, "showCommunityList:", CommunityListActivity.class);
		final ListView communities = (ListView) list.findViewById(R.id.community_listview);
		waitFor("communities", () -> communities.getAdapter().getCount() == 2
				&& list.findViewById(R.id.progress_layout).getVisibility() != android.view.View.VISIBLE);

		// joining 702 while staying in 701: the server's information list now holds 721 and 722
		clickRow(communities, 1);
		final CommunityDetailActivity cooking = follow(list, CommunityDetailActivity.class);
		tap(cooking.findViewById(R.id.community_join_button));
		waitFor("joined", () -> cooking.getString(R.string.community_quit).equals(text(cooking, R.id.community_join_button)));
		pressDialogButton(cooking.getString(R.string.community_ok));
		tabHost(cooking).setCurrentTabByTag("information");
		final ListView cookingInfos = (ListView) cooking.findViewById(R.id.listview_community_information);
		waitForAnswers("information", () -> cookingInfos.getAdapter().getCount() > 0);
		assertEquals(1, cookingInfos.getAdapter().getCount());
		assertTrue(texts(cookingInfos.getAdapter().getView(0, null, cookingInfos)).contains("次回のメニュー"));
	}

	@Test
	public void anEventOpenedByItsIdAloneShowsThatEvent() {
		NewsFeedActivity home = launchToHomeAsMember();
		Intent byId = CommunityEventDetailActivity.createIntent(home, "712");
		leave(home);
		final CommunityEventDetailActivity event = start(CommunityEventDetailActivity.class, byId);
		waitForAnswers("event 712", () -> "和食の基本 だしの取り方".equals(text(event, R.id.community_event_show_name_label)));
		assertTrue(event.findViewById(R.id.community_activity_apply).isEnabled());
	}

	@Test
	public void aJoinTheServerRefusesLeavesTheMemberOutside() {
		NewsFeedActivity home = launchToHomeAsMember();
		final CommunityListActivity list = openFromMenu(home, "showCommunityList:", CommunityListActivity.class);
		final ListView communities = (ListView) list.findViewById(R.id.community_listview);
		waitFor("communities", () -> communities.getAdapter().getCount() == 2
				&& list.findViewById(R.id.progress_layout).getVisibility() != android.view.View.VISIBLE);
		clickRow(communities, 1);
		final CommunityDetailActivity cooking = follow(list, CommunityDetailActivity.class);
		assertEquals(cooking.getString(R.string.community_join), text(cooking, R.id.community_join_button));

		StandInServer.setMaintenance(true);
		tap(cooking.findViewById(R.id.community_join_button));
		waitForAnswers("the join refused", () -> true);
		StandInServer.setMaintenance(false);

		// still outside: the next tap joins, it does not ask to leave
		tap(cooking.findViewById(R.id.community_join_button));
		waitFor("joined", () -> cooking.getString(R.string.community_quit).equals(text(cooking, R.id.community_join_button)));
	}
}
