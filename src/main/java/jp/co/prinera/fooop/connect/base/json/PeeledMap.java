/*
 * Marker that makes FocoJSON merge a map's map-valued entries before binding.
 */
package jp.co.prinera.fooop.connect.base.json;

public interface PeeledMap {

}
