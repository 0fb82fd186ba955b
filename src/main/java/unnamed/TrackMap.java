/*
 * Reads a JSON map document from a stream in one constructor pass with Jackson's streaming parser.
 * Each top-level key goes to its own branch: scalar keys fill identity fields; "nodes", "links",
 * "L" and the sequence keys build lists; tuning keys are written into the Settings singleton;
 * unknown values are skipped. After parsing, two passes wire the graph together: each link gets
 * its endpoint positions from the nodes, then each node gets the links that touch it. The getters
 * hand out the internal lists themselves, and buildRoute works only when both start and end
 * positions were present.
 */
package unnamed;

import com.galtanor.slutilities.type.SLCoordinate2D;
import com.galtanor.slutilities.type.SLCoordinate3D;
import com.galtanor.slutilities.type.SLJsonProcessingException;
import com.galtanor.slutilities.type.SLMissingJsonFieldException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Parses a JSON map into nodes, links and wifi data, and writes its tuning values into the shared
 * Settings instance. Index 0 of links, nodes and wifiLinks is a placeholder, so parsed entries
 * are numbered from 1.
 */
public final class TrackMap {
	
	/**
	 * Shared singleton: the constructor writes tuning keys and the hasPositions flag into it, so
	 * every map load changes these values for all other code reading Settings.
	 */
	private static final Settings settings = Settings.getInstance();
	
    private String mapVersionId;
    private String mapId;
    private String venueId;
    private String baseMapVersionId;

    
    private SLCoordinate3D startPosition;
    private SLCoordinate3D endPosition;
    
    /**
     * Filled from "linkSequence" in document order and, unlike links and nodes, has no placeholder
     * at index 0.
     */
    private ArrayList linkSequence;
    private ArrayList links;
    private ArrayList nodes;
    private ArrayList floors;
    
    /**
     * Becomes true only after an "L" array has been read, even if that array was empty.
     */
    private boolean wifiMapAvailable;
    /**
     * Each lowercased BSSID appears once, in the order it was first seen in any "D" entry.
     */
    private ArrayList allBssids;
    /**
     * Maps a lowercased BSSID to an ArrayList of the "id" values of every wifi link entry that
     * listed it.
     */
    private HashMap wifiIdsByBssid;
    /**
     * Stays null unless the document has an "L" key, so getWifiLinks can return null.
     */
    private ArrayList wifiLinks;
    
    private ArrayList baseLinkSequence;
    private String dataDate;
    private String name;
    private double networkOrientation;
    private SLCoordinate2D networkLocation;
    
