/*
 * Reads and writes the stored member record, partly on background tasks reporting through
 * listeners and partly blocking the caller. The blocking setter clears the table before writing,
 * so after success it holds only that member.
 */
package jp.co.prinera.fooop.connect.base.dao;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.base.model.Member;

/**
 * ユーザ情報DAOクラス<br />
 */
public class MemberDao extends AbstractDao {
	public static DaoRequest getMember(Listener<Member> listener) {
		ListListener<Member> wrapper = new WrapperListener<Member>(listener);
		// No conditions, so every member row is read and handed to the wrapper.
		return findAsync(wrapper, Member.class);
	}

	public static Member getMemberBlock() throws DaoException {
		// Blocking read: all rows are fetched, and the first is returned, or null when the table
		// is empty.
		DaoResult<Member> result = find(Member.class, null, null, null, null, null);
		if (result.error != null) { throw result.error; }

		List<Member> list = result.models;
		return (list.size() != 0 ? list.get(0) : null);
	}

	public static void setMemberBlock(Member member) throws DaoException {
		List<Member> list = new ArrayList<Member>();
		list.add(member);
		// The true flag clears the table first, leaving only this member after success.
		DaoResult<Member> result = replace(list, Member.class, true, null);
		if (result.error != null) { throw result.error; }
	}

	public static DaoRequest deleteMember(SaveListener listener) {
		return deleteAllAsync(listener, Member.class, null);
	}

	/**
	 * 全件削除を行う。 このメソッドは同期的に処理を行うため、呼び出し元スレッドがUIスレッドの場合、アプリケーションの応答性に影響する。
	 *
	 * @throws DaoException
	 */
	public static void deleteAllBlock() throws DaoException {
		DaoResult<Member> result = deleteAll(Member.class, null);
		if (result.error != null) { throw result.error; }
	}
}
