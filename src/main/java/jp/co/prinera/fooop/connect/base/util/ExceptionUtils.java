/*
 * Turns exceptions into message text, preferring the message of an IPLAssException found anywhere
 * in the exception chain. getIPLAssException walks the chain recursively, and getMessage falls
 * back to string resources chosen by the AppException code.
 */
package jp.co.prinera.fooop.connect.base.util;

import com.zalsavel.pochi.AppException;
import com.zalsavel.pochi.FocoApp;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;

public class ExceptionUtils {
	/**
	 * An IPLAssException in the chain wins. Otherwise an AppException with code
	 * HttpClientException gets message_error_0001, and every other case gets message_error_common.
	 */
	public static String getMessage(Exception ex) {
	    String message;
	    IPLAssException ie = getIPLAssException(ex);
	    if (ie != null) {
	        message = ie.getMessage();
	    }else if (ex instanceof AppException) {
	        AppException ae = (AppException) ex;
	        switch (ae.getCode()) {
	            case HttpClientException:
	                message = FocoApp.getInstance().getString(R.string.message_error_0001);
	                break;
	            default:
	                message = FocoApp.getInstance().getString(R.string.message_error_common);
	                break;
	        }
	    } else {
	        message = FocoApp.getInstance().getString(R.string.message_error_common);
	    }
	    return message;
	}
	
	/**
	 * Returns null when the chain holds no IPLAssException. ex must not be null, since a null
	 * reaches ex.getCause().
	 */
	public static IPLAssException getIPLAssException(Throwable ex) {
	    Exception src;
	    if (ex instanceof IPLAssException) {
	        src = (IPLAssException) ex;
	    } else if (ex instanceof AppException) {
            AppException ae = (AppException) ex;
            // For an AppException the search follows its source exception instead of getCause(),
            // recursing until an IPLAssException or a null source is reached.
            src = ae.getSouceException();
            if (src == null) {
                src = null;
            } else if (src instanceof IPLAssException) {
                src = (IPLAssException) src;
            } else {
                src = getIPLAssException(src);
            }
        } else {
            // Any other throwable is searched through its cause chain, ending with null at the
            // last cause.
            Throwable cause = ex.getCause();
            src = (cause == null) ? null : getIPLAssException(cause);
        }
	    return (IPLAssException) src;
	}
}
