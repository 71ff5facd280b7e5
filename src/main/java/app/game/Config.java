/*
 * Keeps the static purchase settings and order flags as shared class state. configure overwrites a
 * setting only when the new value is usable, and it always strips '+' from itemDesc. sendOrder
 * takes one of two paths: a number equal to pendingOrder only switches enabled on, and any other
 * number clears GameCanvas flags, marks the order as sent and asks GameMain.ins to send an SMS
 * built from smsCode. encode passes its argument straight to DeviceInfo.getAttribute.
 */
package app.game;

import android.app.AlertDialog;

import com.tencent.tmgp.lxwxgamemain.GameMain;
import com.tencent.tmgp.lxwxgamemain.GameView;

public final class Config {
    /**
     * Set to true only by sendOrder, when the number it receives equals pendingOrder; isEnabled
     * reads it.
     */
    public static boolean enabled;
    /**
     * True once sendOrder has issued an SMS request. A matching pendingOrder call clears it.
     */
    public static boolean sent = false;
    public static int smsCount = 0;
    static String shopId = "001";
    static String channelId = "001";
    static String unitId = "01";
    static String smsCode = "01";
    static String payCode = "101";
    static int price = 2;
    static String itemName = "【道具名称或产品名称】";
    static String itemDesc = "由cp来填写道具或者激活说明";
    static String serviceNumber = "010-12345678";
    static String carrier = "01";
    /**
     * Compared against the argument of sendOrder. At -1, only a call with -1 takes the enabling
     * branch.
     */
    public static int pendingOrder = -1;
    public static int orderState = 0;

    public static String encode(String str) {
        return DeviceInfo.getAttribute(str);
    }

    public static void reset() {
    }

    /**
     * Returns early on a pendingOrder match without sending anything. Otherwise it resets smsCount
     * to 0 and clears GameMain.sendOff before it hands off the send.
     */
    public static void sendOrder(int number) {
        if (number == pendingOrder) {
            enabled = true;
            sent = false;
            return;
        }
        GameCanvas.clearFlags();
        sent = true;
        smsCount = 0;
        new AlertDialog.Builder(GameView.context);
        GameMain.sendOff = false;
        // The current smsCode string goes through ImageEffects.parseIntOrZero before it reaches
        // sendSMS.
        GameMain.ins.sendSMS(ImageEffects.parseIntOrZero(smsCode));
    }

    /**
     * Each string argument replaces its field only when it is non-null and non-empty, and newPrice
     * only when it is above 0. A call with null, "" or 0 keeps the current value.
     */
    public static void configure(String newShopId, String newChannelId, String newUnitId, String newPayCode,
                                 int newPrice, String newItemName, String newItemDesc, String newServiceNumber, String newCarrier, String newSmsCode) {
        if (newShopId != null && newShopId.length() > 0) {
            shopId = newShopId;
        }
        if (newChannelId != null && newChannelId.length() > 0) {
            channelId = newChannelId;
        }
        if (newUnitId != null && newUnitId.length() > 0) {
            unitId = newUnitId;
        }
        if (newPayCode != null && newPayCode.length() > 0) {
            payCode = newPayCode;
        }
        if (newPrice > 0) {
            price = newPrice;
        }
        if (newItemName != null && newItemName.length() > 0) {
            itemName = newItemName;
        }
        if (newItemDesc != null && newItemDesc.length() > 0) {
            itemDesc = newItemDesc;
        }
        if (newServiceNumber != null && newServiceNumber.length() > 0) {
            serviceNumber = newServiceNumber;
        }
        if (newCarrier != null && newCarrier.length() > 0) {
            carrier = newCarrier;
        }
        if (newSmsCode != null && newSmsCode.length() > 0) {
            smsCode = newSmsCode;
        }
        // Runs on every call, even when itemDesc was not replaced.
        itemDesc = GameCanvas.removeChar(itemDesc, '+');
    }

    public static String emptyText() {
        return "";
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static String gameName() {
        return "QQ游戏中心";
    }

    public static int version() {
        return 1;
    }
}
