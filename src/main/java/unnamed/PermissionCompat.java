package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Permission checks that work on every supported API level.
 */
public class PermissionCompat
{
    public static int checkSelfPermission(Context context, String permission)
    {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
