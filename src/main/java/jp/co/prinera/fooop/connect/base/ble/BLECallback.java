package jp.co.prinera.fooop.connect.base.ble;

/**
 * BLEのライブラリと接続するテンプレートクラス
 */
public abstract class BLECallback {

    /**
     * BLEタッチ時のイベント
     * @param minorStr マイナー値(フロア+ブロック)
     */
    public abstract void onTouch(String minorStr);

    /**
     * BLEがentered状態になった場合のイベント
     * (仕様上、一度Excitedにならないと発生しない)
     */
    public void onEnter(){};

    /**
     * 指定したデバイスのBLEがentered状態になった場合のイベント
     * (仕様上、一度Excitedにならないと発生しない)
     * @param deviceId 指定したデバイスID
     */
    public void onEnter(String deviceId){};

    /**
     * BLEがexcited状態になった場合のイベント
     * (仕様上、一度EnteredかDwellingにならないと発生しない)
     */
    public void onExit(){};

    /**
     * 指定したデバイスのBLEがexcited状態になった場合のイベント
     * (仕様上、一度EnteredかDwellingにならないと発生しない)
     * @param deviceId 指定したデバイスID
     */
    public void onExit(String deviceId){};

    /**
     * 訪問履歴登録処理のイベント
     * タッチされていない状態で一定時間divece_noの更新が無ければExited状態からDwellingになるため、
     * 再度divece_noの更新があったらこの処理を行う
     */
    public void onRequestRegistVisitHistory(){};

    /**
     * プッシュ通知のチェック処理のイベント
     * タッチされていない状態で一定時間divece_noの更新が無ければExited状態からDwellingになるため、
     * 再度divece_noの更新があったらこの処理を行う
     */
    public void onRequestCheckPushNotification(){};
}
