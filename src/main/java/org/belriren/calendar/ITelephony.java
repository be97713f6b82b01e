package org.belriren.calendar;

import android.os.RemoteException;

/**
 * Call control handed in by the phone system through TelephonyManager's hidden getITelephony;
 * the ticket screen's overlay uses it to hang up.
 */
public interface ITelephony {
    boolean endCall() throws RemoteException;
}
