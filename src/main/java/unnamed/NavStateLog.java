/*
 * Bundles recorded navigation points with the user, map, customer and SDK identifiers and writes
 * them as gzip-compressed UTF-8 JSON. Both constructors stamp sentTime once from
 * MathUtils.currentTimeGmt(), so writing the same log twice repeats that time. writeTo emits the
 * identifiers first, then a navStateArray with one object per point in list order.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;

public final class NavStateLog {

	long sentTime;

	private String userId;
	private String mapId;
	private String mapVersionId;
	private String customerId;
	private String sdkVersion;
	private ArrayList points;

	/**
	 * The list is stored as given, so later changes to it show up in writeTo and toString. Every
	 * element must be a NavStatePoint.
	 */
	public NavStateLog(ArrayList points, String userId, String mapId,
			String customerId, String mapVersionId, Version sdkVersions) {
		this.points = points;
		this.sentTime=MathUtils.currentTimeGmt();
		this.userId=userId;
		this.mapId=mapId;
		this.mapVersionId=mapVersionId;
		this.customerId=customerId;
		this.sdkVersion=sdkVersions.toString();
	}

	public NavStateLog(NavStatePoint point, String userId, String mapId,
			String customerId, String mapVersionId, Version sdkVersions) {
		this.points = new ArrayList();
		this.points.add(point);
		this.sentTime=MathUtils.currentTimeGmt();
		this.userId=userId;
		this.mapId=mapId;
		this.mapVersionId=mapVersionId;
		this.customerId=customerId;
		this.sdkVersion=sdkVersions.toString();
	}

	public final void writeTo(OutputStream writer) throws IOException {

		JsonFactory jf = new JsonFactory();
        // The JSON passes through the gzip stream into writer, so writer receives compressed
        // bytes.
        JsonGenerator jg = jf.createJsonGenerator(new GZIPOutputStream(writer), JsonEncoding.UTF8);
        try {
        jg.writeStartObject();

    	jg.writeNumberField("sentTime", this.sentTime); // first data field is sentTime

    	jg.writeStringField("uid", this.userId);

    	jg.writeStringField("mapId", this.mapId);

    	jg.writeStringField("mapVersionId", this.mapVersionId);

    	jg.writeStringField("custId", this.customerId);

    	jg.writeStringField("sdkVersion", this.sdkVersion);

		// Writing the navStateArray array
        jg.writeArrayFieldStart("navStateArray");
        int size = this.points.size();
		for (int i = 0; i < size; i++) {
			// An element that is not a NavStatePoint throws ClassCastException here, after the
			// earlier fields have already been written.
			NavStatePoint tmp = (NavStatePoint) this.points.get(i);
			jg.writeStartObject();

	    	jg.writeNumberField("dataTime", tmp.timestamp);

	    	jg.writeNumberField("latitude", tmp.latitude);

	    	jg.writeNumberField("longitude", tmp.longitude);

	    	jg.writeNumberField("floorNr", tmp.floorNr);

	    	jg.writeNumberField("uncertaintyRadius", tmp.uncertaintyRadius);

	    	jg.writeNumberField("heading", tmp.heading);

	    	jg.writeNumberField("steps", tmp.steps);

            jg.writeEndObject();
		}
        jg.writeEndArray();

        jg.writeEndObject();

        } finally {
        // Jackson closes its target by default, so this also closes the gzip stream, which writes
        // its trailer and closes writer. Without this close, the output is not a complete gzip
        // file.
        jg.close();
        }
	}

	@Override
	public final String toString(){
		// Prints one point per line and leaves out mapVersionId and sdkVersion.
		String out = "sentTime: "+this.sentTime+", uid: "+this.userId + ", mapId: " + this.mapId + ", custId: " + this.customerId + "\n";
		for (int i = 0; i < this.points.size(); i++) {
			NavStatePoint temp = (NavStatePoint)this.points.get(i);
			out += temp.toString() + "\n";
		}
		return out;
	}
}
