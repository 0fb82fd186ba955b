package com.zalsavel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.zalsavel.pochi.App;
import com.zalsavel.util.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.co.prinera.fooop.connect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The SQLite active record: the seed and migrations that App.init() applies, and a model saved,
 * found, counted, updated and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DatabaseTest {

	/** A row of the bookmarks table. */
	public static class Mark extends DatabaseModel {
		String contentId;
		Date registrationDate;

		@Override
		public String getTableName() {
			return "bookmarks";
		}

		@Override
		public void initWithRecord(Row record) {
			contentId = record.getString("content_id");
			registrationDate = record.getDate("registration_date");
		}

		@Override
		public Values getValues() {
			Values values = new Values();
			values.put("content_id", contentId);
			values.put("content_type", "C01");
			values.put("registration_date", registrationDate);
			return values;
		}
	}

	/** An area of the attached floornavi database. */
	public static class FloorArea extends DatabaseModel {
		public FloorArea(String attachPath) {
			super(attachPath, "floornavi");
		}

		@Override
		public String getTableName() {
			return "areas";
		}

		@Override
		public void initWithRecord(Row record) {
		}

		@Override
		public Values getValues() {
			Values values = new Values();
			values.put("area_id", "1");
			values.put("pe_floor", 2);
			return values;
		}
	}

	private static List<String> versions() {
		Database db = Database.getInstance();
		db.open();
		List<String> list = new ArrayList<String>();
		Cursor c = db.select("SELECT version FROM schema_migrations ORDER BY rowid");
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		db.close();
		return list;
	}

	@Test
	public void initCopiesSeedAndMigrateRunsEachScriptOnceInNameOrder() {
		App app = (App) RuntimeEnvironment.getApplication();
		assertTrue(app.isFirstLaunch());
		app.init();
		assertFalse(app.isFirstLaunch());

		List<String> expected = Arrays.asList("20121116175122", "20130117230130", "20130430150130", "20140207215600",
				"20140616163100", "20140722115500", "20141204103800", "20150116130000");
		assertEquals(expected, versions());
		// the last script adds a column to a table that the first one creates
		Mark mark = new Mark();
		assertEquals(0, mark.getNumWithSQL("SELECT COUNT(geo_fence_radius) FROM sites"));

		mark.contentId = "a";
		assertTrue(mark.save());
		// a second start neither copies the seed over the file nor runs a script again
		Database.init(app, R.raw.initdb);
		assertTrue(Database.getInstance().migrate());
		assertEquals(expected, versions());
		assertEquals(1, new Mark().count());
	}

	@Test
	public void modelIsSavedFoundCountedUpdatedAndDeleted() {
		((App) RuntimeEnvironment.getApplication()).init();
		Mark a = new Mark();
		a.contentId = "a";
		Mark b = new Mark();
		b.contentId = "b";
		assertTrue(a.save());
		assertTrue(b.save());
		assertEquals(2, new Mark().count());

		Mark found = new Mark().findById(b.getId());
		assertEquals("b", found.contentId);
		assertFalse(found.isNewRecord());

		found.contentId = "b2";
		assertTrue(found.save());
		assertEquals(2, new Mark().count());
		assertEquals("b2", ((Mark) new Mark().findById(b.getId())).contentId);

		assertTrue(found.delete());
		assertEquals(1, new Mark().count());
		assertNull(new Mark().findById(b.getId()));
		assertEquals("a", ((Mark) new Mark().findAll().get(0)).contentId);
	}

	@Test
	public void datesWrittenThroughValuesReadBackAndCompareInSql() {
		((App) RuntimeEnvironment.getApplication()).init();
		Date date = new Date(1400000000123L);
		Mark mark = new Mark();
		mark.contentId = "a";
		mark.registrationDate = date;
		assertTrue(mark.save());

		Mark found = new Mark().findById(mark.getId());
		assertEquals(date, found.registrationDate);
		assertEquals(mark.getUpdatedAt(), found.getUpdatedAt());
		// the stored text works with julianday() and orders like the dates (Site, Spot, MachiTweetSearchHistoryDao)
		assertEquals(1, mark.getNumWithSQL("SELECT COUNT(*) FROM bookmarks WHERE julianday(registration_date) > julianday('"
				+ DBDate.toString(new Date(date.getTime() - 1000)) + "') AND registration_date <= '" + DBDate.toString(date) + "'"));
		// and SQLite's own CURRENT_TIMESTAMP reads back as a date
		mark.exec("UPDATE bookmarks SET updated_at = CURRENT_TIMESTAMP");
		Date now = ((Mark) new Mark().findById(mark.getId())).getUpdatedAt();
		assertTrue(Math.abs(now.getTime() - System.currentTimeMillis()) < 60000);
	}

	@Test
	public void floornaviTemplateIsAttachedByModels() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		((App) context).init();
		File path = new File(context.getFilesDir(), "floornavi.sqlite3");
		ResourceUtils.extract(context, R.raw.floornavi_db_template, path.getPath());

		FloorArea area = new FloorArea(path.getPath());
		assertTrue(area.save());
		assertEquals(1, new FloorArea(path.getPath()).count());
		assertNotNull(new FloorArea(path.getPath()).findById(area.getId()));
	}
}
