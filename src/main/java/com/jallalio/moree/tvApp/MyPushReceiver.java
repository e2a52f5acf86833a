/*
 * Routes Backendless push broadcasts to MyPushService, named here as the service that handles each
 * incoming message.
 */
package com.jallalio.moree.tvApp;

import com.backendless.push.BackendlessBroadcastReceiver;
import com.backendless.push.BackendlessPushService;

public class MyPushReceiver extends BackendlessBroadcastReceiver
{
  @Override
  public Class<? extends BackendlessPushService> getServiceClass()
  {
    return MyPushService.class;
  }

}
