/*
 * Queries the push notification endpoint through two overloads that differ only in the request
 * parameters. Each overload builds a default parameter map and starts an asynchronous download
 * through a CallbackWrapper. The parsed notification list is passed unchanged to the listener's
 * onParsed hook and again on success.
 */
package jp.co.prinera.fooop.connect.base.http;

import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.response.BaseResponse;
import jp.co.prinera.fooop.connect.base.http.response.CheckPushNotificationResponse;
import jp.co.prinera.fooop.connect.base.model.PushNotification;

public class PushClient extends IPLAssClient {

    static final String TAG = PushClient.class.getSimpleName();

    /**
     * Sends only the default parameters. Use the other overload to identify the device.
     */
    public static RequestTask checkPushNotification(Listener<List<PushNotification>> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        
        return downloadRequestAsync(IPLAss.API.CHECK_PUSH_NOTIFICATION, param, CheckPushNotificationResponse.class,
                new CallbackWrapper(listener) {

                    @Override
                    public void onSucceeded(RequestTask task, BaseResponse<?> result, String response) throws Exception {
                        CheckPushNotificationResponse res = (CheckPushNotificationResponse)result;
                        listener.onSucceeded(res.getData().getPushNotifications());
                    }

                    @Override
                    public void onParsed(RequestTask task, BaseResponse<?> result) throws Exception {
                        CheckPushNotificationResponse res = (CheckPushNotificationResponse)result;
                        List<PushNotification> notifications = res.getData().getPushNotifications();
                        listener.onParsed(notifications);
                    }
                    
                });
    }

    /**
     * Adds the device id and uuid to the request, each only when non-null. If both are null, the
     * request is the same as the one-argument overload.
     */
    public static RequestTask checkPushNotification(String deviceId, String uuid, final Listener<List<PushNotification>> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        
        if (deviceId != null) {
            param.put("deviceId", deviceId);
        }
        if (uuid != null) {
            param.put("uuid", uuid);
        }

        return downloadRequestAsync(IPLAss.API.CHECK_PUSH_NOTIFICATION, param, CheckPushNotificationResponse.class,
                new CallbackWrapper(listener) {

                    @Override
                    public void onSucceeded(RequestTask task, BaseResponse<?> result, String response) throws Exception {
                        CheckPushNotificationResponse res = (CheckPushNotificationResponse)result;
                        listener.onSucceeded(res.getData().getPushNotifications());
                    }

                    @Override
                    public void onParsed(RequestTask task, BaseResponse<?> result) throws Exception {
                        CheckPushNotificationResponse res = (CheckPushNotificationResponse)result;
                        List<PushNotification> notifications = res.getData().getPushNotifications();
                        listener.onParsed(notifications);
                    }
                    
                });
    }
}
