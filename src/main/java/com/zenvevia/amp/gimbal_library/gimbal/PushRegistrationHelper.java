/*
 * Passes a fixed GCM sender id to the Gimbal SDK to register for push messages.
 */
package com.zenvevia.amp.gimbal_library.gimbal;

import com.gimbal.android.Gimbal;

public class PushRegistrationHelper {
    public static void registerForPush(){
        String gcmSenderId = "YOUR_GCM_SENDER_ID";
        if(gcmSenderId != null){
            Gimbal.registerForPush(gcmSenderId);
        }
    }
}
