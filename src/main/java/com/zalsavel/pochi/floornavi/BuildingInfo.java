/*
 * Reads a building description from a JSON stream and converts positions between a floor's bitmap
 * pixels and latitude/longitude. The constructor walks Jackson tokens once, setting the name and
 * data date, and builds one FloorInfo for each element of "floors". Each FloorInfo is stored in a
 * map keyed by floor number, and the number is appended to a list in input order. The conversion
 * methods look up a floor's FloorInfo and use its reference location, pixel offset, orientation
 * and scale, with a flat-earth approximation over the mean radius r. The list accessors expose
 * floor numbers by their input position.
 */
package com.zalsavel.pochi.floornavi;

import com.galtanor.slutilities.type.SLCoordinate2D;
import com.galtanor.slutilities.type.SLCoordinate3D;
import com.galtanor.slutilities.type.SLJsonProcessingException;
import com.galtanor.slutilities.type.SLMissingJsonFieldException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class BuildingInfo {
    protected static final double a	= 6378137.0;		//	equatorial radius, WGS 84 ellipsoid
    protected static final double b		= 6356752.314245;    //	polar radius, WGS 84 ellipsoid
    /**
     * r is the radius the degree/meter conversions below use: one degree of latitude is r*π/180 ≈
     * 111,134 m.
     */
    protected static final double r  = 6367444.6571225;	//	mean radius

    protected String name;  //building name
    protected String dataDate;
    /**
     * Filled only with Integer floorNr keys, so lookups must pass an Integer (or an int that
     * autoboxes to one). A repeated floorNr replaces the earlier FloorInfo.
     */
    protected Map<Object, FloorInfo> floorInfoList = new HashMap<Object, FloorInfo>();
    /**
     * Keeps floor numbers in the order the floors appear in the JSON, including repeats, which the
     * map would collapse.
     */
    protected ArrayList<Integer> floorNrList = new ArrayList<Integer>();


    /**
     * Any exception raised inside the body is rethrown as SLJsonProcessingException("parser
     * error") with the original as cause. This includes the missing-field errors and the threshold
     * error thrown here.
     */
    public BuildingInfo(InputStream jsonFileStream) throws SLJsonProcessingException {
        JsonFactory f = new JsonFactory();

        try {
            JsonParser jp = f.createJsonParser(jsonFileStream);
            int iteration = 0;
            // Counts only top-level fields. At end of input Jackson's nextToken returns null,
            // never END_OBJECT, so on truncated input this counter is what stops the outer loop.
            int iterationThreshold = 100000;

            // Assumes the first token opens the root object; it is not checked.
            jp.nextToken();  // move to START_OBJECT

            while (jp.nextToken() != JsonToken.END_OBJECT)
            {
                if (iteration++ >= iterationThreshold)
                {
                    throw new SLJsonProcessingException("Hit the iteration threshold, parsing failed.");
                }

                // The current token is a FIELD_NAME here, so getCurrentName returns the key; the
                // next call moves onto its value.
                String fieldname = jp.getCurrentName();
                jp.nextToken();  // move to value, or START_OBJECT/START_ARRAY
                if (("dataDate").equals(fieldname))
                {
                    dataDate = jp.getText();
                }
                else if (("name").equals(fieldname))
                {
                    name = jp.getText();
                }
                else if (("floors").equals(fieldname))
                {
                    // Each pass moves onto a floor's START_OBJECT. An empty "floors" array ends at
                    // once and adds no floors.
                    while (jp.nextToken() != JsonToken.END_ARRAY)
                    {
                        String floorName = null;
                        Integer floorNr  = null;
                        String bitmapFilename  = null;

                        Double locationLat  = null;
                        Double locationLon  = null;
                        Double xOffset 		= null;
                        Double yOffset		= null;
                        Double bitmapOrientation = null;
                        Double pixelsPerMeter = null;



                        // Optional fields: NaN marks "absent", and longLat2CGPercent returns null
                        // for such a floor.
                        double xMaxPixels = Double.NaN;
                        double yMaxPixels = Double.NaN;


                        while (jp.nextToken() != JsonToken.END_OBJECT)
                        {
                            String floorFieldname = jp.getCurrentName();
                            jp.nextToken(); // move from field name to value
                            if (("bitmapLocation").equals(floorFieldname))
                            {
                                // Reads the latitude and longitude keys of the nested object until
                                // it closes; other keys are only printed.
                                while (jp.nextToken() != JsonToken.END_OBJECT)
                                {
                                    String locationFieldname = jp.getCurrentName();
                                    jp.nextToken(); // move from field name to value
                                    if(("latitude").equals(locationFieldname))
                                    {
                                        locationLat = jp.getDoubleValue();
                                    }
                                    else if(("longitude").equals(locationFieldname))
                                    {
                                        locationLon = jp.getDoubleValue();
                                    }

                                    else {
                                        System.out.println("Unrecognized field '"+locationFieldname+"'!");
                                    }
                                }
                            }

                            else if ("bitmapOffset".equals(floorFieldname))
                            {
                                // Reads the x and y keys of the nested object until it closes; x
                                // and y are the pixel position of bitmapLocation.
                                while (jp.nextToken() != JsonToken.END_OBJECT)
                                {
                                    String offsetFieldname = jp.getCurrentName();
                                    jp.nextToken(); // move from field name to value
                                    if("x".equals(offsetFieldname))
                                    {
                                        xOffset = jp.getDoubleValue();
                                    }
                                    else if(("y").equals(offsetFieldname))
                                    {
                                        yOffset = jp.getDoubleValue();
                                    }

                                    else {
                                        System.out.println("Unrecognized field '"+offsetFieldname+"'!");
                                    }
                                }

                            }
                            else if(("bitmapOrientation").equals(floorFieldname))
                            {
                                bitmapOrientation = jp.getDoubleValue();

                            }
                            else if (("bitmapFilename").equals(floorFieldname))
                            {
                                bitmapFilename = jp.getText();

                            }                            else if (("floorNr").equals(floorFieldname))
                            {
                                floorNr = jp.getIntValue();

                            }
                            else if (("floorName").equals(floorFieldname))
                            {
                                floorName = jp.getText();

                            }
                            else if (("pixelsPerMeter").equals(floorFieldname))
                            {
                                pixelsPerMeter = jp.getDoubleValue();

                            }
                            else if (("xMaxPixels").equals(floorFieldname))
                            {
                                xMaxPixels = jp.getDoubleValue();

                            }
                            else if (("yMaxPixels").equals(floorFieldname))
                            {
                                yMaxPixels = jp.getDoubleValue();

                            }
                            else {
                                System.out.println("Unrecognized field '"+floorFieldname+"'!");
                                // skipChildren consumes a whole object or array value so the next
                                // nextToken lands on the following key; for a scalar value it does
                                // nothing.
                                jp.skipChildren();
                            }
                        }

                        //parse finished, check if needed fields are present
                        if (floorName == null)
                        {
                            throw new SLMissingJsonFieldException("floorName field is missing");
                        }

                        if (floorNr == null)
                        {
                            throw new SLMissingJsonFieldException("floorNr field is missing");
                        }

                        if (bitmapFilename == null)
                        {
                            throw new SLMissingJsonFieldException("bitmapFilename field is missing");
                        }

                        if (locationLat == null)
                        {
                            throw new SLMissingJsonFieldException("locationLat field is missing");
                        }

                        if (locationLon == null)
                        {
                            throw new SLMissingJsonFieldException("locationLon field is missing");
                        }

                        if (xOffset == null)
                        {
                            throw new SLMissingJsonFieldException("xOffset field is missing");
                        }

                        if (yOffset == null)
                        {
                            throw new SLMissingJsonFieldException("yOffset field is missing");
                        }

                        if (bitmapOrientation == null)
                        {
                            throw new SLMissingJsonFieldException("bitmapOrientation field is missing");
                        }

                        if (pixelsPerMeter == null)
                        {
                            throw new SLMissingJsonFieldException("pixelsPerMeter field is missing");
                        }
                        // bitmapLocation is the geographic position of the pixel given by
                        // bitmapOffset; the conversions below measure from that pair.
                        FloorInfo floor = new FloorInfo(floorName, floorNr, bitmapFilename, new SLCoordinate2D(locationLat,locationLon), new CGPoint(xOffset,yOffset), bitmapOrientation, pixelsPerMeter, xMaxPixels, yMaxPixels);
                        floorInfoList.put(floorNr, floor);
                        floorNrList.add(floorNr);
                    }
                }
                else {
                    // fieldname is null when the parser has run past the input.
                    if (fieldname != null)
                    {
                        System.out.println("Unrecognized field '"+fieldname+"'!");
                    }
                    // At end of input the current token is null, and there is nothing to skip.
                    if (jp.getCurrentToken() != null)
                    {
                        // skip the whole value of the unknown field
                        jp.skipChildren();
                    }
                }
            }

            // Reached only on a successful parse; the catch path leaves the parser open.
            jp.close();

        } catch (Exception e) {
            throw new SLJsonProcessingException("parser error", e);
        }
    }

    @Override
    public String toString() {
        // Builds a multi-line summary from the toString of the list and map.
        String s = "BuildingInfo:\n";
        s += "name: " + name + "\n";
        s += "dataData: " + dataDate + "\n";
        s += "floorNrList: " + floorNrList + "\n";
        s += "floorInfoList: " + floorInfoList + "\n";
        return s;
    }

    //conversions
    public SLCoordinate3D pixelPoint2LongLat(CGPoint point, Integer floor){
        SLCoordinate3D location3D;
        FloorInfo f = getFloorInfo(floor);
        if (f==null){
            location3D = null;
        }else{

            // Pixel y grows downward, so offset.y - point.y is positive above the reference pixel.
            // This makes the x meters point along the bitmap's up axis and the y meters along its
            // left axis.
            double locationInMeter_x = (f.bitmapOffset.y-point.y)/f.pixelsPerMeter; //bitmap to map CS
            double locationInMeter_y = (f.bitmapOffset.x-point.x)/f.pixelsPerMeter; //bitmap to map CS

            //rotation to north-up system
            double n_m = Math.cos(Math.PI*f.bitmapOrientation/180.0)*locationInMeter_x + Math.sin(Math.PI*f.bitmapOrientation/180.0)*locationInMeter_y;
            // Together with n_m, this rotates the bitmap-axis meters by bitmapOrientation degrees
            // into north and west meters; with orientation 0 they pass through unchanged.
            double w_m = -Math.sin(Math.PI*f.bitmapOrientation/180.0)*locationInMeter_x + Math.cos(Math.PI*f.bitmapOrientation/180.0)*locationInMeter_y;

            // Small-distance approximation: meters divided by r give radians of arc, and 180/π
            // turns them into degrees.
            double locationLat = f.bitmapLocation.latitude + (180.0/Math.PI)*(n_m)/r;
            // The sign is minus because w_m counts westward while longitude grows eastward.
            // Dividing by cos(latitude) widens the degree step away from the equator: at 60° one
            // meter west is twice as many degrees as at 0°.
            double locationLon = f.bitmapLocation.longitude - (180.0/Math.PI)*(w_m)/(r*Math.cos(Math.PI*f.bitmapLocation.latitude/180.0));

            location3D = new SLCoordinate3D(locationLat, locationLon, floor);
        }
        return location3D;

    }

    /**
     * Inverse of pixelPoint2LongLat for the floor in location.floorNr; returns null if that floor
     * is unknown. Round trip: 10 m north of bitmapLocation, orientation 0, 10 px/m, offset
     * (100,200) gives pixel (100,100).
     */
    public CGPoint longLat2PixelPoint(SLCoordinate3D location){
        CGPoint pixelLocation;
        FloorInfo f = getFloorInfo(location.floorNr);
        if (f==null){
            pixelLocation = null;
        }else {

            double locationInMeter_x; //location X in meters
            double locationInMeter_y; //location y in meters

            double lat_n = (location.latitude - f.bitmapLocation.latitude)*Math.PI/180.0*r;
            // East-west meters are scaled by cos of the reference latitude, the same factor
            // pixelPoint2LongLat divides by, so the two methods invert each other.
            double long_w = -(location.longitude - f.bitmapLocation.longitude)*Math.PI/180.0*r*Math.cos(f.bitmapLocation.latitude*Math.PI/180.0);

            //rotation back to the bitmap orientation
            locationInMeter_x = Math.cos(Math.PI*f.bitmapOrientation/180.0)*lat_n - Math.sin(Math.PI*f.bitmapOrientation/180.0)*long_w;
            // Applies the transpose of the forward rotation, which undoes it for any angle.
            locationInMeter_y = Math.sin(Math.PI*f.bitmapOrientation/180.0)*lat_n + Math.cos(Math.PI*f.bitmapOrientation/180.0)*long_w;

            //	conversion from meters back to pixels
            double locationInPixel_x =  -locationInMeter_y*f.pixelsPerMeter + f.bitmapOffset.x;
            // The axes swap back as well: pixel x comes from the left-axis meters and pixel y from
            // the up-axis meters, each negated and shifted by the offset.
            double locationInPixel_y =  -locationInMeter_x*f.pixelsPerMeter + f.bitmapOffset.y;


            pixelLocation = new CGPoint(locationInPixel_x, locationInPixel_y);
        }
        return pixelLocation;
    }

    /**
     * Same mapping, but measured from (floorLat, floorLng) with a zero pixel offset. The result is
     * thus pixels relative to that point, using the floor's orientation and scale; it still
     * returns null for an unknown floor.
     */
    public CGPoint longLat2PixelPoint(SLCoordinate3D location, double floorLat , double floorLng){

        CGPoint pixelLocation;
        FloorInfo f = getFloorInfo(location.floorNr);

        if (f==null){
            pixelLocation = null;
        }else {
            // uses the given reference point in place of the stored one of the floor
            double refLat = floorLat;
            double refLng = floorLng;
            double offsetX = 0.0;
            double offsetY = 0.0;

            double locationInMeter_x; //location X in meters
            double locationInMeter_y; //location y in meters

            double lat_n = (location.latitude - refLat)*Math.PI/180.0*r;
            double long_w = -(location.longitude - refLng)*Math.PI/180.0*r*Math.cos(refLat*Math.PI/180.0);

            //rotation back to the bitmap orientation
            locationInMeter_x = Math.cos(Math.PI*f.bitmapOrientation/180.0)*lat_n - Math.sin(Math.PI*f.bitmapOrientation/180.0)*long_w;
            locationInMeter_y = Math.sin(Math.PI*f.bitmapOrientation/180.0)*lat_n + Math.cos(Math.PI*f.bitmapOrientation/180.0)*long_w;

            //	conversion from meters back to pixels
            double locationInPixel_x =  -locationInMeter_y*f.pixelsPerMeter + offsetX;
            double locationInPixel_y =  -locationInMeter_x*f.pixelsPerMeter + offsetY;


            pixelLocation = new CGPoint(locationInPixel_x, locationInPixel_y);
        }
        return pixelLocation;
    }

    /**
     * Gives the pixel position as fractions of the bitmap size. Example: pixel (100,100) on a
     * 400×200 bitmap gives (0.25, 0.5). The floor must exist, because f is dereferenced before any
     * null check.
     */
    public CGPercent longLat2CGPercent(SLCoordinate3D location){
        CGPercent percent;
        FloorInfo f = getFloorInfo(location.floorNr);

        if (Double.isNaN(f.xMaxPixels) || Double.isNaN(f.yMaxPixels)){
            percent = null;
        }else{
            CGPoint p = longLat2PixelPoint(location);
            percent = new CGPercent(p.x / f.xMaxPixels, p.y / f.yMaxPixels);
        }
        return percent;
    }

    public double positionUncertaintyMeters2uncertaintyPixels(double uncertaintyRadiusMeters, int floorNr){
        FloorInfo f = getFloorInfo(floorNr);
        // Scale only, without rotation, since a radius does not depend on direction: 2.5 m at 10
        // px/m is 25 px. The floor must exist.
        double uncertaintyRadiusPixels = uncertaintyRadiusMeters * f.pixelsPerMeter;
        return uncertaintyRadiusPixels;
    }


    public double heading2PixelHeading(double magHeading, int floor){
        FloorInfo f = getFloorInfo(floor);
        // Example: orientation 30 and heading 90 give -30. The result is not wrapped into any
        // range.
        double pixelHeading = -90.0 - f.bitmapOrientation + magHeading;
        return pixelHeading;
    }

    public SLCoordinate2D getLocation(int floor) {
        FloorInfo f = getFloorInfo(floor);
        // The floor must exist; an unknown number makes f null.
        return f.bitmapLocation;
    }

    public double getPixelPerMeterForFloor(int floor) {
        FloorInfo f = getFloorInfo(floor);
        // The floor must exist; an unknown number makes f null.
        return f.pixelsPerMeter;
    }


    //Floor list methods

    public FloorInfo getFloorInfo(Integer floorNr) {
        // Returns null for a floor number not in the map.
        return floorInfoList.get(floorNr);
    }

    public int getListLength() {
        return floorNrList.size();
    }

    public int getIndexOf(Integer floor) {
        // Position in input order, or -1 if the floor is absent.
        return floorNrList.indexOf(floor);
    }

    public Integer getFloorNr(int floorInd) {
        // floorInd runs from 0 to getListLength()-1; outside that, ArrayList throws
        // IndexOutOfBoundsException.
        return floorNrList.get(floorInd);
    }

    public Integer getDefaultFloorNr() {
        // The first floor listed in the JSON; with no floors parsed, this throws
        // IndexOutOfBoundsException.
        return getFloorNr(0);
    }

}
