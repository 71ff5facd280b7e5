package valledor.framework.sharedata;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class TimestampUtil
{
    private static SimpleDateFormat formatter;

	public static String currentTimestamp() {
		final Calendar instance = Calendar.getInstance();
		return formatter.format(instance.getTime());
	}

    static {
        TimestampUtil.formatter = new SimpleDateFormat("yyyyMMddHHmmss");
    }
}
