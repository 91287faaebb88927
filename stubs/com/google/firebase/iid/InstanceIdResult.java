// Stand-in for Firebase's instance-id result (firebase-iid), which needs Play services: the token
// made on this device.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
