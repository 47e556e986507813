/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

/**
 * Sends where the device is: its last known position (there is no map to pick a place on), named
 * by its coordinates.
 */
public class DefaultLocationPlugin implements IPluginModule {
    private static final String[] PERMISSIONS = {android.Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_ic_plugin_location);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.rc_plugin_location);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        Context context = currentFragment.getActivity();
        if (!PermissionCheckUtil.requestPermissions(currentFragment.getActivity(), PERMISSIONS)) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        for (String provider : manager.getProviders(true)) {
            Location known = manager.getLastKnownLocation(provider);
            if (known != null && (location == null || known.getTime() > location.getTime())) {
                location = known;
            }
        }
        if (location == null) {
            Toast.makeText(context, R.string.rc_location_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        String poi = String.format(java.util.Locale.US, "%.5f, %.5f", location.getLatitude(), location.getLongitude());
        LocationMessage content = LocationMessage.obtain(location.getLatitude(), location.getLongitude(), poi, null);
        RongIM.getInstance().sendLocationMessage(Message.obtain(extension.getTargetId(), extension.getConversationType(), content),
                null, null, null);
    }

    /**
     * Empty in this stub; in the IM kit, the map picker's result arrives here and is sent as the
     * location message, while this stub sends straight from onClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
