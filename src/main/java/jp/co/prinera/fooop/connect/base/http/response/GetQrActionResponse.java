package jp.co.prinera.fooop.connect.base.http.response;

import java.util.Date;

import jp.co.prinera.fooop.connect.base.model.Qr;

/**
 * QRコード読み取りの結果として受け取るJSONからのマッピング先.
 *
 */
public class GetQrActionResponse extends BaseResponse<GetQrActionResponse.Data> {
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
        private Integer point;
        private Integer money;
        private String shopName;
        private Date shopTime;

        public void setPoint(final Integer point) {
            this.point = point;
        }

        public void setMoney(final Integer money) {
            this.money = money;
        }

        public void setShopName(final String shopName) {
            this.shopName = shopName;
        }

        public void setShopTime(final Date shopTime) {
            this.shopTime = shopTime;
        }

        /**
         * 画面に渡す Qr に詰め替える. 日時はエポックミリ秒にする（無ければ 0）.
         */
        public Qr toQr() {
            Qr qr = new Qr();
            qr.setPoint(point);
            qr.setMoney(money);
            qr.setShopName(shopName);
            qr.setShopTime(shopTime != null ? shopTime.getTime() : 0L);
            return qr;
        }
    }
}
