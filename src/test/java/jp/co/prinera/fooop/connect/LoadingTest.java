package jp.co.prinera.fooop.connect;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.zalsavel.pochi.FocoAppDir;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.FocoArea;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.prinera.fooop.connect.base.dao.AreaDao;
import jp.co.prinera.fooop.connect.base.dao.Dao;
import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.Member;
import jp.co.prinera.fooop.connect.favorite.Bookmarker;
import jp.co.prinera.fooop.connect.init.activity.LoadingActivity;
import jp.co.prinera.fooop.connect.init.activity.LoginActivity;

import org.junit.Test;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * LoadingActivity's steps against the stand-in server, its retry dialog, the session check at
 * start and IPLAssClient's renewal of an expired session key.
 */
public class LoadingTest extends AppTestCase {

	private static final long HOUR = 3600L * 1000;

	@Test
	public void firstLoadingFillsTheDatabasesMapsAndBookmarksThenHome() {
		LoadingActivity loading = loginMember(launchToLogin());
		final List<String> progress = new ArrayList<String>();
		((TextView) loading.findViewById(R.id.progress_text)).addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				progress.add(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// a first start must download the map data: the question offers OK only
		assertEquals(loading.getString(R.string.map_date_needed_to_download), waitForMessage());
		assertFalse(showingDialog().findViewById(R.id.btnCancel).isShown());
		pressOk();
		waitFor("the home screen", () -> shadowOf(loading).peekNextStartedActivity() != null);
		finishLoading(loading);

		String downloading = loading.getString(R.string.webapi_common_downloading);
		assertTrue(progress.toString(), progress.stream().anyMatch(p -> p.matches("[1-9][0-9]?/100 " + downloading)));
		assertEquals("100/100 " + loading.getString(R.string.webapi_common_loading), progress.get(progress.size() - 1));

		// base models mapped: floors linked to their group, shops
		FocoBuildingMap map = FocoBuildingMap.getInstance();
		Area floor1 = map.getArea("101");
		assertNotNull(floor1);
		assertEquals("1", floor1.getAreaGroup().getAreaGroupId());
		assertNotNull(map.getSpot("201"));
		// map images built from the downloaded zips
		String[] tiles = new File(FocoAppDir.getFloorNaviDir(), floor1.getMapImageDir()).list();
		assertTrue(tiles != null && tiles.length > 0);
		// the member's bookmarks
		assertTrue(Bookmarker.getInstance().isBookmarked("201"));
		// contents update ran
		assertNotNull(FocoAppPrefs.getLastCheckedDateContents());
	}

	@Test
	public void deletingAllAreasEmptiesTheNavigationDatabase() throws Exception {
		launchToHomeAsMember();
		Dao navi = new Dao(FocoAppDir.getNaviPath().getDbPath());
		assertFalse(navi.find(FocoArea.class, null, null, null, null).isEmpty());
		AreaDao.deleteAllBlock();
		assertTrue(navi.find(FocoArea.class, null, null, null, null).isEmpty());
	}

	@Test
	public void aFailingStepOffersRetryThatCompletesTheLoading() {
		LoadingActivity loading = loginMember(launchToLogin());
		waitForMessage();
		StandInServer.setMaintenance(true);
		pressOk();

		assertEquals(loading.getString(R.string.sync_data_failed), waitForMessage());
		Dialog retry = showingDialog();
		assertTrue(retry.findViewById(R.id.btnCancel).isShown());
		assertEquals(View.INVISIBLE, loading.findViewById(R.id.progress_bar).getVisibility());

		StandInServer.setMaintenance(false);
		pressOk();
		assertEquals(View.VISIBLE, loading.findViewById(R.id.progress_bar).getVisibility());
		finishLoading(loading);
		assertNotNull(FocoBuildingMap.getInstance().getArea("101"));
	}

	@Test
	public void sessionCheckRenewsAnAgingKeyAndSendsAnExpiredOneToLogin() {
		launchToHomeAsMember();
		String key = FocoAppPrefs.getSessionKey();

		// the app is closed; started again past half the key's life: renewed, loading goes on
		AppTestSupport.tearDown();
		StandInServer.advanceClock(13 * HOUR);
		finishLoading(restart());
		assertNotNull(FocoAppPrefs.getSessionKey());
		assertNotEquals(key, FocoAppPrefs.getSessionKey());

		// closed again; started past the key's life: logged out and sent to login
		AppTestSupport.tearDown();
		StandInServer.advanceClock(25 * HOUR);
		LoadingActivity loading = restart();
		follow(loading, LoginActivity.class);
		assertNull(FocoAppPrefs.getSessionKey());
	}

	@Test
	public void anExpiredKeyIsRenewedAndTheCallRetried() {
		launchToHomeAsMember();
		String key = FocoAppPrefs.getSessionKey();
		StandInServer.expireSessionKeys();

		final AtomicReference<Object> outcome = new AtomicReference<Object>();
		AccountClient.searchMember(MEMBER_PHONE, key, new IPLAssClient.Listener<Member>() {
			@Override
			public void onSucceeded(Member member) {
				outcome.set(member);
			}

			@Override
			public void onFailed(IPLAssException ex) {
				outcome.set(ex);
			}
		});
		waitFor("searchMember", () -> outcome.get() != null);
		assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof Member);
		assertEquals("1000010001", ((Member) outcome.get()).getMemberId());
		assertNotNull(FocoAppPrefs.getSessionKey());
		assertNotEquals(key, FocoAppPrefs.getSessionKey());
		assertNull("nothing sent the member to login", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	/** The app started again from its launcher task (session stored): FocoActivity → LoadingActivity. */
	private static LoadingActivity restart() {
		Activity foco = start(FocoActivity.class, FocoActivity.createIntent(RuntimeEnvironment.getApplication()));
		idleFor(1500);
		return follow(foco, LoadingActivity.class);
	}
}
