package jp.co.prinera.fooop.connect.base.model;

import java.io.Serializable;

import jp.co.prinera.fooop.connect.common.util.EnumUtils;

import net.arnx.jsonic.JSONHint;

/**
 * いいねの数を表す model
 *
 */
public class LikeModel implements Serializable {

	private static final long serialVersionUID = -1006500299465398528L;

	/** メンバ変数 */
	private String contentId;
	/**
	 * likeCount is boxed, so null means no count was given, which is distinct from zero.
	 */
	private Integer likeCount;
	private ControlFlag controlFlag;

	/**
	 * ContentIdを取得します.
	 * @return contentId
	 */
	public String getContentId() {
		return contentId;
	}

	/**
	 * ContentIdを設定します.
	 * @param contentId
	 */
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	/**
	 * LikeCountを取得します.
	 * @return likeCount
	 */
	public Integer getLikeCount() {
		return likeCount;
	}

	/**
	 * LikeCountを設定します.
	 * @param likeCount
	 */
	public void setLikeCount(Integer likeCount) {
		this.likeCount = likeCount;
	}

	/**
	 * controlFlagを取得します。<br />
	 * controlFlag: イイネ制御フラグ
	 * @return controlFlag
	 */
	public ControlFlag getControlFlag() {
		return controlFlag;
	}

	/**
	 * controlFlagを設定します。<br />
	 * controlFlag: イイネ制御フラグ
	 * @param controlFlag
	 */
	@JSONHint(name = "controlFlg")
	public void setControlFlag(ControlFlag controlFlag) {
		this.controlFlag = controlFlag;
	}

	/**
	 * isAlreadyPushedFlag用のEnum
	 *
	 */
	public enum ControlFlag implements EnumUtils.Identifiable<Boolean> {

		/** 押している場合のフラグ */
		ALREADY_PUSHED(true),

		/** 押していない場合のフラグ */
		NOT_PUSHED_YET(false);

		/** 列挙用Id */
		private  Boolean mId;

		/**
		 * コンストラクタ
		 * @param id フラグ
		 */
		private ControlFlag(Boolean id) {
			this.mId = id;
		}

		/**
		 * Idを取得します.
		 * @return id
		 */
		@Override
		public Boolean getId() {
			return this.mId;
		}
	}
}
