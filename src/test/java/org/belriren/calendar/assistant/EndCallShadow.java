/*
 * Replaces TelephonyManager's hidden getITelephony with a dynamic proxy that implements both the
 * internal ITelephony and the app's own ITelephony. Every endCall on either interface increments a
 * static counter and answers true.
 */
package org.belriren.calendar.assistant;

import android.telephony.TelephonyManager;
import java.lang.reflect.Proxy;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Stands in for the phone system's hidden call control: getITelephony hands in an ITelephony
 * that counts endCall.
 */
@Implements(TelephonyManager.class)
public class EndCallShadow extends ShadowTelephonyManager {
    /**
     * Static and shared by every test in the run; nothing here resets it.
     */
    static int endCalls;

    @Implementation
    protected static com.android.internal.telephony.ITelephony getITelephony() {
        // Implementing both interfaces lets callers cast the proxy to either type.
        return (com.android.internal.telephony.ITelephony) Proxy.newProxyInstance(
                EndCallShadow.class.getClassLoader(),
                new Class<?>[] {com.android.internal.telephony.ITelephony.class,
                        org.belriren.calendar.ITelephony.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("endCall")) {
                        endCalls++;
                        return true;
                    }
                    return null;
                });
    }
}
