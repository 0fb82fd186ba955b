package unnamed;

final class WebLogUploader implements Runnable {

    private PositionBuffer webLogger;

    private BaseUploader owner;



    public WebLogUploader(BaseUploader owner, PositionBuffer webLogger) {
        this.owner      = owner;
        this.webLogger  = webLogger;
        new Thread(this, "WebLogger thread").start();
    }

    public final void run() {
        while (true) {
            if (owner.webLogStopped && ((webLogger.getSize() == 0))) {
                break;
            }
            // upload a whole batch when enough points are buffered, otherwise fall back to the head
            if (webLogger.getSize() >= 25
                    && owner.uploadNavState(new NavStateLog(webLogger.getBatch(),
                                                            owner.deviceInfo.getUserId(),
                                                            owner.deviceInfo.getMapId(),
                                                            owner.deviceInfo.getCustomerId(),
                                                            owner.deviceInfo.getMapVersionId(),
                                                            Settings.getInstance().getSdkVersion())))
            {
                webLogger.removeBatch();
            } else if (owner.uploadNavState(new NavStateLog(webLogger.waitForHead(),
                                                            owner.deviceInfo.getUserId(),
                                                            owner.deviceInfo.getMapId(),
                                                            owner.deviceInfo.getCustomerId(),
                                                            owner.deviceInfo.getMapVersionId(),
                                                            Settings.getInstance().getSdkVersion())))
            {
                webLogger.removeHead();
            } else {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
