package unnamed;

import com.galtanor.slutilities.type.SLCoordinate3D;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;

public final class WifiScanPayload {

    private ArrayList wifiScans;
    private SLCoordinate3D position;
    long sentTime;
    private DeviceInfo deviceInfo;

	public WifiScanPayload(ArrayList wifiScans, SLCoordinate3D position, DeviceInfo deviceInfo) {
		this.wifiScans  = wifiScans;
		this.position   = position;
		this.sentTime   = MathUtils.currentTimeGmt();
		this.deviceInfo = deviceInfo;
	}

	public final void writeJson(OutputStream os) throws IOException {
		JsonFactory jsonFactory = new JsonFactory();
		JsonGenerator generator = jsonFactory.createJsonGenerator(new GZIPOutputStream(os), JsonEncoding.UTF8);
		try {
		generator.writeStartObject();

		generator.writeNumberField("sentTime", sentTime);
		generator.writeStringField("uid", deviceInfo.getUserId());
        generator.writeStringField("mapId", deviceInfo.getMapId());
        generator.writeNumberField("mapVersion", deviceInfo.getMapVersion());
        generator.writeStringField("custId", deviceInfo.getCustomerId());
		generator.writeNumberField("latitude", position.latitude);
		generator.writeNumberField("longitude", position.longitude);
		generator.writeNumberField("floorNr", position.floorNr);
		generator.writeStringField("sdkVersion", deviceInfo.getSdkVersionInfo().toString());

		generator.writeArrayFieldStart("wifiArray");
		int wifiScanCount = wifiScans.size();
		for (int i=0 ; i < wifiScanCount ; ++i) {
			WifiMeasurement measurement = (WifiMeasurement) wifiScans.get(i);
			generator.writeStartObject();
			generator.writeNumberField("dataTime", measurement.timeInMillis);
			generator.writeNumberField("dataTimeNano", measurement.time);
			generator.writeStringField("bssid", measurement.bssid);
			generator.writeStringField("ssid", measurement.ssid);
			generator.writeStringField("capabilities", measurement.capabilities);
			generator.writeNumberField("frequency", measurement.frequency);
			generator.writeNumberField("level", measurement.level);
			generator.writeEndObject();
		}
	    generator.writeEndArray();

	    generator.writeEndObject();
	    } finally {
	        generator.close();
	    }
	}

	public final String toString() {
		String str = "sentTime: " + sentTime + ", uid: " + deviceInfo.getUserId() + ", mapId: " + deviceInfo.getMapId() + ", customerId: " + deviceInfo.getCustomerId() + "\n";
		for (int i = 0 ; i < wifiScans.size() ; i++) {
			str += ((WifiMeasurement) wifiScans.get(i)).toString() + "\n";
		}
		return str;
	}
}
