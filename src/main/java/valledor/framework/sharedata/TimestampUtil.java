/*
 * Formats the current local time as a 14-digit string of year, month, day, hour, minute and
 * second, using one shared formatter.
 */
package valledor.framework.sharedata;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class TimestampUtil
{
    private static SimpleDateFormat formatter;

	public static String currentTimestamp() {
		return formatter.format(Calendar.getInstance().getTime());
	}

    static {
        TimestampUtil.formatter = new SimpleDateFormat("yyyyMMddHHmmss");
    }
}
