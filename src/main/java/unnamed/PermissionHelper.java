/*
 * A shared singleton that checks each given permission and requests only those not yet granted,
 * all in one call. Nothing is requested when every permission is already granted.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the activity for the permissions not yet granted. Their result goes to the activity, which
 * ignores this request code.
 */
public class PermissionHelper
{
    /**
     * The request goes out under this code, and its result reaches the activity under the same
     * number.
     */
    private static final int REQUEST_CODE = 200;
    private static final PermissionHelper instance = new PermissionHelper();

    public static PermissionHelper getInstance()
    {
        return instance;
    }

    public void requestPermissions(Context context, String... permissions)
    {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions)
        {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (!missing.isEmpty())
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQUEST_CODE);
    }
}
