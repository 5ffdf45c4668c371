// Stand-in for Firebase's push token, which needs Google Play services that these machines lack:
// a Robolectric shadow that gives this install one token, made at the first call and kept.
// See README.md.
package playservices;

import com.google.firebase.iid.FirebaseInstanceId;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    private String token;

    @Implementation
    protected String getToken() {
        // Never null, unlike Firebase's own getToken.
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
