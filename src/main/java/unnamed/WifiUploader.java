package unnamed;

final class WifiUploader implements Runnable {

    private TimedSampleQueue wifiSender;

    private BaseUploader owner;




    public WifiUploader(BaseUploader owner, TimedSampleQueue wifiSender) {
        this.owner      = owner;
        this.wifiSender = wifiSender;
        new Thread(this, "SendWifi thread").start();
    }

    public final void run() {
        while (!owner.wifiStopped || (wifiSender.size() > 0)) {
            if (owner.sendWifi(wifiSender.takeFirst())) {
                wifiSender.removeFirst();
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
