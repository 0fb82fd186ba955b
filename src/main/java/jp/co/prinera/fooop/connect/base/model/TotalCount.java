/*
 * Serializable pair of totals, totalMachiCount and totalLikeCount. Each is a nullable Integer with
 * no default and no logic of its own.
 */
package jp.co.prinera.fooop.connect.base.model;

import java.io.Serializable;

public class TotalCount implements Serializable {

	private static final long serialVersionUID = 6792668802386836812L;

	private Integer totalMachiCount;
    private Integer totalLikeCount;

    public Integer getTotalMachiCount() {
        return totalMachiCount;
    }

    public void setTotalMachiCount(Integer totalMachiCount) {
        this.totalMachiCount = totalMachiCount;
    }

    public Integer getTotalLikeCount() {
        return totalLikeCount;
    }

    public void setTotalLikeCount(Integer totalLikeCount) {
        this.totalLikeCount = totalLikeCount;
    }

}
