/*
 * Holds one default profile image (id, URL, display order) filled from JSON, where each setter's
 * JSONHint maps an external key onto the field. The static sort orders a list of these by display
 * order. It treats a missing order as 1000.
 */
package jp.co.prinera.fooop.connect.base.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.arnx.jsonic.JSONHint;

public class DefaultProfileImage implements Serializable {

	private static final long serialVersionUID = -26205402294931398L;

	private String imageId;
	private String imageUrl;
	private Integer sortOrder;

	/**
	 * Sorts the given list in place and returns that same list. Collections.sort is stable, so
	 * equal orders keep their input order. Example: orders 3, null, 1 become 1, 3, null, because
	 * null counts as 1000; an order of 2000 would still come after the null entry.
	 */
	public static List<DefaultProfileImage> sort(List<DefaultProfileImage> images) {
		Collections.sort(images, new Comparator<DefaultProfileImage>() {
			@Override
			public int compare(DefaultProfileImage o1, DefaultProfileImage o2) {
				return o1.getSortOrderWithDefault() - o2.getSortOrderWithDefault();
			}
		});
		return images;
	}

	/**
	 * The null fallback lets the comparator unbox without a NullPointerException and places
	 * unordered images after every order below 1000.
	 */
	private Integer getSortOrderWithDefault() {
		return this.sortOrder == null
				? 1000
				: this.sortOrder;
	}

	public String getImageId() {
		return this.imageId;
	}

	/**
	 * JSONIC fills this setter from the JSON key defaultProfileImageId rather than imageId.
	 */
	@JSONHint(name = "defaultProfileImageId")
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	@JSONHint(name = "pubBinUrlDefaultProfileImage")
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Integer getSortOrder() {
		return this.sortOrder;
	}

	@JSONHint(name = "displayOrder")
	public void setSortOrder(Integer sortOrder) {
		this.sortOrder = sortOrder;
	}
}
