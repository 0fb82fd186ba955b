package com.zalsavel.pochi.maputil;

import com.zalsavel.pochi.models.Category;
import com.zalsavel.pochi.models.SpotCategory;

import java.util.List;

/**
 * Holds the state of one search; text fields start null and both flags false.
 */
public class SearchCondition {

	private String siteID = null;
	private String freeWord = null;
	private List<String> checkedIdList = null;
	/**
	 * Boxed Boolean: a setter given null makes the getter return null, and unboxing that throws.
	 */
	private Boolean searchFreeWord = false;
	private Boolean searchPuropose = false;
	private String title = null;

	/**
	 * @return siteID
	 */
	public String getSiteID() {
		return siteID;
	}

	/**
	 * @param siteID セットする siteID
	 */
	public void setSiteID(String siteID) {
		this.siteID = siteID;
	}

	/**
	 * @return freeWord
	 */
	public String getFreeWord() {
		return freeWord;
	}

	/**
	 * @param free_word セットする free_word
	 */
	public void setFreeWord(String free_word) {
		this.freeWord = free_word;
	}

	/**
	 * @return checkedIdList
	 */
	public List<String> getCheckedIdList() {
		return checkedIdList;
	}

	/**
	 * @param list セットする checkedIdList
	 */
	public void setCheckedIdList(List<String> list) {
		this.checkedIdList = list;
	}

	/**
	 * @return searchFreeWord
	 */
	public Boolean getSearchFreeWord() {
		return searchFreeWord;
	}

	/**
	 * @param searchFreeWord セットする searchFreeWord
	 */
	public void setSearchFreeWord(Boolean searchFreeWord) {
		this.searchFreeWord = searchFreeWord;
	}

	/**
	 * @return searchPuropose
	 */
	public Boolean getSearchPuropose() {
		return searchPuropose;
	}

	/**
	 * @param searchPuropose セットする searchPuropose
	 */
	public void setSearchPuropose(Boolean searchPuropose) {
		this.searchPuropose = searchPuropose;
	}

	/**
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title セットする title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * カテゴリー名リストを取得する
	 * 
	 * @return カテゴリー名リスト
	 */
	public String[] getCategoryNameList() {
		// checkedIdList must be set first; a null list throws NullPointerException at toArray.
		return Category.getCategoryNames(checkedIdList.toArray(new String[0]));
	}

	/**
	 * スポットカテゴリー名リストを取得する
	 * 
	 * @return スポットカテゴリー名リスト
	 */
	public String[] getSpotCategoryNameList() {
		// Same precondition as getCategoryNameList, but names come from SpotCategory.
		return SpotCategory.getCategoryNames(checkedIdList.toArray(new String[0]));
	}

}