    /**
     * Throws SLJsonProcessingException for parser or IO errors and for the iteration caps, and
     * SLMissingJsonFieldException when a required field of a node, link, wifi link entry or
     * networkLocation is absent.
     */
    public TrackMap(InputStream inputStream) throws SLJsonProcessingException {
    	mapVersionId = null;
    	mapId = null;
    	venueId = null;
    	baseMapVersionId = null;
    	
    	startPosition=null;
    	endPosition=null;
    	
    	linkSequence = new ArrayList();
    	links = new ArrayList();
    	// The placeholder link joins node 0 to node 0, so the node pass below attaches it to
    	// placeholder node 0.
    	links.add(new Link(0, new FloorPoint(0.0, 0.0, 0), new FloorPoint(0.0, 0.0, 0), 0, 0, 0.0, NetworkMap.linkTypeOf(0)));
    	nodes = new ArrayList();
    	nodes.add(new Node(0, new ArrayList(), new FloorPoint(0.0, 0.0, 0), NetworkMap.nodeTypeOf(0)));
    	floors = new ArrayList();
    	wifiMapAvailable = false;
    	allBssids = new ArrayList();
    	wifiIdsByBssid = new HashMap();
    	wifiLinks = null;
    	baseMapVersionId = null;
    	baseLinkSequence =new ArrayList();
    	startPosition = null;
    	endPosition = null;
    //END INITIALIZATION	
        //begin read
        JsonFactory jsonf = new JsonFactory();
        JsonParser jp;        
        try {
          jp = jsonf.createJsonParser(inputStream);
          // After this, each iteration of the loop below starts on a top-level field name, and the
          // loop ends at the root's closing brace.
          jp.nextToken();//I already have the brace {
          int totalIterations = 0;
          // separate counter for the entries of all "L" arrays
          int wifiLinkIterations = 0;
          String tempString;
          while (jp.nextToken() != JsonToken.END_OBJECT) {
              // Counts only top-level keys; nested tokens are not counted here, and "L" entries
              // have their own counter.
              if (totalIterations++ >= 100000) throw new SLJsonProcessingException("Hit the iteration threshold, parsing failed.");
              // Each branch below reads its value from the token that the nextToken() after the key moves to.
              tempString = jp.getCurrentName();
              jp.nextToken();
              
              if("dataDate".equals(tempString)){
            	  dataDate = jp.getText();
              }else if("name".equals(tempString)){
            	  name = jp.getText();
              }else if("mapVersionId".equals(tempString)){
            	  mapVersionId = jp.getText();
              }else if("mapId".equals(tempString)){
            	  mapId = jp.getText();
              }else if("venueId".equals(tempString)){
            	  venueId = jp.getText();
              }else if("baseMapVersionId".equals(tempString)){
            	  baseMapVersionId = jp.getText();
              }else if("networkOrientation".equals(tempString)){
            	  // Stored in radians: 90 becomes PI/2, about 1.5708.
            	  networkOrientation = jp.getDoubleValue()*Math.PI/180;
              }else if("networkLocation".equals(tempString)){
            	  // Boxed so a missing key stays null and can be reported after the object is
            	  // read, whatever order the keys came in.
            	  Double networkLatitude= null, networkLongitude= null;
            	  while (jp.nextToken() != JsonToken.END_OBJECT ){
            		  tempString=jp.getCurrentName();
            		  jp.nextToken();//move to value
                      if("latitude".equals(tempString)){
                    	  networkLatitude = jp.getDoubleValue();
                      }else if("longitude".equals(tempString)){
                    	  networkLongitude = jp.getDoubleValue();
                      }
            	  }         	  //do this after obtaining all parameters
            	  if (networkLatitude==null)
                      throw new SLMissingJsonFieldException("latitude field is missing");
                  if (networkLongitude==null)
                      throw new SLMissingJsonFieldException("longitude field is missing");
                  networkLocation = new SLCoordinate2D(networkLatitude, networkLongitude);
              }else if("nodes".equals(tempString)){
            	  // Each pass reads one node object; the "id" key is read but not used, because a
            	  // node's number is its position in the list.
            	  while (jp.nextToken() != JsonToken.END_ARRAY ){
		        	  Double x = null, y= null;
		        	  Integer floorNumber = null, nodeType = null, nodeId = null;
		        	  while (jp.nextToken() != JsonToken.END_OBJECT ){//in array object
			        	  tempString=jp.getCurrentName();
			        	  jp.nextToken();//move to value
			              if("x".equals(tempString)){
			            	  x = jp.getDoubleValue();
			              }else if("y".equals(tempString)){
				        	  y = jp.getDoubleValue();
			              }else if("floorNr".equals(tempString)){
			            	  floorNumber =  jp.getIntValue();
			              }else if("type".equals(tempString)){
			            	  nodeType = jp.getIntValue();
			              }else if("id".equals(tempString)){
			            	  nodeId =  jp.getIntValue();
			              }
			          }         	  //do this after obtaining all parameters
		        	  if (x==null)
	                      throw new SLMissingJsonFieldException("x field is missing");
	                  if (y==null)
	                      throw new SLMissingJsonFieldException("y field is missing");
	                  if (floorNumber==null)
	                      throw new SLMissingJsonFieldException("floorNr field is missing");
	                  if (nodeType==null)
	                      throw new SLMissingJsonFieldException("node type field is missing");
	                  //Node#, Links(null), FloorPoint(x,y,floorNumber), nodeTypeOf(nodeType)
	                  int nodeNum = nodes.size();
	                  FloorPoint newFP = new FloorPoint(x,y,floorNumber);
	                  // The link list is left null here and filled in by the node pass after
	                  // parsing.
	                  Node newNode = new Node(nodeNum, null, newFP, NetworkMap.nodeTypeOf(nodeType));
	                  nodes.add(newNode);
	                  // Records each distinct floor once; the list is sorted after parsing, so [2,
	                  // 0, 1] ends as [0, 1, 2].
	                  if (!floors.contains(floorNumber)) floors.add(floorNumber);
            	  }//while looking for nodes
              }else if("links".equals(tempString)){
            	  // Each pass reads one link object; like nodes, links are numbered by position
            	  // from 1 and the parsed "id" does not affect the number.
            	  while (jp.nextToken() != JsonToken.END_ARRAY ){
		        	  Double linkWidth = null;
		        	  Integer n1 = null, n2 = null, linkType = null, linkId = null;
		        	  while (jp.nextToken() != JsonToken.END_OBJECT ){//in array object
			        	  tempString=jp.getCurrentName();
			        	  jp.nextToken();//move to value
			              if("node1".equals(tempString)){
			            	  n1 = jp.getIntValue();
			              }else if("node2".equals(tempString)){
			            	  n2 = jp.getIntValue();
			              }else if("width".equals(tempString)){
			            	  linkWidth =  jp.getDoubleValue();
			              }else if("type".equals(tempString)){
			            	  linkType = jp.getIntValue();
			              }else if("id".equals(tempString)){
			            	  linkId =  jp.getIntValue();
			              }
			          }         	  //do this after obtaining all parameters
		        	  if (n1==null)
	                      throw new SLMissingJsonFieldException("node1 field is missing");
	                  if (n2==null)
	                      throw new SLMissingJsonFieldException("node2 field is missing");
	                  if (linkWidth==null)
	                      throw new SLMissingJsonFieldException("width field is missing");
	                  if (linkType==null)
	                      throw new SLMissingJsonFieldException("type field is missing");
	                  int linkNum = links.size();
	                  // Endpoint positions are null until the first post-parse loop rebuilds this
	                  // link with the positions of nodes n1 and n2.
	                  Link newLink = new Link(linkNum, null, null, n1, n2, linkWidth, NetworkMap.linkTypeOf(linkType));
	                  links.add(newLink);              	
            	  }//while looking for links
              }else if("linkSequence".equals(tempString)){
            	  //path
            	  while (jp.nextToken() != JsonToken.END_ARRAY ){
            		  linkSequence.add(jp.getIntValue());
            	  }
              }else if("L".equals(tempString)){
            	  // A second "L" key starts a fresh list, dropping earlier entries, while
            	  // allBssids and wifiIdsByBssid keep what the earlier array added.
            	  wifiLinks = new ArrayList();
            	  wifiLinks.add(0, new WifiLink(0, 0.0, new HashMap(), 0));
            	  // The nextToken() after the key has already moved to the value, so the current token is the value's
            	  // first token.
            	  if(jp.getCurrentToken()!= JsonToken.START_ARRAY )
            		  throw new SLJsonProcessingException("L is not an array. Parsing failed.");
            	  while (jp.nextToken() != JsonToken.END_ARRAY ){
            		  // This counter is never reset, so the limit of 100000 covers the entries of
            		  // all "L" arrays together.
            		  if (wifiLinkIterations++ >= 100000) throw new SLJsonProcessingException("Hit the iteration threshold, parsing failed.");
            		  ArrayList obtainedDBssidList = new ArrayList();
            		  HashMap dbssidRssiHash =  new HashMap();
            		  Integer n = null, id = null;
            	      Double di = null;
            		  // Reads one wifi link entry: scalar keys id, n and di, and an array "D" of
            		  // objects that each carry a BSSID "b" and readings "r".
            		  while (jp.nextToken() != JsonToken.END_OBJECT ){
            			  //this is the object...
	            		  tempString = jp.getCurrentName();
	            		  jp.nextToken();
	            		  if("id".equals(tempString)){
	            			  id = jp.getIntValue();
	                      }else if("n".equals(tempString)){
	                    	  n = jp.getIntValue();
	                      }else if("di".equals(tempString)){
	                    	  di = jp.getDoubleValue();
	                      }else if("D".equals(tempString)){
	                    	 //we are in D
	                    	  while(jp.nextToken() != JsonToken.END_ARRAY ){//
	                    		  String bssid = null;
	                    		  ArrayList rssiList = new ArrayList();
	                    		  while(jp.nextToken() != JsonToken.END_OBJECT ){
	                    			  //this is rssi data.
		                    		  tempString = jp.getCurrentName();
		                    		  jp.nextToken();
		                    		  if("b".equals(tempString)){
		                    			  //assignin b
		                    			  bssid = jp.getText().toLowerCase();
		                    			  // Recorded even when the entry has no readings, so
		                    			  // wifiIdsByBssid can point at this entry while
		                    			  // dbssidRssiHash holds nothing for that BSSID.
		                    			  obtainedDBssidList.add(bssid);
		                    			  // The linear indexOf scan keeps allBssids free of
		                    			  // repeats in first-seen order.
		                    			  if (allBssids.indexOf(bssid)<0)//bssid not found in the list
		                    				  allBssids.add(bssid);
		                              }else if("r".equals(tempString)){
		                            	  while (jp.nextToken() != JsonToken.END_ARRAY ){
		                            		  // Readings are scaled by 100 and truncated toward
		                            		  // zero into a short, so -65.557 becomes -6555; only
		                            		  // values within about plus or minus 327.67 fit the
		                            		  // short range.
		                            		  rssiList.add(  new Short( (short)(jp.getDoubleValue()*100) ) );
		                            	  }
		                              }
		                          }
	                    		  // A BSSID is stored with its readings only if it had a "b" key
	                    		  // and at least one "r" value.
	                    		  if (!rssiList.isEmpty() && bssid!=null){
	                    			  dbssidRssiHash.put(bssid, rssiList);
	                    		  }	                  
	                    	  }//out of current dbssid
	                    	  
	                      }
            		  }//while obtaining individual data
            		  // These checks run after the whole object is read, so an entry without n, di
            		  // or id stops the parse even if its "D" data was valid.
            		  if (n==null)
	                      throw new SLMissingJsonFieldException("n field is missing");
	                  if (di==null)
	                      throw new SLMissingJsonFieldException("di field is missing");
	                  if (id==null)
	                      throw new SLMissingJsonFieldException("id field is missing");
            		  //once got all data add to Tracking Object
	                  Iterator ebit = obtainedDBssidList.iterator();
	                  while (ebit.hasNext()){
	                	 String tempbssid = (String) ebit.next();
	                	 ArrayList tempList;
	                	 // Get-or-create: an existing list is extended in place, while a new one
	                	 // is created and then stored by the put below.
	                	 if (wifiIdsByBssid.containsKey(tempbssid)){
	                		 tempList = (ArrayList) wifiIdsByBssid.get(tempbssid);
	                	 }else{
	                		 tempList = new ArrayList();
	                	 }
	                	 tempList.add(id.intValue());
	                	 wifiIdsByBssid.put(tempbssid,tempList);
	                  }
	                  // Appended at the end, so with the placeholder at 0 the first entry sits at
	                  // index 1 whatever its id.
	                  wifiLinks.add(wifiLinks.size(), new WifiLink(n.intValue(), di.doubleValue(), dbssidRssiHash, id.intValue()) );
            	  }//end L dbssid list end if
            	  wifiMapAvailable = true;
              }else if("startPosition".equals(tempString)){
            	  // Missing keys here fall back to 0 and 0.0 instead of throwing, unlike nodes and
            	  // links.
            	  int parsedFloorNumber = 0;
            	  double parsedLongitude = 0.0;
      	          double parsedLatitude = 0.0;
            	  while (jp.nextToken() != JsonToken.END_OBJECT ){
		        	  tempString=jp.getCurrentName();
		        	  jp.nextToken();
	                  if("latitude".equals(tempString)){
	                	  parsedLatitude = jp.getDoubleValue();
	                  }else if("longitude".equals(tempString)){
	                	  parsedLongitude = jp.getDoubleValue();
	                  }else if("floorNr".equals(tempString)){
	                	  parsedFloorNumber =  jp.getIntValue();
	                  }
		          }         	  //do this after obtaining all parameters
		          // Any startPosition object, even an empty one, makes this non-null and so counts
		          // toward hasPositions.
		          startPosition = new SLCoordinate3D(parsedLatitude, parsedLongitude, parsedFloorNumber);
              }else if("endPosition".equals(tempString)){
            	  int parsedFloorNumber = 0;
            	  double  parsedLongitude = 0.0;
      	          double parsedLatitude = 0.0;
            	  while (jp.nextToken() != JsonToken.END_OBJECT ){
		        	  tempString=jp.getCurrentName();
		        	  jp.nextToken();//move to value
	                  if("latitude".equals(tempString)){
	                	  parsedLatitude = jp.getDoubleValue();
	                  }else if("longitude".equals(tempString)){
	                	  parsedLongitude = jp.getDoubleValue();
	                  }else if("floorNr".equals(tempString)){
	                	  parsedFloorNumber =  jp.getIntValue();
	                  }
                      
		          }         	  //do this after obtaining all parameters
		          // Together with startPosition, this decides whether buildRoute returns a route
		          // and what hasPositions reports to Settings.
		          endPosition = new SLCoordinate3D(parsedLatitude, parsedLongitude, parsedFloorNumber);
              }else if("baseLinkSequence".equals(tempString)){
            	  // The values are read only when the value is an array; a scalar such as null
            	  // adds nothing and leaves the list empty.
            	  if(jp.getCurrentToken()== JsonToken.START_ARRAY ){
	            	  while (jp.nextToken() != JsonToken.END_ARRAY ){
	            		  baseLinkSequence.add( jp.getIntValue());
	            	  }
            	  }
              }else if("baseMapVersionId".equals(tempString)){//string
            	  baseMapVersionId = jp.getText();
              }else if("useHeading".equals(tempString)){//boolean
            	  // These keys overwrite the process-wide Settings values, so loading a map
            	  // changes settings for all users of the singleton.
            	  settings.setUseHeading(jp.getBooleanValue());
              }else if("useStepDetect".equals(tempString)){
            	  settings.setUseStepDetect(jp.getBooleanValue());
              }else if("useRelativeWifi".equals(tempString)){
            	  settings.setUseRelative(jp.getBooleanValue());
              }else if("resampleInterval".equals(tempString)){//int
            	  settings.setResInterval(jp.getIntValue());
              }else if("stepLengthStdDev".equals(tempString)){//float
            	  settings.setStepLengthStdDev(jp.getFloatValue());
              }else if("headingStdDev".equals(tempString)){//float
            	  settings.setHeadingStdDev(jp.getFloatValue());
              }else if("minInitPositionStdDev".equals(tempString)){//float
            	  settings.setMinInitPositionStdDev(jp.getFloatValue());
              }else if("minEffectiveNumber".equals(tempString)){//float
            	  settings.setMinEffectiveNumber(jp.getFloatValue());
              }else if("stdToUncertaintyRadiusFactor".equals(tempString)){      //float
            	  settings.setStdToUncertaintyRadiusFactor(jp.getFloatValue());
              }else if("wifiReinitThresh".equals(tempString)){           //float
            	  settings.setWifiReinitThresh(jp.getFloatValue());
              }else if("wifiReinitFloorThresh".equals(tempString)){//float
            	  settings.setWifiReinitFloorThresh(jp.getFloatValue());
              }else if("wifiReinitGlobalThresh".equals(tempString)){ //float	
            	  settings.setWifiReinitGlobalThresh(jp.getFloatValue());
              }else if("minWifiLikelihood".equals(tempString)){           //float	
            	  settings.setMinWifiLikelihood(jp.getFloatValue());
              }else if("minWifiExpectedLevel".equals(tempString)){        //float			
            	  settings.setMinWifiExpectedLevel(jp.getFloatValue());
              }else if("wifiMeasurementVariance".equals(tempString)){     //int
            	  settings.setWifiMeasurementVariance(jp.getIntValue());
              }else if("allowNetworkMapBasedFloorTransitions".equals(tempString)){//boolean
            	  settings.setAllowNetworkMapBasedFloorTransitions(jp.getBooleanValue());
              }else if("usePartialWifi".equals(tempString)){//boolean
            	  settings.setUsePartialWifi(jp.getBooleanValue());
              }else if("useReducedWifiReinit".equals(tempString)){        //boolean
            	  settings.setUseReducedWifiReinit(jp.getBooleanValue());
              }else if("stdDevMin".equals(tempString)){                   //float
            	  settings.setStdDevMin(jp.getFloatValue());
              }else if("stdDevMax".equals(tempString)){                   //float
            	  settings.setStdDevMax(jp.getFloatValue());
              }else if("stepsToUnconfirmed".equals(tempString)){//int	
            	  settings.setStepsToUnconfirmed(jp.getIntValue());
              }else if("wifiLevelOffset".equals(tempString)){//int	
            	  settings.setWifiLevelOffset(jp.getIntValue());
              }else if("wifiReinitCounterThreshold".equals(tempString)){//int	
            	  settings.setWifiReinitCounterThreshold(jp.getIntValue());
              }else if("wifiReinitTimeThreshold".equals(tempString)){    //float                 	
            	  settings.setWifiReinitTimeThreshold(jp.getFloatValue());
              }else if("wifiReinitCounterThresholdExtraIfPressure".equals(tempString)){//int
            	  settings.setWifiReinitCounterThresholdExtra(jp.getIntValue());
              }else if("wifiReinitTimeThresholdExtraIfPressure".equals(tempString)){ //float      	     	
            	  settings.setWifiReinitTimeThresholdPressure(jp.getFloatValue());
              }else if("alwaysDoGlobalReinit".equals(tempString)){  //boolean           	
            	  settings.setAlwaysDoGlobalReinit(jp.getBooleanValue());
              }else if("useQuickReinit".equals(tempString)){//boolean
            	  settings.setUseQuickReinit(jp.getBooleanValue());
              }else if("usePressure".equals(tempString)){//boolean
            	  settings.setUsePressure(jp.getBooleanValue());
              }else if("stepThreshold".equals(tempString)){//float      
            	  settings.setStepThreshold(jp.getFloatValue());
              }else if("useGyro".equals(tempString)){//boolean
            	  settings.setUseGyro(jp.getBooleanValue());
              }else if(jp.getCurrentToken()!=null){
            	  jp.skipChildren();
              }//if for the value
              
          }//while
          jp.close(); // ensure resources get cleaned up timely and properly
        }catch (JsonParseException jpe){
        	// Both Jackson syntax errors and stream errors reach the caller wrapped in
        	// SLJsonProcessingException.
        	throw new SLJsonProcessingException("jackson parser error", jpe);
        }catch (IOException ioe){
        	throw new SLJsonProcessingException("io error", ioe);
        }
        //We add node positions to the links.
        //Order of build of objects is not specified. Idea is to build links
        //they have references to nodes, then add those objects into
        //node object as floorpoints.
        int linkCount = links.size();
        int totalNodesNum = nodes.size();
        Link currL;
        FloorPoint oldStartNode;
        FloorPoint oldEndNode;
        //index 0 is a placeholder and is skipped
        for (int i=1;i<linkCount;i++){
        	currL = (Link) links.get(i);
        	oldStartNode = ((Node)nodes.get(currL.startNode)).position;
            oldEndNode = ((Node)nodes.get(currL.endNode)).position;
            // The entry is replaced with a new Link that carries the node positions, keeping id,
            // indices, width and type.
            links.set(i, new Link(currL.linkId, oldStartNode, oldEndNode, currL.startNode, currL.endNode, currL.width, currL.type)  );       
        }//we just set all the positions from nodeId to link
        Node currNode;
        // Must run after the loop above so that the Link objects attached to nodes already carry
        // positions; it scans every link for every node, including both placeholders.
        for (int i=0;i<totalNodesNum;i++){
        	currNode = (Node) nodes.get(i);
        	ArrayList tempIdResultAl = new ArrayList();
        	for (int j=0;j<linkCount;j++){
        		currL = (Link) links.get(j);
        		// The or-test adds a link whose two ends are the same node only once to that node.
        		if(currL.startNode==i || currL.endNode==i){
        			tempIdResultAl.add(currL);
        		}
        	}
        	// The rebuilt node takes i as its number, matching the index links use to refer to it.
        	nodes.set(i, new Node(i, tempIdResultAl, currNode.position, currNode.nodeType));
        }//we just set all the links to nodeId(i)
    	Collections.sort(floors);
        // Written after parsing, so Settings reflects whether this document had both a
        // startPosition and an endPosition object.
        settings.setHasPositions(hasPositions());
    }
    
