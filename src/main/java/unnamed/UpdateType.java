/*
 * Names the outcomes of a wifi position update, from a standard weight update through local, floor
 * and global reinitialisation to cases with no update.
 */
package unnamed;

public enum UpdateType {
	
	STANDARD_UPDATE 			(false, false),
	LOCAL_REINIT				(true,	false),
	FLOOR_REINIT				(true, 	false),
	FLOOR_CHANGE_DETECTION_REINIT(true, false),
	GLOBAL_REINIT				(true, 	false),
	NO_UPDATE					(false, true),
	NO_UPDATE_HEALTHSTATE		(false, true),
	NO_UPDATE_NAVFILTER			(false, true),		
	NO_USED_WIFI				(false, false);
	
	private UpdateType(boolean u_reinit, boolean u_no_update) {
	}
}
