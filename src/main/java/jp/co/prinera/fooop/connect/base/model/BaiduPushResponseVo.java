/*
 * Public-field holder for a Baidu push response: a request id plus channel, app and user ids.
 */
package jp.co.prinera.fooop.connect.base.model;

public class BaiduPushResponseVo {

  public Response_params response_params;
  public String request_id;

  public static class Response_params {
    public String channel_id;
    public String appid;
    public String user_id;
  }

}
