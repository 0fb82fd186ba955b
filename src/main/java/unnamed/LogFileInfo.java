/*
 * Holds a user rating and message and formats them as multi-line text, printing null for each of
 * the other labels.
 */
package unnamed;

public final class LogFileInfo {
	private Integer userRating;

	private String userMessage;


	@Override
	public final String toString() {
		return "LogFileInfo:\n" + (DeviceInfo) null + "\nuserRating: "
				+ userRating + "\nuserMessage: " + userMessage + "\nlogFileId: "
				+ null + "\nlogFileName: " + null + "\nmapName: "
				+ null + "\nmapDate: " + null;
	}
	
}
