/*
 * Joins the toString of each element with a separator; a null collection or array gives null, and
 * an empty one gives "".
 */
package com.zalsavel.util;

import java.util.Collection;

public class StringUtils {
	
	public static String join(Collection<?> list,String separator) {
		return (list==null)?null:StringUtils.join(list.toArray(), separator);
	}
	
	public static <T> String join(T[] list,String separator){
	    if (list != null) {
	        boolean first = true;
	        StringBuffer s =new StringBuffer();
	        for(T o:list){
	            // The separator goes only between elements, so ["a","b"] with "," gives "a,b".
	            if (first) {
	                first = false;
	            }else{
	                s.append(separator);
	            }
	            s.append(o.toString());
	        }
	        return s.toString();
	    }
	    return null;
	}

}
