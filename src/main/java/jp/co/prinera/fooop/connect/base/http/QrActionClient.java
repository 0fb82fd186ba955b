/*
 * Sends a scanned QR code URL to the QR point endpoint, together with the member id stored in the
 * app preferences. It starts an asynchronous request through a CallbackWrapper and delivers the
 * response data, converted with toQr, to the caller's listener.
 */
package jp.co.prinera.fooop.connect.base.http;

import com.zalsavel.pochi.FocoAppPrefs;

import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.response.BaseResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetQrActionResponse;
import jp.co.prinera.fooop.connect.base.model.Qr;

public class QrActionClient extends IPLAssClient {

    static final String TAG = QrActionClient.class.getSimpleName();

    public static RequestTask action(String url, Listener<Qr> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        // The member id is read from preferences on each call, and the code URL is sent as given.
        param.put("decryptMemberId", FocoAppPrefs.getMemberId());
        param.put("qrcodeUrl", url);
        return downloadRequestAsync(IPLAss.API.GET_QR_POINT, param, GetQrActionResponse.class,
                new CallbackWrapper(listener) {

                    @Override
                    public void onSucceeded(RequestTask task, BaseResponse<?> result, String response) throws Exception {
                        GetQrActionResponse resp = (GetQrActionResponse)result;
                        listener.onSucceeded(resp.getData().toQr());
                    }
                });
    }

}
