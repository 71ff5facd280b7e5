/*
 * Holds a device name taken from the MIDlet-Description application property, and answers
 * exact-name checks and property lookups.
 */
package app.game;

public final class DeviceInfo {
    public static String deviceName;

    static {
        DeviceInfo.deviceName = "";
    }

    public static void readDeviceName() {
        try {
            final String str = GameBridge.current.getProperty("MIDlet-Description");
            if (str != null) {
                // Keeps the trimmed text after the last character code 44; with none, lastIndexOf
                // returns -1 and the whole description is kept.
                DeviceInfo.deviceName = str.substring(str.lastIndexOf(44) + 1, str.length()).trim();
            }
        }
        catch (Exception ex) {}
        System.out.println("device=" + DeviceInfo.deviceName);
    }

    public static boolean isDevice(final String s) {
        return DeviceInfo.deviceName != null && s != null && DeviceInfo.deviceName.equals(s);
    }

    public static String getAttribute(final String key) {
        String property;
        try {
            property = GameBridge.current.getProperty(key);
        }
        catch (Exception ex) {
            // Any lookup failure is logged and turned into an empty string.
            System.out.println(new StringBuilder(String.valueOf(key)).append("!!").toString());
            property = "";
        }
        return property;
    }
}
