package com.zalsavel.placeengine;

/**
 * ローカルDB更新時にコールされるコールバックのインターフェイス
 * For updating localDb & callback interface
 *
 */
public interface PeUpdateLocalDbCallback {
    /**
     * ローカルDB更新の進捗を通知する
     * @param current	現在の進捗
     * @param total	全体量
     */
    void onUpdating(long current, long total);
}