    private boolean hasPositions() {
        return (startPosition != null && endPosition != null);
    }

    public final double getNetworkOrientation() {
        return networkOrientation;
    }

    /**
     * Returns null unless both positions were parsed; the route is built from baseLinkSequence,
     * which is empty when the document lacked that key.
     */
    public final SubPathInfo buildRoute() {
        if (hasPositions()) {
        	LinkSequence route = new LinkSequence(baseLinkSequence);
            return new SubPathInfo(baseMapVersionId, route, startPosition, endPosition);
        } else {
            return null;
        }
    }
    
    public final SLCoordinate2D getNetworkLocation() {
        return networkLocation;
    }
    
    public final String getDataDate() {
        return dataDate;
    }
    
    /**
     * This and the other list getters return the internal list itself, so a caller's changes alter
     * this map's state.
     */
    public final ArrayList getNodes() {
        return nodes;
    }  
    
    public final HashMap getWifiIdsByBssid() {
        return wifiIdsByBssid;
    }
    
    public final List getFloors() {
        return floors;
    }

    /**
     * Replaces the value parsed from "networkLocation", which needed both latitude and longitude
     * at load time.
     */
    public final void setNetworkLocation(SLCoordinate2D networkLocation) {
        this.networkLocation = networkLocation;
    }
    
