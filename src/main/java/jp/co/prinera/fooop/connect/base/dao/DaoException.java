/*
 * Carries a Dao.Code and an optional source exception for database failures, so callers can branch
 * on getCode instead of inspecting library exceptions. The SQLiteException constructor sets the
 * code to SQLITE_ERROR; the other two take it from the caller.
 */
package jp.co.prinera.fooop.connect.base.dao;

import android.database.sqlite.SQLiteException;

import jp.co.prinera.fooop.connect.base.dao.Dao.Code;

/**
 * DAOクラスで発生した例外を表す例外クラス<br />
 * DBの操作で発生する例外はDaoExceptionにラップする<br />
 * さらに例外に応じたコードが設定される<br />
 * コードはDaoクラスのインナークラスであるCodeを参照する<br />
 *<br />
 */
public class DaoException extends Exception{

	private static final long serialVersionUID = -5999003592036060710L;

	private Code mCode;
	/**
	 * No constructor sets this, so getCauses returns null.
	 */
	private String mCauses;
	/**
	 * Kept apart from the standard Throwable cause, which the constructors leave unset.
	 */
	private Exception mSource;

	/**
	 * SQLiteException発生時に利用するコンストラクタ
	 * @param source
	 */
	public DaoException(SQLiteException source) {
		super();

		this.mCauses = null;
		this.mSource = null;
		this.mCode = Code.SQLITE_ERROR;

		this.mSource = source;
	}

	public DaoException(Code code) {
		super();

		this.mCauses = null;
		this.mSource = null;
		this.mCode = Code.SQLITE_ERROR;

		this.mCode = code;
	}
	
	public DaoException(Code code, Exception source) {
		super();

		this.mCauses = null;
		this.mSource = null;
		this.mCode = Code.SQLITE_ERROR;

		this.mCode = code;
		this.mSource = source;
	}
	
	public Code getCode() {
		return mCode;
	}

	public String getCauses() {
		return mCauses;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		// A code-only exception prints as its class name followed by " {Code:OTHER_ERROR,
		// Source:null}".
		sb.append(String.format(" {Code:%s, Source:%s}",mCode,mSource));
		return sb.toString();
	}

	public Exception getSource() {
		return mSource;
	}


}
