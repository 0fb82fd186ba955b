package unnamed;

final class DeviceInfoUploader implements Runnable {

    private DeviceInfo deviceInfo;

    private BaseUploader owner;

    public DeviceInfoUploader(BaseUploader owner, DeviceInfo deviceInfo) {
        this.owner      = owner;
        this.deviceInfo = deviceInfo;
        new Thread(this, "DeviceInfo thread").start();
    }
    public final void run() {
        while (true) {
            deviceInfo.updateSentTime();
            if (owner.uploadDeviceInfo(deviceInfo)) {
                return;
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
