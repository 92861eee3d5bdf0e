// Stand-in for the Market billing service's AIDL interface (IMarketBillingService, retired with
// in-app billing v2; no registry serves it), under the minified name the project imports
// (com.valdaza.billing.BillingService). Its one call carries a request Bundle and returns the answer.
package com.android.a.a;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface a extends IInterface {

    Bundle sendBillingRequest(Bundle request) throws RemoteException;
}
