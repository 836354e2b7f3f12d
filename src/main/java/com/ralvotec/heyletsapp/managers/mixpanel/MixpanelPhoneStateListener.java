/*
 * Tracks one event through the Mixpanel singleton for each ringing call that arrives with a
 * non-empty caller number; Mixpanel.init registers it.
 */
package com.ralvotec.heyletsapp.managers.mixpanel;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class MixpanelPhoneStateListener extends PhoneStateListener {

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (!TextUtils.isEmpty(incomingNumber)) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				Mixpanel.getInstance().track("User_Recieved_Phone_Call");
			}
		}
	}

}
