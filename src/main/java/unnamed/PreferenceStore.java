package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The PreferenceStore class is used to store values persistently on the device.
 */
public final class PreferenceStore {
	/**
	 * One shared instance, replaced whenever getInstance sees a different context.
	 */
	private static PreferenceStore instance = null;
	private SharedPreferences prefs = null;
	private static Context appContext = null;
	
	
	/**
	 * Creates an instance to store persistent data to the internal memory with the default context
	 * where the data is accessible by all activities.
	 *
	 * @param context A context of the application. The data becomes accessible by all activities.
	 */
	private PreferenceStore(Context context) {
		// The file name is fixed, so every instance reads and writes the same stored values,
		// whatever context built it.
		this.prefs = context.getSharedPreferences("SLSharedPreferences", Context.MODE_PRIVATE);
	}
	
	
	
	// Singleton implementation
	/**
	 * Returns the instance for the given context, creating a new one if the context changed.
	 *
	 * @param context A context of the application. The data becomes accessible by all activities.
	 */
	public static synchronized PreferenceStore getInstance(Context context) {
		// A context not equal to the stored one rebuilds the instance. Stored values are
		// unaffected because the file is the same. A null context throws NullPointerException.
		if(instance == null || !context.equals(PreferenceStore.appContext)) {
			PreferenceStore.appContext = context;
			instance = new PreferenceStore(context);
		}
		return instance;
	}
	

	/**
	 * Returns the SDK version that has been stored when the SDK was used the last time.
	 * This version is used to decide if saved maps can still be used or should be deleted.
	 *
	 * @return The stored SDK version, or null if none is stored.
	 */
	public final Version getSdkVersion(){
		// A stored string that is not a valid version makes the Version constructor throw
		// IllegalArgumentException.
		if (prefs.contains("SLSdkVersion")) {
			String SdkVersionString = prefs.getString("SLSdkVersion", null);
			if ( SdkVersionString == null) {
				return null;
			} else {
				return new Version(SdkVersionString);
			}
		} else {
			return null;
		}
	}



	
	/**
	 * Returns a unique id for the device that is stored in the preferences after the first call.
	 *
	 * @return A unique id for the device.
	 */
	public final String getUserId() {
		String userId=null;
		// The first call creates a random UUID and stores it. Later calls return that same value
		// as long as the preferences keep it.
		if(prefs.contains("userId")) {
			userId = prefs.getString("userId", null);
		} else {
			userId =  UUID.randomUUID().toString();
			SharedPreferences.Editor e = prefs.edit();
			e.putString("userId", userId);
			// commit writes synchronously, so the id is stored before it is returned.
			e.commit();
		}
		return userId;
	}
	
	
	
	/**
	 * Sets the version of the SDK the maps that are saved internally might belong to.
	 *
	 * @param SdkVersion The version of the SDK the maps that are saved internally might belong to.
	 */
	public final void setSdkVersion(Version SdkVersion) {
		SharedPreferences.Editor e = prefs.edit();
		// SdkVersion must not be null, since toString is called on it.
		e.putString("SLSdkVersion", SdkVersion.toString());
		e.commit();
	}
}
