/*
 * Reads a flat JSON object that sets whether to log location and Wi-Fi, two update intervals and a
 * checksum, and builds a LogSettings from it. parse walks the fields once and keeps known values
 * in nullable wrappers. It skips unknown fields. It then throws SLMissingJsonFieldException for
 * the first required field that is still null.
 */
package unnamed;

import com.galtanor.slutilities.type.SLJsonProcessingException;
import com.galtanor.slutilities.type.SLMissingJsonFieldException;

import java.io.IOException;
import java.io.InputStream;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public final class LogSettings {
	boolean logLocation;
	boolean logWifi;
	int locUpdateInterval;
	int wifiUpdateInterval;
	long checksum;
	
	private LogSettings(boolean logLocation, boolean logWifi,
			int locUpdateInterval, int wifiUpdateInterval, long checksum) {
		super();
		this.logLocation = logLocation;
		this.logWifi = logWifi;
		this.locUpdateInterval = locUpdateInterval;
		this.wifiUpdateInterval = wifiUpdateInterval;
		this.checksum = checksum;
	}
	
	public static LogSettings parse(InputStream settingsJsonStream) throws SLJsonProcessingException, IOException
	{
		JsonFactory f = new JsonFactory();
        JsonParser jp = f.createJsonParser(settingsJsonStream);
        // Consumes the opening token, expected to be START_OBJECT but not checked, so that the
        // loop starts on the first field name.
        jp.nextToken();
        Boolean logLocation = null;
        Boolean logWifi = null;
        Integer locUpdateInterval = null;
        Integer wifiUpdateInterval = null;
        Long checksum = null;

        int iterationCount = 0;
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            // Caps the loop at 1000 fields. If the input ends early, nextToken returns null, which
            // never equals END_OBJECT, so this counter is what stops the loop.
            if (iterationCount >= 1000) {
                throw new SLJsonProcessingException("Hit the iteration threshold, parsing failed.");
            }
            iterationCount++;
            
            String fieldname = jp.getCurrentName();
            // field name
            
            jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY
            // A repeated key overwrites the earlier value. A value of the wrong type makes the
            // getter throw a Jackson parse exception, which is an IOException.
            if("logLocation".equals(fieldname)){
            	logLocation = jp.getBooleanValue();
            }else if("logWifi".equals(fieldname)){
            	logWifi = jp.getBooleanValue();
            }else if("locUpdateInterval".equals(fieldname)){
            	locUpdateInterval = jp.getIntValue();
            }else if("wifiUpdateInterval".equals(fieldname)){
            	wifiUpdateInterval = jp.getIntValue();
            }else if("checksum".equals(fieldname)){
            	checksum = jp.getLongValue();
            }else{
            	// unknown, ignore
                if (jp.getCurrentToken() != null)
                {
                    // For an object or array value, this skips to its matching end token so that
                    // nested fields are not read as top-level ones; for a scalar it does nothing.
                    jp.skipChildren();
                }
            }
        }
        
       // The checks run in field order, so when several fields are missing only the first one is
       // reported.
       if ( logLocation == null) {
           throw new SLMissingJsonFieldException("logLocation field is missing");
       }

       if ( logWifi == null) {
           throw new SLMissingJsonFieldException("logWifi field is missing");
       }

       if ( locUpdateInterval == null) {
           throw new SLMissingJsonFieldException("locUpdateInterval field is missing");
       }
       
       if ( wifiUpdateInterval == null) {
           throw new SLMissingJsonFieldException("wifiUpdateInterval field is missing");
       }
       
       if ( checksum == null ) {
           throw new SLMissingJsonFieldException("checksum field is missing");
       }
        jp.close(); // ensure resources get cleaned up timely and properly
		
		return new LogSettings(logLocation, logWifi,
				locUpdateInterval, wifiUpdateInterval, checksum);
	}
}
