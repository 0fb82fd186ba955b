/*
 * Holds the default-profile-image list decoded from JSON; Data keeps the DefaultProfileImage
 * entries as a PeeledList and returns that same instance as a plain List.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.model.DefaultProfileImage;

import net.arnx.jsonic.JSONHint;

/**
 * デフォルトプロフィール画像一覧の結果として受け取るJSONからのマッピング先.
 *
 */
public class GetDefaultProfileImageResponse extends BaseResponse<GetDefaultProfileImageResponse.Data> {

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

        private PeeledList<DefaultProfileImage> defaultProfileImages;

        public List<DefaultProfileImage> getDefaultProfileImages() {
            return defaultProfileImages;
        }

        /**
         * JSONHint binds the JSON key defaultProfileImageList to this setter, so the images are
         * read from that key rather than one matching the property name.
         */
        @JSONHint(name = "defaultProfileImageList")
        public void setDefaultProfileImages(final PeeledList<DefaultProfileImage> defaultProfileImages) {
            this.defaultProfileImages = defaultProfileImages;
        }
    }
}
