/*
 * Marker that makes FocoJSON peel two levels of wrapper maps before binding.
 */
package jp.co.prinera.fooop.connect.base.json;

public interface PeeledMapMap {

}
