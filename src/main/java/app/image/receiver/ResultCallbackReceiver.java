/*
 * Forwards each result sent to this ResultReceiver to a Kotlin function that takes the result code
 * and the bundle. It runs on the handler's thread when a handler is given.
 */
package app.image.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ResultCallbackReceiver extends ResultReceiver
{
	public final Function2<? super Integer, ? super Bundle, Unit> callback;
	
	public ResultCallbackReceiver(Handler handler, Function2<? super Integer, ? super Bundle, Unit> callback)
	{
		super(handler);
		this.callback = callback;
	}
	
	@Override
	public void onReceiveResult(int resultCode, Bundle bundle)
	{
		super.onReceiveResult(resultCode, bundle);
		
		// Any exception from the callback is printed and swallowed here, so it does not spread
		// into the thread that delivered the result.
		try
		{
		   callback.invoke(resultCode, bundle);
		}
		catch (Exception e)
		{
		   e.printStackTrace();
		}
	}
}
