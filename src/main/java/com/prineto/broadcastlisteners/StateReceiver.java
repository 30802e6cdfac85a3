/*
 * Handles two app broadcasts. A presence-change broadcast updates the user's presence. A
 * communication-service-state broadcast first relaunches the communication SDK and then updates
 * presence. In both cases the presence update runs only when the intent carries extras, using the
 * is_trigger_after_delay flag.
 */
package com.prineto.broadcastlisteners;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.prineto.controllers.AppController;
import com.prineto.utils.Helpers;

/*
 * Receives presence state changes and communication service state updates
 */
public class StateReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Helpers.log(Log.ERROR, "StateReceiver", "[Triggered]");


        if (intent != null) {

            if (intent.getAction().contentEquals("com.prineto.PRESENCE_STATE_CHANGE")) {

                Helpers.log(Log.ERROR, "StateReceiver", "[Action] > PRESENCE_STATE_INTENT_ACTION");

                if (intent.getExtras() != null) {

                    // The flag defaults to false when the extra is absent.
                    boolean setTriggerAfterDelay = intent.getBooleanExtra("is_trigger_after_delay", false);
                    AppController.getInstance().updateUserPresenceState(setTriggerAfterDelay);

                }
            }


            // This is a separate if, not an else-if, but an action can equal only one of the two
            // strings, so at most one branch runs.
            if (intent.getAction().contentEquals("com.prineto.COMMUNICATION_SERVICE_STATE_INTENT_ACTION")) {

                Helpers.log(Log.ERROR, "StateReceiver", "[Action] > COMMUNICATION_SERVICE_STATE_INTENT_ACTION");
                Helpers.log(Log.ERROR, "StateReceiver", "[CommunicationServiceWrapper] > Stopped. Now restarting again");

                // Restart Communication SDK if it is stopped !!
                AppController.getInstance().launchCommunicationSDK(false);

                // The relaunch above runs whether or not extras exist; only the presence update
                // depends on them.
                if (intent.getExtras() != null) {

                    boolean setTriggerAfterDelay = intent.getBooleanExtra("is_trigger_after_delay", false);
                    AppController.getInstance().updateUserPresenceState(setTriggerAfterDelay);

                }
            }

        }
    }
}
