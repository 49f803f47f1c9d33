/*
 * Static lookup from a runtime permission name to the name of its permission group. It is filled
 * once when the class initializes, and each block is gated on the device's SDK level. On API 22
 * the map holds only the 8 ungated entries; on API 33 or later it holds 40 distinct keys. A
 * permission with no entry gives null from get.
 */
package calvarix;

import android.os.Build;
import android.util.ArrayMap;

public abstract class PermissionGroups {

    /**
     * Статическая коллекция, сопоставляющая разрешения с группами разрешений.
     */
    public static final ArrayMap<String, String> groups = new ArrayMap<>();

    static {
        // The SDK level is read a single time because the map is built only when the class
        // initializes, so its entries reflect the platform the process runs on.
        int sdkVersion = Build.VERSION.SDK_INT;
        /* since API 29 */
        if (sdkVersion >= 29) {
            groups.put("android.permission.ACTIVITY_RECOGNITION", "android.permission-group.ACTIVITY_RECOGNITION");
            // This key stays in STORAGE only on API 29 to 32; the API 33 block below replaces the
            // value.
            groups.put("android.permission.ACCESS_MEDIA_LOCATION", "android.permission-group.STORAGE");
            groups.put("android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission-group.LOCATION");
        }
        /* since API 28 */
        if (sdkVersion >= 28) {
            groups.put("android.permission.READ_CALL_LOG", "android.permission-group.CALL_LOG");
            groups.put("android.permission.WRITE_CALL_LOG", "android.permission-group.CALL_LOG");
            groups.put("android.permission.PROCESS_OUTGOING_CALLS", "android.permission-group.CALL_LOG");
            groups.put("android.permission.ACCEPT_HANDOVER", "android.permission-group.PHONE");
        }
        /* since API 26 */
        if (sdkVersion >= 26) {
            groups.put("android.permission.ANSWER_PHONE_CALLS", "android.permission-group.PHONE");
            groups.put("android.permission.READ_PHONE_NUMBERS", "android.permission-group.PHONE");
        }
        /* since API 23 */
        if (sdkVersion >= 23) {
            // Below API 23 none of these permissions gets an entry, so looking them up returns
            // null.
            groups.put("android.permission.READ_CONTACTS", "android.permission-group.CONTACTS");
            groups.put("android.permission.WRITE_CONTACTS", "android.permission-group.CONTACTS");
            groups.put("android.permission.GET_ACCOUNTS", "android.permission-group.CONTACTS");
            groups.put("android.permission.READ_PHONE_STATE", "android.permission-group.PHONE");
            groups.put("android.permission.CALL_PHONE", "android.permission-group.PHONE");
            groups.put("com.android.voicemail.permission.ADD_VOICEMAIL", "android.permission-group.PHONE");
            groups.put("android.permission.USE_SIP", "android.permission-group.PHONE");
            groups.put("android.permission.SEND_SMS", "android.permission-group.SMS");
            groups.put("android.permission.RECEIVE_SMS", "android.permission-group.SMS");
            groups.put("android.permission.READ_SMS", "android.permission-group.SMS");
            groups.put("android.permission.RECEIVE_MMS", "android.permission-group.SMS");
            groups.put("android.permission.RECEIVE_WAP_PUSH", "android.permission-group.SMS");
            groups.put("android.permission.BODY_SENSORS", "android.permission-group.SENSORS");
        }
        /* since API 31 */
        if (sdkVersion >= 31) {
            // The nearby-device entries need API 31. For example, on API 30 BLUETOOTH_SCAN has no
            // entry.
            groups.put("android.permission.BLUETOOTH_ADVERTISE", "android.permission-group.NEARBY_DEVICES");
            groups.put("android.permission.BLUETOOTH_CONNECT", "android.permission-group.NEARBY_DEVICES");
            groups.put("android.permission.BLUETOOTH_SCAN", "android.permission-group.NEARBY_DEVICES");
            groups.put("android.permission.UWB_RANGING", "android.permission-group.NEARBY_DEVICES");
        }
        /* since API 33 */
        if(sdkVersion >= 33){
            groups.put("android.permission.POST_NOTIFICATIONS", "android.permission-group.NOTIFICATIONS");
            groups.put("android.permission.READ_MEDIA_AUDIO", "android.permission-group.READ_MEDIA_AURAL");
            groups.put("android.permission.READ_MEDIA_IMAGES", "android.permission-group.READ_MEDIA_VISUAL");
            groups.put("android.permission.READ_MEDIA_VIDEO", "android.permission-group.READ_MEDIA_VISUAL");
            // This overwrites the STORAGE value set in the API 29 block, so from API 33 on
            // ACCESS_MEDIA_LOCATION maps to READ_MEDIA_VISUAL.
            groups.put("android.permission.ACCESS_MEDIA_LOCATION", "android.permission-group.READ_MEDIA_VISUAL");
            groups.put("android.permission.NEARBY_WIFI_DEVICES", "android.permission-group.NEARBY_DEVICES");
            groups.put("android.permission.BODY_SENSORS_BACKGROUND", "android.permission-group.SENSORS");
        }
        // These eight entries are added on every SDK level, after all the gated blocks. None of
        // their keys appears in a gated block, so they replace nothing added earlier.
        groups.put("android.permission.READ_CALENDAR", "android.permission-group.CALENDAR");
        groups.put("android.permission.WRITE_CALENDAR", "android.permission-group.CALENDAR");
        groups.put("android.permission.READ_EXTERNAL_STORAGE", "android.permission-group.STORAGE");
        groups.put("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission-group.STORAGE");
        groups.put("android.permission.ACCESS_FINE_LOCATION", "android.permission-group.LOCATION");
        groups.put("android.permission.ACCESS_COARSE_LOCATION", "android.permission-group.LOCATION");
        groups.put("android.permission.RECORD_AUDIO", "android.permission-group.MICROPHONE");
        groups.put("android.permission.CAMERA", "android.permission-group.CAMERA");
    }

}
