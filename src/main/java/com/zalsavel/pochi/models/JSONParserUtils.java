/*
 * Picks names out of a JSON array of per-language objects, putting each entry into the
 * device-language, kana or English slot of a LocaleStrings holder.
 */
package com.zalsavel.pochi.models;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONのパースに関するユーティリティ群
 *
 */
public class JSONParserUtils {
	/**
	 * 多言語対応のテキストを取得．<br>
	 * 端末のLanguageに従い，取得したい言語のテキストを取り出す．
	 * @param ary JSON Array
	 * @param keyname 取得したい項目名(name/lang_name)
	 */
	public static LocaleStrings parseLocaleStrings(JSONArray ary, String keyname) throws JSONException{
		String myLang = Locale.getDefault().toString();
		
		LocaleStrings ret = new LocaleStrings();
		// A device-language match is tested first, so that entry never fills the kana or English
		// slot; a later matching element overwrites an earlier one.
		for(int i=0; i<ary.length(); i++){
			JSONObject o = ary.getJSONObject(i);
			if(myLang.equalsIgnoreCase(o.getString("language"))) {
				ret.name = o.getString(keyname);
			}
			else if("ja_JP-kana".equalsIgnoreCase(o.getString("language"))) {
				ret.nameRuby = o.getString(keyname);
			}
			else if("en".equalsIgnoreCase(o.getString("language").substring(0, 2))) {
				ret.nameEn = o.getString(keyname);
			}
		}
		// With no device-language match, English wins over kana: entries "en_US" and "ja_JP-kana"
		// under locale "fr_FR" give name the English text.
		if(ret.name==null && ret.nameEn!=null){
			ret.name = ret.nameEn;
		}
		else if(ret.name==null && ret.nameRuby!=null){
			ret.name = ret.nameRuby;
		}
		return ret;
	}
	
	
	/**
	 * 端末言語・英語・かなの各名称を保持する．
	 */
	public static class LocaleStrings{
		public String name = null;
		public String nameEn = null;
		public String nameRuby = null;
	}
}
