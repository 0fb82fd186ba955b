/*
 * Holds the push-notification check result decoded from JSON; Data keeps the list of
 * PushNotification entries, which arrives under a JSON key that differs from the property name.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import java.util.List;

import jp.co.prinera.fooop.connect.base.model.PushNotification;

import net.arnx.jsonic.JSONHint;

/**
 * プッシュ通知確認の結果として受け取るJSONからのマッピング先.
 *
 */
public class CheckPushNotificationResponse extends BaseResponse<CheckPushNotificationResponse.Data> {

    private Results<Data> results;

    @Override
    public Results<Data> getResults() {
        return results;
    }

    @Override
    public void setResults(final Results<Data> results) {
        this.results = results;
    }

    public static class Data {

        private List<PushNotification> pushNotifications;

        public List<PushNotification> getPushNotifications() {
            return pushNotifications;
        }

        /**
         * JSONIC's JSONHint binds the JSON key pushNotifTarget to this setter, so the list is
         * taken from that key rather than from one named pushNotifications.
         */
        @JSONHint(name = "pushNotifTarget")
        public void setPushNotifications(final List<PushNotification> pushNotifications) {
            this.pushNotifications = pushNotifications;
        }

    }

}
