/*
 * Bean for one decoded function settings entry: a tag naming a setting, and whether it is switched
 * on.
 */
package jp.co.prinera.fooop.connect.globalmenu.activity;

public class FunctionItem {
	private String tag;
	private boolean useFlg;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isUseFlg() {
		return useFlg;
	}

	public void setUseFlg(boolean useFlg) {
		this.useFlg = useFlg;
	}
}
