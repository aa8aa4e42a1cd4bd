/*
 * Passes OPPO push service messages to the base PushService. SptDataMessage and AppMessage content
 * is logged after the super call, while command messages go straight to super.
 */
package com.ralnozo.sjtvim.push;

import android.content.Context;
import android.util.Log;

import com.coloros.mcssdk.PushService;

public class OppoPushMessageService extends PushService
{
	@Override
	public void processMessage(Context context, com.coloros.mcssdk.mode.CommandMessage registerResult)
	{
		super.processMessage(context, registerResult);
	}

	@Override
	public void processMessage(Context context, com.coloros.mcssdk.mode.SptDataMessage message) {
		// SptDataMessage is handed to super with the application context. The other two overloads
		// pass on the context they receive.
		super.processMessage(context.getApplicationContext(), message);

		String msg = message.getContent();
		Log.e(OppoPushMessageService.class.getSimpleName(), "Receive SptDataMessage:" + msg);
		Log.e("---processMessage---","SptDataMessage");
	}


	@Override
	public void processMessage(Context context, com.coloros.mcssdk.mode.AppMessage message)
	{

		super.processMessage(context,message);
		String msg = message.getContent();
		Log.e(OppoPushMessageService.class.getSimpleName(), "Receive AppMessage:" + msg);
		Log.e("---processMessage---","AppMessage");
	}
}
