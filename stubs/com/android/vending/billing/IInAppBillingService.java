// Stand-in for the Play Store's in-app billing service interface (AIDL IInAppBillingService), written by hand as
// an IInterface with its Binder Stub; the host binds the store's binder in this process, so the client reaches
// the store's Stub itself.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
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
            return (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