    public final boolean isWifiMapAvailable() { 
        return wifiMapAvailable;
    }
 
    public final String getName() {
        return name;
    }

    public final ArrayList getLinks() {
        return links;
    }

    public final String getBaseMapVersionId() {
        return baseMapVersionId;
    }

    public final ArrayList getLinkSequence() {
        return linkSequence;
    }

    public final String getMapVersionId() {
        return mapVersionId;
    }
    
    /**
     * Index 0 holds the placeholder entry, and the result is null when no "L" key was parsed.
     */
    public final ArrayList getWifiLinks() {
        return wifiLinks;
    }

    public final String getMapId() {
        return mapId;
    }
    
    public final ArrayList getAllBssids() {
        return allBssids;
    }
    
    public final String getVenueId() {
        return venueId;
    }
    
    @Override
    public final String toString() {
        // Lists that were never filled print as empty brackets, and wifiLinks prints as "null"
        // when no "L" key was read.
        String str = "";
        str += "dataDate="     + dataDate;
        str += ", name="+name;
        str += ", mapVersionId="+mapVersionId;
        str += ", mapId="+mapId;
        str += ", venueId="+venueId;
        str += ", networkLocation="+networkLocation;
        str += ", networkOrientation="+networkOrientation;
        str += ", nodes="+nodes.toString();
        str += ", links="+links.toString();
        str += ", linkOrder="+linkSequence;
        str += ", wifiLinks="+wifiLinks;
        str += ", listOfAllBssidInMap="+allBssids;
        str += ", wifiMapAvailable="+wifiMapAvailable;
        str += ", baseMapVersionId="+baseMapVersionId;
        str += ", startPosition="+startPosition;
        str += ", endPosition="+endPosition;
        
        return str;
    }
}
