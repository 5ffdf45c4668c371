// Stand-in for Google Maps, which needs Google Play services that these machines lack: a
// Robolectric shadow of a Marker on a ShadowGoogleMap, made from its MarkerOptions. See README.md.
package playservices;

import android.view.View;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(Marker.class)
public class ShadowMarker {

    @RealObject
    private Marker realMarker;
    private ShadowGoogleMap map;
    private MarkerOptions options;
    private Object tag;
    private View infoWindow;

    @Implementation
    protected void __constructor__(zzt delegate) {
    }

    void setUp(ShadowGoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    @Implementation
    protected LatLng getPosition() {
        return options.getPosition();
    }

    @Implementation
    protected String getTitle() {
        return options.getTitle();
    }

    @Implementation
    protected void setTag(Object tag) {
        this.tag = tag;
    }

    @Implementation
    protected Object getTag() {
        return tag;
    }

    @Implementation
    protected void showInfoWindow() {
        infoWindow = map.infoWindowFor(realMarker);
    }

    /** What the icon's descriptor carries: the hue of a default marker, or null for none. */
    public Object getIcon() {
        return options.getIcon() == null ? null : ObjectWrapper.unwrap(options.getIcon().zzb());
    }

    public View getInfoWindow() {
        return infoWindow;
    }
}
