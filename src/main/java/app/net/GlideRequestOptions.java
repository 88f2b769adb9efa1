/*
 * RequestOptions subclass whose overrides each run the RequestOptions method and cast the result
 * to GlideRequestOptions, so chained option calls stay on this type. GlideRequestManager converts
 * any default options it receives into this class through applyOptions. The class is final, so no
 * subclass can take its place.
 */
package app.net;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable
{
	/**
	 * Applies options through apply and returns this type. GlideRequestManager uses it to wrap options
	 * that are not GlideRequestOptions.
	 */
	public GlideRequestOptions applyOptions(BaseRequestOptions<?> options) {
		return (GlideRequestOptions) super.apply(options);
	}

	/**
	 * The cast relies on the copy keeping this runtime class.
	 */
	@Override
	public GlideRequestOptions clone() {
		return (GlideRequestOptions) super.clone();
	}

	@Override
	public GlideRequestOptions optionalCenterInside() {
		return (GlideRequestOptions) super.optionalCenterInside();
	}

	@Override
	public GlideRequestOptions transform(Transformation<Bitmap> transform) {
		return (GlideRequestOptions) super.transform(transform);
	}

	@Override
	public GlideRequestOptions optionalCenterCrop() {
		return (GlideRequestOptions) super.optionalCenterCrop();
	}

	/**
	 * The argument's type must match the option's type parameter. For example, an Option<Integer>
	 * takes an Integer.
	 */
	@Override
	public <Y> GlideRequestOptions set(Option<Y> option, Y argument) {
		return (GlideRequestOptions) super.set(option, argument);
	}

	@Override
	public GlideRequestOptions decode(Class<?> decodeClass) {
		return (GlideRequestOptions) super.decode(decodeClass);
	}

	@Override
	public GlideRequestOptions error(int resourceId) {
		return (GlideRequestOptions) super.error(resourceId);
	}

	@Override
	public GlideRequestOptions downsample(DownsampleStrategy strategy) {
		return (GlideRequestOptions) super.downsample(strategy);
	}

	@Override
	public GlideRequestOptions placeholder(int resourceId) {
		return (GlideRequestOptions) super.placeholder(resourceId);
	}

	@Override
	public GlideRequestOptions skipMemoryCache(boolean flag)
	{
		return (GlideRequestOptions) super.skipMemoryCache(flag);
	}

	@Override
	public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
		return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
	}

	@Override
	public GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
		return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
	}

	@Override
	public GlideRequestOptions priority(Priority priority) {
		return (GlideRequestOptions) super.priority(priority);
	}

	/**
	 * After lock, RequestOptions refuses further changes unless auto-cloning is on. In that case
	 * changes act on a copy, which must also be this class for the casts to hold.
	 */
	@Override
	public GlideRequestOptions lock() {
		return (GlideRequestOptions) super.lock();
	}

	@Override
	public GlideRequestOptions optionalFitCenter() {
		return (GlideRequestOptions) super.optionalFitCenter();
	}

	@Override
	public GlideRequestOptions autoClone() {
		return (GlideRequestOptions) super.autoClone();
	}

	/**
	 * Width and height are target sizes in pixels.
	 */
	@Override
	public GlideRequestOptions override(int width, int height) {
		return (GlideRequestOptions) super.override(width, height);
	}

	/**
	 * Merges the given options into this object. applyOptions calls super.apply directly, so both
	 * paths end in the same cast.
	 */
	@Override
	public GlideRequestOptions apply(BaseRequestOptions<?> options)
	{
		return (GlideRequestOptions) super.apply(options);
	}
}
