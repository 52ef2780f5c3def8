// Stand-in for the Play Store's in-app billing service interface (AIDL IInAppBillingService), written by hand as
// an IInterface with its Binder Stub (service side) and Proxy (client side of another process).
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** skus: ITEM_ID_LIST. Answer: RESPONSE_CODE, DETAILS_LIST (SKU JSON). */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException;

    /** Answer: RESPONSE_CODE, BUY_INTENT (a PendingIntent to the store's purchase screen). */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, Bundle extras) throws RemoteException;

    /** Answer: RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /** Answer as getPurchases, consumed purchases included. */
    Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extras) throws RemoteException;

    Bundle acknowledgePurchase(int apiVersion, String packageName, String purchaseToken, Bundle extras) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        // Every call sends: api version, package name, two strings and a bundle (unused ones null).
        @Override
        protected boolean onTransact(int code, Parcel in, Parcel out, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                out.writeString(DESCRIPTOR);
                return true;
            }
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 6) {
                return super.onTransact(code, in, out, flags);
            }
            in.enforceInterface(DESCRIPTOR);
            int api = in.readInt();
            String pkg = in.readString();
            String s1 = in.readString();
            String s2 = in.readString();
            Bundle b = in.readBundle(getClass().getClassLoader());
            Object result;
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: result = isBillingSupported(api, pkg, s1); break;
                case 1: result = getSkuDetails(api, pkg, s1, b); break;
                case 2: result = getBuyIntent(api, pkg, s1, s2, b); break;
                case 3: result = getPurchases(api, pkg, s1, s2); break;
                case 4: result = getPurchaseHistory(api, pkg, s1, s2, b); break;
                case 5: result = acknowledgePurchase(api, pkg, s1, b); break;
                default: result = consumePurchase(api, pkg, s1); break;
            }
            out.writeNoException();
            if (result instanceof Integer) {
                out.writeInt((Integer) result);
            } else {
                out.writeBundle((Bundle) result);
            }
            return true;
        }

        private static class Proxy implements IInAppBillingService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int call, int api, String pkg, String s1, String s2, Bundle b) throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    in.writeInt(api);
                    in.writeString(pkg);
                    in.writeString(s1);
                    in.writeString(s2);
                    in.writeBundle(b);
                    remote.transact(FIRST_CALL_TRANSACTION + call, in, out, 0);
                    out.readException();
                    return out;
                } catch (RuntimeException | RemoteException e) {
                    out.recycle();
                    throw e;
                } finally {
                    in.recycle();
                }
            }

            private int number(Parcel out) {
                try {
                    return out.readInt();
                } finally {
                    out.recycle();
                }
            }

            private Bundle bundle(Parcel out) {
                try {
                    return out.readBundle(getClass().getClassLoader());
                } finally {
                    out.recycle();
                }
            }

            @Override
            public int isBillingSupported(int api, String pkg, String type) throws RemoteException {
                return number(call(0, api, pkg, type, null, null));
            }

            @Override
            public Bundle getSkuDetails(int api, String pkg, String type, Bundle skus) throws RemoteException {
                return bundle(call(1, api, pkg, type, null, skus));
            }

            @Override
            public Bundle getBuyIntent(int api, String pkg, String sku, String type, Bundle extras) throws RemoteException {
                return bundle(call(2, api, pkg, sku, type, extras));
            }

            @Override
            public Bundle getPurchases(int api, String pkg, String type, String token) throws RemoteException {
                return bundle(call(3, api, pkg, type, token, null));
            }

            @Override
            public Bundle getPurchaseHistory(int api, String pkg, String type, String token, Bundle extras) throws RemoteException {
                return bundle(call(4, api, pkg, type, token, extras));
            }

            @Override
            public Bundle acknowledgePurchase(int api, String pkg, String token, Bundle extras) throws RemoteException {
                return bundle(call(5, api, pkg, token, null, extras));
            }

            @Override
            public int consumePurchase(int api, String pkg, String token) throws RemoteException {
                return number(call(6, api, pkg, token, null, null));
            }
        }
    }
}
