package unnamed;

import com.galtanor.slutilities.type.SLCoordinate3D;
import com.galtanor.slutilities.type.SLLocationStatus;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

public abstract class BaseUploader {
    private static String uploadNavStateUrl = Settings.getInstance().getServerUrl() + "/uploadnavstate";
    private static String uploadDeviceInfoUrl = Settings.getInstance().getServerUrl() + "/uploaddeviceinfo";
    private static String uploadWifiUrl = Settings.getInstance().getServerUrl() + "/uploadwifi";

    protected boolean   webLogStopped = false, wifiStopped = false;

    private boolean webLogEnabled  = true;
    private boolean wifiCollectEnabled  = true;

    private boolean navStateEnabled  = false;
    private boolean wifiSendEnabled  = false;

    private PositionBuffer webLogger;
    private TimedSampleQueue wifiSender;

    DeviceInfo deviceInfo;

    public BaseUploader(DeviceInfo deviceInfo) {
    	MathUtils.currentTimeGmt();
        this.deviceInfo = deviceInfo;
        this.webLogger  = new PositionBuffer();
        new WebLogUploader(this, webLogger);
        this.wifiSender = new TimedSampleQueue();
        new WifiUploader(this, wifiSender);
    }

    boolean uploadNavState(NavStateLog navLog) {
        HttpURLConnection urlConnection = null;
        boolean logUploadSuccess = false;
        if (navStateEnabled && isNetworkAvailable()) {
            try {
                URL url = new URL(uploadNavStateUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setUseCaches(false);
                urlConnection.setDefaultUseCaches(false);
                urlConnection.setRequestProperty("CONTENT_TYPE", "application/octet-stream");
                urlConnection.setReadTimeout(10000);
                urlConnection.connect();

                OutputStream os = urlConnection.getOutputStream();
                navLog.sentTime = MathUtils.currentTimeGmt();
                navLog.writeTo(os);
                os.flush();
                os.close();
                DataInputStream is = new DataInputStream(urlConnection.getInputStream());
                // the server echoes the sent time back as an acknowledgement
                long responseTime = is.readLong();
                is.close();
                logUploadSuccess = (responseTime == navLog.sentTime);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return logUploadSuccess;
    }

    boolean sendWifi(WifiScanPayload wifiPayload) {
        HttpURLConnection urlConnection = null;
        boolean wifiUploadSuccess = false;
        if (wifiSendEnabled && isNetworkAvailable()) {
            try {
                URL url = new URL(uploadWifiUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setUseCaches(false);
                urlConnection.setDefaultUseCaches(false);
                urlConnection.setRequestProperty("CONTENT_TYPE", "application/octet-stream");
                urlConnection.setReadTimeout(10000);
                urlConnection.connect();

                OutputStream os = urlConnection.getOutputStream();
                wifiPayload.sentTime = MathUtils.currentTimeGmt();
                wifiPayload.writeJson(os);
                os.flush();
                os.close();
                DataInputStream is = new DataInputStream(urlConnection.getInputStream());
                long responseTime = is.readLong();
                is.close();
                wifiUploadSuccess = (responseTime == wifiPayload.sentTime);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return wifiUploadSuccess;
    }

    protected abstract boolean isNetworkAvailable();

    boolean uploadDeviceInfo(DeviceInfo deviceInfo) {
        HttpURLConnection urlConnection = null;
        boolean logUploadSuccess = false;
        {
            if (!isNetworkAvailable()) {
                return false;
            }
            try {

                URL url = new URL(uploadDeviceInfoUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setUseCaches(false);
                urlConnection.setDefaultUseCaches(false);
                urlConnection.setRequestProperty("CONTENT_TYPE", "application/octet-stream");
                urlConnection.setReadTimeout(10000);
                urlConnection.connect();

                OutputStream os = urlConnection.getOutputStream();
                deviceInfo.updateSentTime();
                deviceInfo.writeTo(os);
                os.flush();
                os.close();

                DataInputStream is = new DataInputStream(urlConnection.getInputStream());
                LogSettings logSettings = null;
                try {
                    logSettings = LogSettings.parse(is);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                is.close();

                if (logSettings != null) {
                    logUploadSuccess = (deviceInfo.getSentTime() == logSettings.checksum);
                    if (logSettings.logLocation) {
                        navStateEnabled  = true;
                        webLogger.setMinInterval(logSettings.locUpdateInterval);
                    } else {
                        webLogEnabled = false;
                        navStateEnabled = false;
                        webLogStopped   = true;
                        webLogger.points.clear();
                    }
                    if (logSettings.logWifi) {
                        wifiSendEnabled  = true;
                        wifiSender.setMinInterval(logSettings.wifiUpdateInterval);
                    } else {
                        wifiCollectEnabled = false;
                        wifiSendEnabled  = false;
                        wifiStopped        = true;
                        wifiSender.clear();
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return logUploadSuccess;
    }

    public final void startDeviceInfoThread() {
        new DeviceInfoUploader(this, deviceInfo);
    }

    public final void logWebLocation(long time, SLCoordinate3D loc3d, double hPositionUncertaintyInMeters, double headingRad, SLLocationStatus status, PositionSource source) {
        if (webLogEnabled) {
            webLogger.addPoint(time, loc3d, hPositionUncertaintyInMeters, headingRad, status, source);
        }
    }

    public final void addWifiScan(ArrayList scanResultList, SLCoordinate3D loc3d, SLLocationStatus status) {
        if (wifiCollectEnabled) {
            WifiScanPayload payload = new WifiScanPayload(scanResultList, loc3d, deviceInfo);
            wifiSender.addSample(payload, status);
        }
    }

    public final void stop() {
        webLogStopped = true;
        wifiStopped   = true;
    }
}
