/*
 * Glide request builder whose chaining methods each call the same method on RequestBuilder and
 * cast the result back to GlideRequestBuilder. A chain such as
 * load(uri).placeholder(id).override(w, h) therefore keeps this type all the way through.
 * GlideRequestManager.as is where these builders are created. Each cast holds only while the
 * superclass returns this builder, or a copy that keeps this runtime class; any other return type
 * would throw ClassCastException at the cast.
 */
package app.net;

import android.content.Context;
import android.net.Uri;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable
{
	/**
	 * The transcode class picks what the request produces. For example, Bitmap gives a bitmap
	 * builder and Drawable gives a drawable one, as chosen through GlideRequestManager.as.
	 */
	public GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	/**
	 * The Object overload accepts any model type; the Uri and String overloads below only narrow
	 * the parameter.
	 */
	@Override
	public GlideRequestBuilder<TranscodeType> load(Object model) {
		return (GlideRequestBuilder<TranscodeType>) super.load(model);
	}

	@Override
	public GlideRequestBuilder<TranscodeType> load(Uri uri)
	{
		return (GlideRequestBuilder<TranscodeType>) super.load(uri);
	}

	@Override
	public GlideRequestBuilder<TranscodeType> load(String path)
	{
		return (GlideRequestBuilder<TranscodeType>) super.load(path);
	}

	@Override
	public GlideRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener)
	{
		return (GlideRequestBuilder<TranscodeType>) super.addListener(requestListener);
	}

	/**
	 * Merges the given options into this builder. It takes any BaseRequestOptions, not only
	 * GlideRequestOptions.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions)
	{
		return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
	}

	/**
	 * The cast relies on the copy keeping the GlideRequestBuilder runtime class.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> clone() {
		return (GlideRequestBuilder<TranscodeType>) super.clone();
	}


	@Override
	public GlideRequestBuilder<TranscodeType> optionalCenterInside() {
		return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
	}

	@Override
	public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transform) {
		return (GlideRequestBuilder<TranscodeType>) super.transform(transform);
	}

	@Override
	public GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
		return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
	}

	/**
	 * Y ties the value to the option's type. For example, an Option<Boolean> accepts only a
	 * Boolean.
	 */
	@Override
	public <Y> GlideRequestBuilder<TranscodeType> set(Option<Y> option, Y arg) {
		return (GlideRequestBuilder<TranscodeType>) super.set(option, arg);
	}

	@Override
	public GlideRequestBuilder<TranscodeType> decode(Class<?> decodeClass) {
		return (GlideRequestBuilder<TranscodeType>) super.decode(decodeClass);
	}

	@Override
	public GlideRequestBuilder<TranscodeType> error(int resourceId) {
		return (GlideRequestBuilder<TranscodeType>) super.error(resourceId);
	}

	@Override
	public GlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
		return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
	}

	@Override
	public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
		return (GlideRequestBuilder<TranscodeType>) super.placeholder(resourceId);
	}

	@Override
	public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean flag)
	{
		return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(flag);
	}

	@Override
	public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
		return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
	}

	@Override
	public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
		return (GlideRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(flag);
	}

	@Override
	public GlideRequestBuilder<TranscodeType> priority(Priority priority) {
		return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
	}

	@Override
	public GlideRequestBuilder<TranscodeType> optionalFitCenter() {
		return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
	}

	/**
	 * Once auto-cloning is on, later changes to a locked builder act on a copy. That copy must
	 * still be a GlideRequestBuilder for this and the other casts to hold.
	 */
	@Override
	public GlideRequestBuilder<TranscodeType> autoClone() {
		return (GlideRequestBuilder<TranscodeType>) super.autoClone();
	}

	/**
	 * Width and height are target pixels. For example, override(200, 100) asks for a 200 by 100
	 * result whatever the size of the view.
	 */
	@Override
	public GlideRequestBuilder<TranscodeType> override(int width, int height) {
		return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
	}
}
