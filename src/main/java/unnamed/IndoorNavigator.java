package unnamed;

import com.galtanor.slutilities.type.MotionType;
import com.galtanor.slutilities.type.SLCoordinate2D;
import com.galtanor.slutilities.type.SLCoordinate3D;
import com.galtanor.slutilities.type.SLHeadingStatus;
import com.galtanor.slutilities.type.SLIndoorLocationException;
import com.galtanor.slutilities.type.SLLocationStatus;

import java.io.IOException;

/**
 * Holds one NavigationFilter as the provider and swaps its type to match the navigation mode. The
 * provider's position and heading callbacks update the fields here.
 */
public class IndoorNavigator implements FilterListener {

	protected SLCoordinate3D position;
	protected SLLocationStatus locationStatus;
	protected double heading;
	protected Settings settings;
	
	private NavigationEvent currentMode; 
	private boolean wifiMapAvailable;
	private boolean previousSavedState;
	
	protected NavigationFilter provider = null; 
	
	private NetworkMap sessionData;
	private WifiMap sessionTracker;
	
	private SubPathInfo mapData;
	
	/**
	 * Creates a navigator object that is used to start positioning.
	 */
	public IndoorNavigator(){
		settings = Settings.getInstance();
		position = null;
		mapData = null;
		sessionData = null;
		sessionTracker = null;
		wifiMapAvailable = false; //preset default value
		settings = Settings.getInstance();
	}

	/**
	 * Helper method to create a {@link TrackMap} from a json stream
	 * 
	 * @param streamHolder holder of the stream that contains map data
	 * @return the parsed TrackMap object
	 * @throws SLIndoorLocationException if the map data could not be read
	 */
	protected static TrackMap parseMapData(StreamHolder streamHolder) throws SLIndoorLocationException {
		// IOException is wrapped in SLIndoorLocationException, so callers only handle the SDK's
		// own exception type.
		TrackMap route;
		try {
			route = new TrackMap(streamHolder.getStream());
		} catch (IOException e1) {
			e1.printStackTrace();
			throw new SLIndoorLocationException("Json parsing error: IOException");
		}
		return route;
	}
	
	/**
	 * Switches the provider to a particle filter, keeping the last position,
	 * uncertainty and running state of the previous provider.
	 */
	private void switchToParticleFilter(){
		// The exact-class check means a subclass of ParticleFilter is also replaced.
		if(this.provider == null || this.provider.getClass() != ParticleFilter.class ){
			if(this.provider != null){
				// State is read before stop() so the new filter resumes from the old position and
				// uncertainty.
				boolean wasRunning = this.provider.isRunning();
				SLCoordinate3D lastPos = this.provider.getPosition();
				double lastStdDev = this.provider.getUncertainty();
				this.provider.stop();
				// Detaching the old filter keeps it from sending further callbacks to this
				// navigator.
				this.provider.clearListener();
				this.provider = new ParticleFilter(sessionData, sessionTracker);
				this.provider.setListener(this);
				this.provider.resetPosition(lastPos, lastStdDev);
				if(wasRunning){
					startNavigation();
				}	
			}else{
				// Without a previous provider, the new filter keeps its own initial position and
				// is not started.
				this.provider = new ParticleFilter(sessionData, sessionTracker);
				this.provider.setListener(this);
			}
		}
	}

	public static String getSdkVersion(){
		return Settings.getInstance().getSdkVersion().toString();
	}

	/**
	 * Returns the id of the map's network.
	 * 
	 * @return the id of the map's network
	 */
	public final String getNetworkId(){
		// Needs a provider, which first exists after initializeSession has set a navigation mode.
		return this.provider.getFloorPlan().networkId;
	}

	@Override
	public void onHeading(double heading, SLHeadingStatus headingStatus){
		this.heading=heading;
	}
	
	/**
	 * The requested mode applies only when no route is loaded and a wifi map exists. A loaded
	 * route forces SUBPATH, and no wifi map forces DR_ONLY.
	 */
	public void setNavigationMode(NavigationEvent mode){
		NavigationEvent previousMode = this.currentMode;
		
		if(isMapLoaded()){
			this.currentMode=NavigationEvent.SUBPATH;			
		}else if (!wifiMapAvailable){
			this.currentMode=NavigationEvent.DR_ONLY;
		}else{
			this.currentMode=mode;
		}
		
		switch( this.currentMode ){
		
		case DR_ONLY:
			if(provider == null || provider.getClass() != DeadReckoningFilter.class ){
				if(provider != null){
					boolean wasRunning = provider.isRunning();
					SLCoordinate3D lastPos = provider.getPosition();
					double lastStdDev = provider.getUncertainty();
					provider.stop();
					provider.clearListener();
					provider = new DeadReckoningFilter(sessionData, lastPos, lastStdDev);
					provider.setListener(this);
					if(wasRunning){
						startNavigation();
					}	
				}else{
					// The fresh filter starts at the map origin on the first of its floors,
					// so floors must not be empty.
					provider = new DeadReckoningFilter(sessionData, new SLCoordinate3D(sessionData.origin, (Integer) sessionData.floors.get(0)));
					provider.setListener(this);
				}
			}
			// Restores the step-detect setting that WIFI_ONLY saved and turned off.
			settings.setUseStepDetect(previousSavedState);
			break;

		case WIFI_ONLY:
			switchToParticleFilter();
			// Saves the current step-detect setting so a later non-wifi mode can restore it.
			if(previousMode != NavigationEvent.WIFI_ONLY){
				previousSavedState = settings.isUseStepDetect();
			}
			settings.setUseStepDetect(false);
			break;
		case DR_WIFI:
			switchToParticleFilter();
			settings.setUseStepDetect(previousSavedState);
			break;
		case SUBPATH:
			switchToParticleFilter();
			settings.setUseStepDetect(previousSavedState);
			break;

		default:
			break;
		}
	}

	protected final void initializeSession(TrackMap path, SLCoordinate2D origin){
		// Seeds the saved step-detect value before any mode switch restores it.
		previousSavedState = settings.isUseStepDetect();
		wifiMapAvailable =  path.isWifiMapAvailable();
		// A null origin keeps the map's own network location.
		if(origin != null){
			path.setNetworkLocation(origin);
		}
		this.sessionData = new NetworkMap(path);
		this.sessionTracker = new WifiMap(path,sessionData);
		this.mapData = path.buildRoute();
		// Must run last, because it reads wifiMapAvailable, mapData, sessionData and
		// sessionTracker.
		setNavigationMode(Settings.getInstance().getPositioningMode());
	}

	@Override
	public void onMotion(MotionType motionType) {
		
	}
	
	@Override
	public void onPosition(SLCoordinate3D position, double stdDev, SLLocationStatus locationStatus, PositionSource positionSource) {
		 
		this.position = position;
		this.locationStatus = locationStatus;
	}
	
	public final boolean isMapLoaded(){	
		return (this.mapData != null && this.mapData.startLocation != null && this.mapData.endLocation != null);	
	}
	
	public Integer getFloorNr(){
		// position stays null until the first onPosition callback.
		return this.position.floorNr;
	}

	public String getMapVersionId() {
		return this.provider.getFloorPlan().version;
	}
	
    public void startNavigation() {
        // Does nothing until a provider exists.
        if ( provider != null ) {
            this.provider.start();
        }
    }
   
}
