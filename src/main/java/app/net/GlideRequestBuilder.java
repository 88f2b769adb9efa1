package app.net;

import android.content.Context;
import android.net.Uri;

import d.c.a.h_2;
import d.c.a.m.l;
import d.c.a.m.m;
import d.c.a.m.t.k;

import java.util.ArrayList;

/**
 * Same pattern as GlideRequestOptions: each override returns the superclass result cast to this
 * builder type, and the cast fails if another class comes back.
 */
public class GlideRequestBuilder<TranscodeType> extends d.c.a.g_2<TranscodeType> implements Cloneable
{
	public GlideRequestBuilder(d.c.a.c_2 glide, h_2 requestManager, Class<TranscodeType> transcodeClass, Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	/**
	 * G, F and H all write the same G field and set J without calling the superclass. The last
	 * call wins.
	 */
	@Override
	public d.c.a.g_2 G(Object model) {
		G = model;
		J = true;
		return this;
	}

	@Override
	public d.c.a.g_2 F(Uri uri)
	{
		G = uri;
		J = true;
		return this;
	}

	@Override
	public d.c.a.g_2 H(String path)
	{
		G = path;
		J = true;
		return this;
	}

	/**
	 * Null listeners are ignored. H is created on the first non-null listener, and each call
	 * appends, so repeated calls add up.
	 */
	@Override
	public d.c.a.g_2 z(d.c.a.q.e_2 requestListener)
	{
		if (requestListener != null)
		{
			if (H == null)
			{
				H = new ArrayList<>();
			}
			H.add(requestListener);
		}
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public d.c.a.g_2 A_2(d.c.a.q.a requestOptions)
	{
		return (GlideRequestBuilder<TranscodeType>) super.A_2(requestOptions);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> clone() {
		return (GlideRequestBuilder<TranscodeType>) super.clone();
	}


	@Override
	public d.c.a.q.a l() {
		return (GlideRequestBuilder<TranscodeType>) super.l();
	}

	@Override
	public d.c.a.q.a t(l transform) {
		return (GlideRequestBuilder<TranscodeType>) super.t(transform);
	}

	@Override
	public d.c.a.q.a k() {
		return (GlideRequestBuilder<TranscodeType>) super.k();
	}

	@Override
	public d.c.a.q.a s(m option, Object arg) {
		return (GlideRequestBuilder<TranscodeType>) super.s(option, arg);
	}

	@Override
	public d.c.a.q.a e(Class decodeClass) {
		return (GlideRequestBuilder<TranscodeType>) super.e(decodeClass);
	}

	@Override
	public d.c.a.q.a h(int resourceId) {
		return (GlideRequestBuilder<TranscodeType>) super.h(resourceId);
	}

	@Override
	public d.c.a.q.a g(d.c.a.m.v.c.k strategy) {
		return (GlideRequestBuilder<TranscodeType>) super.g(strategy);
	}

	@Override
	public d.c.a.q.a p(int resourceId) {
		return (GlideRequestBuilder<TranscodeType>) super.p(resourceId);
	}

	@Override
	public d.c.a.q.a y(boolean flag)
	{
		return (GlideRequestBuilder<TranscodeType>) super.y(flag);
	}

	@Override
	public d.c.a.q.a f(k diskCacheStrategy) {
		return (GlideRequestBuilder<TranscodeType>) super.f(diskCacheStrategy);
	}

	@Override
	public d.c.a.q.a v(boolean flag) {
		return (GlideRequestBuilder<TranscodeType>) super.v(flag);
	}

	@Override
	public d.c.a.q.a q(d.c.a.f_2 priority) {
		return (GlideRequestBuilder<TranscodeType>) super.q(priority);
	}

	@Override
	public d.c.a.q.a m() {
		return (GlideRequestBuilder<TranscodeType>) super.m();
	}

	@Override
	public d.c.a.q.a c() {
		return (GlideRequestBuilder<TranscodeType>) super.c();
	}

	@Override
	public d.c.a.q.a o(int width, int height) {
		return (GlideRequestBuilder<TranscodeType>) super.o(width, height);
	}

	/**
	 * Unlike GlideRequestOptions, d_6 here goes through clone instead of super.d_6.
	 */
	@Override
	public d.c.a.q.a d_6() {
		return clone();
	}

	/**
	 * b is routed to A_2, not super.b, so both methods take the same path.
	 */
	@Override
	public d.c.a.q.a b(d.c.a.q.a options)
	{
		return (GlideRequestBuilder<TranscodeType>) super.A_2(options);
	}
}
