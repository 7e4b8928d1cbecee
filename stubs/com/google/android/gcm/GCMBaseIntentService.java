// Stand-in for the old GCM client helper's GCMBaseIntentService, served nowhere: hands a RECEIVE
// intent to onMessage and a REGISTRATION intent to onRegistered, onUnregistered or onError by its
// extras.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public abstract class GCMBaseIntentService extends IntentService {

    /**
     * Unlike the GCM helper, which keeps the sender ids, this stub ignores them.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
                onMessage(this, intent);
            } else if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
                // Every error goes straight to onError here, while the GCM helper first retries
                // SERVICE_NOT_AVAILABLE with backoff.
                if (intent.getStringExtra("error") != null) {
                    onError(this, intent.getStringExtra("error"));
                } else if (intent.getStringExtra("unregistered") != null) {
                    onUnregistered(this, intent.getStringExtra("unregistered"));
                } else {
                    onRegistered(this, intent.getStringExtra("registration_id"));
                }
            }
        } finally {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
