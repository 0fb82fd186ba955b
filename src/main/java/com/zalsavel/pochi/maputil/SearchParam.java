/*
 * Holds one search request (keywords, category, site and spot ID arrays and an area ID), with a
 * copy method and a field-by-field comparison that tells whether two requests are the same.
 */
package com.zalsavel.pochi.maputil;

import java.io.Serializable;

public class SearchParam implements Serializable {
	private static final long serialVersionUID = -7029627786100192306L;

	private String keywords = null;
	private String[] categoryIds = null;
	private String[] siteIds = null;
	private String[] spotIds = null;
	private String areaId = null;
	
	/**
	 * Each array is copied into a new array, so later changes to one object's arrays do not reach
	 * the other; the strings themselves are shared.
	 */
	public SearchParam makeClone()
	{
		SearchParam ret = new SearchParam();
		ret.keywords = this.keywords;
		ret.categoryIds = copyStringArray(this.categoryIds);
		ret.siteIds = copyStringArray(this.siteIds);
		ret.spotIds = copyStringArray(this.spotIds);
		ret.areaId = this.areaId;
		return ret;
	}
	
	/**
	 * Null stays null, and an empty array gives a new empty array.
	 */
	private String[] copyStringArray(String[] src)
	{
		String[] ret;
		if(src == null)
		{
			ret = null;
		}
		else
		{
			ret = new String[src.length];
			for(int i = 0; i < src.length; ++i)
			{
				ret[i] = src[i];
			}
		}
		return ret;
	}
	
	/**
	 * Returns false for a null argument. Each string field matches when both values are equal or
	 * both are null. Each array matches when both are null, or when both have the same length and
	 * equal elements in the same order, so [a,b] and [b,a] differ. Elements of this object's
	 * arrays are dereferenced, so they must be non-null.
	 */
	public boolean isSameParam(SearchParam param)
	{
		boolean ret = false;
		
		if(param != null)
		{
			if (!((this.keywords != null && param.keywords != null) ? this.keywords.equals(param.keywords) : (this.keywords == null && param.keywords == null)))
				return ret;
			
			if (this.categoryIds != null && param.categoryIds != null)
			{
				if (this.categoryIds.length != param.categoryIds.length)
					return ret;

				for (int i = 0; i < this.categoryIds.length; ++i) {
					if (!(this.categoryIds[i].equals(param.categoryIds[i])))
						return ret;
				}
			}
			else if (!(this.categoryIds == null && param.categoryIds == null))
				return ret;
			
			if (this.siteIds != null && param.siteIds != null)
			{
				if (this.siteIds.length != param.siteIds.length)
					return ret;
				
				for(int i = 0; i < this.siteIds.length; ++i) {
					if (!(this.siteIds[i].equals(param.siteIds[i])))
						return ret;
				}
			}
			else if (!(this.siteIds == null && param.siteIds == null))
				return ret;
			
			if (this.spotIds != null && param.spotIds != null)
			{
				if (this.spotIds.length != param.spotIds.length)
					return ret;
				
				for(int i = 0; i < this.spotIds.length; ++i) {
					if (!(this.spotIds[i].equals(param.spotIds[i])))
						return ret;
				}
			}
			else if (!(this.spotIds == null && param.spotIds == null))
				return ret;
			
			if (!((this.areaId != null && param.areaId != null) ? this.areaId.equals(param.areaId) : (this.areaId == null && param.areaId == null)))
				return ret;

			ret = true;
		}
		
		return ret;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String[] getCategoryIds() {
		return categoryIds;
	}

	public void setCategoryIds(String[] categoryIds) {
		this.categoryIds = categoryIds;
	}

	public String[] getSiteIds() {
		return siteIds;
	}
	
	public void setSiteIds(String[] siteIds) {
		this.siteIds = siteIds;
	}
	
	public String[] getSpotIds() {
		return spotIds;
	}
	
	public void setSpotIds(String[] spotIds) {
		this.spotIds = spotIds;
	}
	
	public String getAreaId() {
		return areaId;
	}
	
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	
	/**
	 * Arrays are formatted with %s, which prints their default object string rather than their
	 * elements.
	 */
	@Override
	public String toString()
	{
		return String.format("{keywords:%s, categoryIds:%s, siteIds:%s, spotIds:%s, areaId:%s}",
				this.keywords, this.categoryIds, this.siteIds, this.spotIds, this.areaId);
	}
}
