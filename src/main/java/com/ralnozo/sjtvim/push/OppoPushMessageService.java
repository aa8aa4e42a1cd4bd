package com.ralnozo.sjtvim.push;

import android.content.Context;
import android.util.Log;

import com.coloros.mcssdk.PushService;

/**
 * Each overload calls super first and then only logs. They differ only by message parameter type.
 */
public class OppoPushMessageService extends PushService
{
	@Override
	public void a(Context context, com.coloros.mcssdk.e.b_2 registerResult)
	{
		super.a(context, registerResult);
	}

	@Override
	public void a(Context context, com.coloros.mcssdk.e.d_2 message) {
		// Only this overload passes the application context to super.
		super.a(context.getApplicationContext(), message);

		String msg = message.a();
		Log.e(OppoPushMessageService.class.getSimpleName(), "Receive SptDataMessage:" + msg);
		Log.e("---processMessage---","SptDataMessage");
	}


	@Override
	public void a(Context context, com.coloros.mcssdk.e.a_2 message)
	{

		super.a(context,message);
		String msg = message.a();
		Log.e(OppoPushMessageService.class.getSimpleName(), "Receive AppMessage:" + msg);
		Log.e("---processMessage---","AppMessage");
	}
}
