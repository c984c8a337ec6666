package cn.bmob.v3.datatype;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the Bmob SDK's date column: a time to the second, as "yyyy-MM-dd HH:mm:ss".
 */
public class BmobDate implements Serializable {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
    private final String date;

    public BmobDate(Date date) {
        this.date = new SimpleDateFormat(FORMAT, Locale.CHINA).format(date);
    }

    public String getDate() {
        return date;
    }

    /**
     * @return the milliseconds of a date as getDate gives it, or -1 when it is not one
     */
    public static long getTimeStamp(String date) {
        try {
            return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
