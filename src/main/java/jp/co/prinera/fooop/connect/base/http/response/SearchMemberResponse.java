/*
 * Holds the parsed result of a member search, where each Data entry pairs an end date with a
 * MemberMapper. MemberMapper extends Member with non-member profile fields and a nested rank
 * object, and the JSON parser fills all of these through setters. After parsing, resolveMember
 * must be called. It copies the end date into the member's point expiration date and, for a
 * non-member, replaces the shared profile fields with the non-member ones.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import java.util.Date;

import jp.co.prinera.fooop.connect.base.json.PeeledMap;
import jp.co.prinera.fooop.connect.base.model.Member;
import jp.co.prinera.fooop.connect.common.StaticTables;

import net.arnx.jsonic.JSONHint;

public class SearchMemberResponse extends BaseResponse<SearchMemberResponse.Data> {
	private Results<Data> results;

	@Override
	public Results<Data> getResults() {
		return results;
	}

	@Override
	public void setResults(Results<Data> results) {
		this.results = results;
	}

	public static class Data {
		@SuppressWarnings("unused")
		private Date availablePeriodEnd;

		private MemberMapper member;

		/**
		 * Does nothing when no member was parsed, so the end date is then dropped.
		 */
		public void resolveMember() {
			if (member != null) {
				member.setPointExpirationDate(availablePeriodEnd);
				// For a non-member, the nickname, birthdate, gender and profile image URL are
				// taken from the non-member fields. These overwrite whatever the parser put in the
				// Member fields, even when the non-member value is null.
				if(member.getMemberStatus() == StaticTables.MemberStatus.NON_MEMBER ){
					member.setNickname(member.getNonMemberNickname());
					member.setBirthdate(member.getNonMemberBirthday());
					member.setGender(member.getNonMemberSex());
					member.setProfileImageUrl(member.getPubBinUrlNonMemberProfileImage());
				}
			}
		}

		public MemberMapper getMember() {
			return member;
		}

		public void setMember(MemberMapper member) {
			this.member = member;
		}

		public Date getAvailablePeriodEnd() {
			return availablePeriodEnd;
		}

		public void setAvailablePeriodEnd(Date availablePeriodEnd) {
			this.availablePeriodEnd = availablePeriodEnd;
		}

	}

	/**
	 * Implements PeeledMap, so FocoJSON merges the map-valued entries of the member object into
	 * one map before binding these fields.
	 */
	public static class MemberMapper extends Member implements PeeledMap {
		private static final long serialVersionUID = 6992860130267119862L;

		private Date nonMemberBirthday;
		private String nonMemberNickname;
		private StaticTables.Gender nonMemberSex;
		private String pubBinUrlNonMemberProfileImage;

		public static class MemberRankMapper implements PeeledMap {
			public String name;
		}

		/**
		 * Bound under the JSON key memberRank, and only the rank's name is kept. A null rank
		 * leaves the member's rank as it was.
		 */
		@JSONHint(name = "memberRank")
		public void setMemberRankMapper(MemberRankMapper r) {
			if (r != null) {
				this.setMemberRank(r.name);
			}
		}
		
		public String getNonMemberNickname() {
			return nonMemberNickname;
		}

		public void setNonMemberNickname(String nonMemberNickname) {
			this.nonMemberNickname = nonMemberNickname;
		}

		public String getPubBinUrlNonMemberProfileImage() {
			return pubBinUrlNonMemberProfileImage;
		}

		public void setPubBinUrlNonMemberProfileImage(
				String pubBinUrlNonMemberProfileImage) {
			this.pubBinUrlNonMemberProfileImage = pubBinUrlNonMemberProfileImage;
		}

		public Date getNonMemberBirthday() {
			return nonMemberBirthday;
		}

		public void setNonMemberBirthday(Date nonMemberBirthday) {
			this.nonMemberBirthday = nonMemberBirthday;
		}

		public StaticTables.Gender getNonMemberSex() {
			return nonMemberSex;
		}

		public void setNonMemberSex(StaticTables.Gender nonMemberSex) {
			this.nonMemberSex = nonMemberSex;
		}

	}
}
