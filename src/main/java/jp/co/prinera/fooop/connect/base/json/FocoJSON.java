/*
 * Extends the JSONIC parser with this app's conventions. Dates use yyyyMMddHHmmss in the app's
 * default locale and time zone. The postparse hook reshapes each value before it is bound:
 * PeeledList, PeeledMap and PeeledMapMap targets lose one or two levels of wrapper maps, and
 * Identifiable enums are looked up by id. Other non-container values are cast directly unless they
 * need a boolean, date or numeric conversion. Everything else goes to the base parser.
 */
package jp.co.prinera.fooop.connect.base.json;

import com.zalsavel.util.Log;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.FocoAppDefs;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;

import net.arnx.jsonic.JSON;

public class FocoJSON extends JSON {
	public FocoJSON() {
		super();
		// Dates are read and written as fourteen digits, year through seconds, with no separators.
		this.setDateFormat("yyyyMMddHHmmss");
		this.setLocale(FocoAppDefs.defaultLocale);
		this.setTimeZone(FocoAppDefs.defaultTimeZone);
	}

	private static final String TAG = FocoJSON.class.getName();

	@Override
	@SuppressWarnings("unchecked")
	protected <T> T postparse(Context context, Object object,
			Class<? extends T> type, Type paramType) throws Exception {
		Object ret = null;
		// A null value returns null without reaching the base parser.
		if (object != null) {
			if (PeeledList.class.isAssignableFrom(type)
					&& object instanceof List) {
				ret = postparsePeeledList(context, object, type, paramType);
			} else if (PeeledMap.class.isAssignableFrom(type)
					&& object instanceof Map) {
				ret = postparsePeeledMap(context, object, type, paramType);
			} else if (PeeledMapMap.class.isAssignableFrom(type)
					&& object instanceof Map) {
				ret = postparsePeeledMapMap(context, object, type, paramType);
			} else if (EnumUtils.Identifiable.class.isAssignableFrom(type)) {
				ret = postparseIdentifiable(context, object, type, paramType);
			} else if (object != ""
					&& !Map.class.isAssignableFrom(object.getClass())
					&& !List.class.isAssignableFrom(object.getClass())
					&& !Boolean.class.isAssignableFrom(type)
					&& !boolean.class.isAssignableFrom(type)
					&& !(String.class.isAssignableFrom(object.getClass()) && (Date.class
							.isAssignableFrom(type) || Number.class
							.isAssignableFrom(type) || type.isPrimitive()))
					&& !(Number.class.isAssignableFrom(object.getClass()) && (Number.class
							.isAssignableFrom(type)
							|| int.class.isAssignableFrom(type)
							|| long.class.isAssignableFrom(type)
							|| double.class.isAssignableFrom(type) || float.class
								.isAssignableFrom(type)))) {
				// Reached for a value that is not a map or list and needs no boolean,
				// string-to-date, string-to-number or number-to-number conversion. The value is
				// cast as it is. A failed cast is logged with the key and leaves the result null
				// instead of throwing.
				try {
					ret = type.cast(object);
				} catch (Exception e) {
					Log.e(TAG, "json parse error : "
							+ context.getKey().toString() + " "
							+ e.getMessage());
				}
			} else {
				// Containers of other types and the conversions excluded above are left to the
				// base parser.
				ret = super.postparse(context, object, type, paramType);
			}
		}
		return (T) ret;
	}

	/**
	 * Each map element is replaced by a merge of its map-valued entries, so [{"mood":{"id":1}}]
	 * becomes [{id=1}]. Non-map elements, including null, are dropped, and later inner maps
	 * overwrite earlier keys.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private <T> T postparsePeeledList(Context context, Object object,
			Class<? extends T> type, Type paramType) throws Exception {
		List inList = (List) object;
		List<Object> outList = new PeeledList<Object>();
		Iterator it = inList.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			if (o != null && Map.class.isAssignableFrom(o.getClass())) {
				Map inMap = (Map) o;
				Map<Object, Object> m = new LinkedHashMap<Object, Object>();
				for (Object ov : inMap.values()) {
					if (ov != null && Map.class.isAssignableFrom(ov.getClass())) {
						Map mm = (Map) ov;
						m.putAll(mm);
					}
				}
				outList.add(m);
			}
		}
		// The base parser then binds the flattened list to the requested PeeledList type and its
		// element type.
		return super.postparse(context, outList, type, paramType);
	}

	private <T> T postparsePeeledMap(Context context, Object object,
			Class<? extends T> type, Type paramType) throws Exception {
		return super.postparse(context, peeledMap(object), type, paramType);
	}

	/**
	 * Peels twice, so {outer:{inner:{x:1}}} reaches the base parser as {x=1}.
	 */
	private <T> T postparsePeeledMapMap(Context context, Object object,
			Class<? extends T> type, Type paramType) throws Exception {

		return super.postparse(context, peeledMap(peeledMap(object)), type,
				paramType);
	}

	/**
	 * Merges every map-valued entry into one LinkedHashMap in iteration order, so later entries
	 * win on key clashes. Scalar and null entries are discarded, so {a:{x:1}, b:2, c:{x:3,y:4}}
	 * gives {x=3, y=4}.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object peeledMap(Object object) {
		Map inMap = (Map) object;
		Map<Object, Object> outMap = new LinkedHashMap<Object, Object>();
		for (Object o : inMap.values()) {
			if (o != null && Map.class.isAssignableFrom(o.getClass())) {
				Map mm = (Map) o;
				outMap.putAll(mm);
			}
		}
		return outMap;
	}

	/**
	 * The id type of the first enum constant decides whether a string value becomes an Integer or
	 * a Boolean before the lookup, so "2" matches an enum with integer ids. The target must be an
	 * enum with at least one constant, and a non-numeric string makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	@SuppressWarnings("unchecked")
	private <T> T postparseIdentifiable(Context context, Object object,
			Class<? extends T> type, Type paramType) throws Exception {

		@SuppressWarnings("static-access")
		Object cmpId = ((EnumUtils.Identifiable<Object>) type.getEnumConstants()[0])
				.getId();
		if (cmpId instanceof Integer && object instanceof String)
			object = Integer.valueOf((String) object);
		else if (cmpId instanceof Boolean && object instanceof String)
			object = Boolean.valueOf((String) object);

		EnumUtils.Identifiable<?> enmType = EnumUtils.findValueById(
				(Class<? extends EnumUtils.Identifiable<Object>>) type, object);
		// The constant found by id is handed to the base parser for binding.
		return super.postparse(context, enmType, type, paramType);
	}

}
