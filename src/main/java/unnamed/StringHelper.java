/*
 * Text helpers: a blank-string test and the date format used in document names.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text checks and the date format used in document and file names.
 */
public class StringHelper
{
    public static boolean isEmpty(String text)
    {
        // Null and whitespace-only text both count as empty; for example, "  " gives true.
        return text == null || text.trim().length() == 0;
    }

    /**
     * Holds no ':' or '/', since the result becomes part of file names.
     */
    public static String formatDate(long time)
    {
        // Locale.US keeps Western digits on any device locale. The first 10 characters hold the
        // day, which CaptureTest compares against document names.
        return new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.US).format(new Date(time));
    }
}
