// Stand-in for Google Maps, which needs Google Play services that these machines lack: a
// Robolectric shadow of MapView that hands its one GoogleMap (a ShadowGoogleMap) to the callback
// on the main looper. Listed in src/test/resources/robolectric.properties. See README.md.
package playservices;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(MapView.class)
public class ShadowMapView extends ShadowViewGroup {

    private GoogleMap map;

    @Implementation
    protected void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(getMap());
            }
        });
    }

    public GoogleMap getMap() {
        if (map == null) {
            map = Shadow.newInstanceOf(GoogleMap.class);
        }
        return map;
    }
}
