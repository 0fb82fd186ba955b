package unnamed;

/**
 * Class to handle version numbers. Version numbers are composed of integers separated by dots (eg. 0.1.0.2).
 */
public final class Version implements Comparable<Object> {
	private String versionString;


	/**
	 * Creates a version number from a string that must be composed from integers separated by dots (eg. 0.1.0.2)
	 *
	 * @param versionString String with the version number. It must be composed from integers separated by dots (eg. 0.1.0.2)
	 */
	public Version(String versionString) {
		if (versionString == null)
			throw new IllegalArgumentException("Version can not be null");
		// Only digit groups joined by single dots pass, so "", "1.", ".1", "-1" and "1 .2" are
		// rejected and later parsing sees digits only. A group above Integer.MAX_VALUE still
		// passes and makes parseInt throw NumberFormatException.
		if (!versionString.matches("[0-9]+(\\.[0-9]+)*"))
			throw new IllegalArgumentException("Invalid version format");
		this.versionString = versionString;
	}


	/**
	 * Compares two versions numbers. If this version number is higher than the parameter, a positive 
	 * number is returned. If both numbers are equal, 0 is returned. If this version number is lower
	 * than the parameter, a negative number is returned (as returned by compareTo).
	 *
	 * @param version A Version object to perform the comparison.
	 * @return +1 if the instance versionString is greater; 0 if they are equal; and -1 if the instance versionString is smaller
	 */
	public final int compareVersion(Version version) {
		// A null argument counts as lower than any version.
		if (version == null) {
			return 1;
		}
		String[] thisParts = this.toString().split("\\.");
		String[] thatParts = version.toString().split("\\.");
		// The shorter version is padded with zeros, and parts compare as numbers. "1.2" equals
		// "1.2.0", and "1.10" is greater than "1.9".
		int length = Math.max(thisParts.length, thatParts.length);
		for (int i = 0; i < length; i++) {
			int thisPart = i < thisParts.length ?
					Integer.parseInt(thisParts[i]) : 0;
					int thatPart = i < thatParts.length ?
							Integer.parseInt(thatParts[i]) : 0;
							if (thisPart < thatPart)
								return -1;
							if (thisPart > thatPart)
								return 1;
		}
		return 0;
	}

	/**
	 * Compares two versions numbers. If this version number is higher than the parameter, a positive 
	 * number is returned. If both numbers are equal, 0 is returned. If this version number is lower
	 * than the parameter, a negative number is returned (as returned by compareTo).
	 *
	 * @param object The Version to compare with.
	 * @return +1 if the instance versionString is greater; 0 if they are equal; and -1 if the instance versionString is smaller
	 */
	@Override
	public final int compareTo(Object object) {
		// A non-Version argument throws ClassCastException; null returns 1.
		return compareVersion((Version) object);
	}


	/**
	 * Compares two versions numbers. If this version number and the parameter are equal
	 * true is returned, else false.
	 *
	 * @param object Object to check for equality.
	 * @return true if both are equal, otherwise false.
	 */
	@Override
	public final boolean equals(Object object) {
		boolean equal = true;
		if (this == object)
			return true;
		if (object == null)
			return false;
		if (getClass() != object.getClass())
			return false;
		// Equality follows the numeric comparison, not the strings, so "1.2" equals both "1.02"
		// and "1.2.0".
		if (compareVersion((Version) object) != 0) {
			equal = false;
		}

		return equal;
	}


	/**
	 * Returns a hash code consistent with equals: parts are read as numbers and trailing
	 * zero parts are ignored.
	 *
	 * @return the hash code of this version.
	 */
	@Override
	public final int hashCode() {
		String[] parts = this.versionString.split("\\.");
		int end = parts.length;
		while (end > 0 && Integer.parseInt(parts[end - 1]) == 0)
			end--;
		int hash = 1;
		for (int i = 0; i < end; i++)
			hash = 31 * hash + Integer.parseInt(parts[i]);
		return hash;
	}


	/**
	 * Returns the Version object as a string.
	 *
	 * @return the Version object as a string.
	 */
	@Override
	public final String toString() {
		return this.versionString;
	}
}
