/*
 * Request manager that makes every builder it creates a GlideRequestBuilder and every default
 * options object it stores a GlideRequestOptions. as is the one place builders are created.
 * asBitmap, asDrawable and both load overloads rely on the superclass routing through as before
 * they cast.
 */
package app.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestManager extends RequestManager
{
	public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	/**
	 * Options of another type are copied into a fresh GlideRequestOptions through applyOptions, so
	 * whatever reaches the superclass is always a GlideRequestOptions.
	 */
	@Override
	protected void setRequestOptions(RequestOptions requestOptions)
	{
		if (requestOptions instanceof GlideRequestOptions)
			super.setRequestOptions(requestOptions);
		else
			super.setRequestOptions(new GlideRequestOptions().applyOptions(requestOptions));
	}

	/**
	 * Builders come out as GlideRequestBuilder; the casts in asBitmap, asDrawable and load hold
	 * only if the superclass builds through as.
	 */
	@Override
	public <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
		// glide and context are fields inherited from RequestManager. Each call returns a new
		// builder, so settings made on one builder do not reach another.
		return new GlideRequestBuilder<>(glide, this, resourceClass, context);
	}

	@Override
	public RequestBuilder<Bitmap> asBitmap() {
		return (GlideRequestBuilder<Bitmap>) super.asBitmap();
	}

	@Override
	public RequestBuilder<Drawable> asDrawable() {
		return (GlideRequestBuilder<Drawable>) super.asDrawable();
	}

	/**
	 * Both loads reuse asDrawable and set the model on that builder.
	 */
	@Override
	public RequestBuilder<Drawable> load(Uri uri) {
		RequestBuilder<Drawable> builder = asDrawable();
		builder.load(uri);
		return (GlideRequestBuilder) builder;
	}

	@Override
	public RequestBuilder<Drawable> load(String string) {
		RequestBuilder<Drawable> builder = asDrawable();
		builder.load(string);
		return (GlideRequestBuilder) builder;
	}
}
