/*
 * Holds an ordered list of link ids with a parallel multiplier list that starts at 1 for every id.
 */
package unnamed;

import java.util.ArrayList;

public class LinkSequence {
	private ArrayList linkIds, multipliers;

	public LinkSequence(ArrayList linkIds) {
		this.linkIds = linkIds;
		this.multipliers = onesOf(linkIds);
	}

	private static ArrayList onesOf(ArrayList temp) {
		ArrayList result = new ArrayList();
		for (Object elem : temp) {
			result.add(1);
		}
		return result;
	}

	@Override
	public String toString() {
		String result = "";
		result += ("Link id sequence: ");
		for (int i = 0, size = linkIds.size(); i < size; ++i) {
			// Each element is cast to int, so both lists must hold Integer values.
			result += ((int) linkIds.get(i) * (int) multipliers.get(i)) + " ";
		}
		return result;

	}
}
