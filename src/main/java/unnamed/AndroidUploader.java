package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public final class AndroidUploader extends BaseUploader {

    private Context context;

    public AndroidUploader(Context context,
    					   String userId, String mapId, Integer mapVersion, String mapVersionId,
    					   String customerId) {
		super(new DeviceInfo(userId, customerId, mapId, mapVersion, mapVersionId,
    							Settings.getInstance().getSdkVersion(),
    							Build.MANUFACTURER, Build.MODEL, Build.PRODUCT,
    							Build.FINGERPRINT, MathUtils.currentTimeGmt()));
		this.context = context;
	}

	@Override
	final protected boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

}
