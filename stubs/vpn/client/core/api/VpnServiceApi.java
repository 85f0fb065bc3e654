package vpn.client.core.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the VPN engine library (not available here): the binder interface of its service,
 * in the form that AIDL gives. The service runs in the app's own process, so the binder is local.
 */
public interface VpnServiceApi extends IInterface {
    boolean stopConnection(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements VpnServiceApi {
        /**
         * A binder that is not a local VpnServiceApi gives null in this stub, unlike an
         * AIDL-generated Stub, which wraps it in a proxy.
         */
        public static VpnServiceApi asInterface(IBinder binder) {
            return binder instanceof VpnServiceApi ? (VpnServiceApi) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
