/*
 * Base for this package's database-backed models. It returns a null table name, loads nothing from
 * a record and returns an empty Values, and it hides both getters from JSON.
 */
package jp.co.prinera.fooop.connect.base.model;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public abstract class FocoDatabaseModel extends DatabaseModel implements Serializable {

	private static final long serialVersionUID = -5756501787058664142L;

	@Override
	@JSONHint(ignore=true)
	public String getTableName() {
		return null;
	}

	@Override
	public void initWithRecord(Row r) {}

	@Override
	@JSONHint(ignore=true)
	public Values getValues() {
		// Subclasses call super.getValues() and add their own columns to this fresh instance.
		return new Values();
	}
}
