/*
 * Adapts a Glide drawable request listener so that a no-argument Kotlin function runs when a
 * drawable is ready. A failed load runs nothing.
 */
package app.image.listener;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ImageLoadListener implements RequestListener<Drawable>
{
	public final Function0<Unit> callback;
	
	public ImageLoadListener(Function0<Unit> callback)
	{
	   this.callback = callback;
	}
	
	@Override
	public boolean onResourceReady(
						Drawable resource,
						Object model,
						Target<Drawable> target,
						DataSource dataSource,
						boolean isFirstResource
				  )
	{
	   // Glide calls this listener before it hands the drawable to the target, so the callback
	   // runs before the image appears.
	   callback.invoke();
	   // Returning false lets Glide go on to set the drawable on the target. Returning true would
	   // leave the target untouched.
	   return false;
	}
	
	@Override
	public boolean onLoadFailed(
						 GlideException e,
						 Object model,
						 Target<Drawable> target,
						 boolean isFirstResource
				  )
	{
	   // Returning false keeps Glide's normal failure handling for the target.
	   return false;
	}
}
