/*
 * Holds identifying details of a device, user, map and SDK and serializes them as one JSON object.
 * The constructor stamps sentTime with MathUtils.currentTimeGmt() and stores the Version as its
 * string form, which getSdkVersionInfo turns back into a Version. writeTo opens a UTF-8 Jackson
 * generator on the given stream and wraps writeFields in an object. writeFields can also be called
 * alone to add these fields to an object that another generator has already started.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;

public final class DeviceInfo {
	private String userId;
	private String customerId;
	private String mapId;
	private Integer mapVersion;
	private String mapVersionId;
	private String sdkVersion;
	private Long sentTime;

	private String phoneManufacturer;
	private String phoneModel;
	private String phoneProduct;
	private String phoneFingerprint;

	private Long startTime;
	
	
	public DeviceInfo(String userId, String customerId, String mapId,
			Integer mapVersion, String mapVersionId, Version sdkVersion, String phoneManufacturer,
			String phoneModel, String phoneProduct, String phoneFingerprint,
			Long startTime) {
		super();
		this.userId = userId;
		this.customerId = customerId;
		this.mapId = mapId;
		this.mapVersion = mapVersion;
		this.mapVersionId = mapVersionId;
		// sdkVersion must be non-null. It is kept as a string so the JSON field and toString print
		// the same text.
		this.sdkVersion = sdkVersion.toString();
		this.sentTime = MathUtils.currentTimeGmt();
		this.phoneManufacturer = phoneManufacturer;
		this.phoneModel = phoneModel;
		this.phoneProduct = phoneProduct;
		this.phoneFingerprint = phoneFingerprint;
		this.startTime = startTime;
	}
	
	public final Version getSdkVersionInfo() {
		return new Version(this.sdkVersion);
	}
	
	public final Integer getMapVersion() {
		return this.mapVersion;
	}
	
	public final Long getSentTime() {
		return this.sentTime;
	}

	public final String getUserId() {
		return this.userId;
	}
	
	public final void updateSentTime() {
		this.sentTime = MathUtils.currentTimeGmt();
	}
	
	public final void writeTo(OutputStream writer) throws IOException {
		JsonFactory jf = new JsonFactory();
        JsonGenerator jg = jf.createJsonGenerator(writer, JsonEncoding.UTF8);
        jg.writeStartObject();
        writeFields(jg);       
        jg.writeEndObject();
        // Closing the generator flushes the buffered JSON to the stream; without it the output can
        // be left incomplete.
        jg.close();
	}
	
	
	/**
	 * Field order is fixed, with sentTime first. sentTime, startTime and mapVersion are unboxed by
	 * writeNumberField, so they must not be null.
	 */
	public final void writeFields(JsonGenerator jg) throws IOException {
		jg.writeNumberField("sentTime", sentTime);
		// Each raw newline lands after a value and before the comma Jackson writes for the next
		// field, so the output reads {"sentTime":5, then a line break, then ,"startTime":3 and so
		// on, one field per line; JSON allows whitespace there.
		jg.writeRaw("\n");

		jg.writeNumberField("startTime", startTime);
		jg.writeRaw("\n");

		jg.writeStringField("userId", userId);
		jg.writeRaw("\n");

		// The JSON key is custId, unlike the field name.
		jg.writeStringField("custId", customerId);
		jg.writeRaw("\n");
		
		jg.writeStringField("mapId", mapId);
		jg.writeRaw("\n");
		
		jg.writeNumberField("mapVersion", mapVersion);
		jg.writeRaw("\n");

		jg.writeStringField("mapVersionId", mapVersionId);
		jg.writeRaw("\n");

		jg.writeStringField("sdkVersion", sdkVersion);
		jg.writeRaw("\n");

		jg.writeStringField("phoneManufacturer", phoneManufacturer);
		jg.writeRaw("\n");

		jg.writeStringField("phoneModel", phoneModel);
		jg.writeRaw("\n");
		
		jg.writeStringField("phoneProduct", phoneProduct);
		jg.writeRaw("\n");

		
		jg.writeStringField("phoneFingerprint", phoneFingerprint);
	}
	
	
	public final String getCustomerId() {
		return customerId;
	}


	public final String getMapId() {
		return mapId;
	}


	public final String getMapVersionId() {
		return mapVersionId;
	}
	
	@Override
	public final String toString() {
		return "DeviceInfo [userId=" + userId + ", customerId=" + customerId + ", mapId=" + mapId 
				+ ", mapVersion=" + mapVersion + ", mapVersionId=" + mapVersionId + ", sdkVersion=" + sdkVersion 
				+ ", sentTime=" + sentTime + ", phoneManufacturer=" + phoneManufacturer + ", phoneModel=" + phoneModel 
				+ ", phoneProduct=" + phoneProduct + ", phoneFingerprint=" + phoneFingerprint
				+ ", startTime=" + startTime
				+ "]";
	}
}
