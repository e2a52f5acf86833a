/*
 * Firebase instance-ID service whose token-refresh callback only calls the base implementation.
 */
package com.jallalio.moree.tvApp;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class InstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        super.onTokenRefresh();
    }
}
