package app.net;

import android.content.Context;
import android.net.Uri;

import d.c.a.h_2;
import d.c.a.n.m;

public class GlideRequestManager extends h_2
{
	public GlideRequestManager(d.c.a.c_2 glide, d.c.a.n.h_2 lifecycle, m treeNode, Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	/**
	 * Options reach the superclass only as GlideRequestOptions; any other kind is wrapped first.
	 */
	@Override
	public void q(d.c.a.q.f_2 requestOptions)
	{
		if (requestOptions instanceof GlideRequestOptions)
			super.q(requestOptions);
		else
			super.q(new GlideRequestOptions().applyOptions(requestOptions));
	}

	/**
	 * Builders come out as GlideRequestBuilder; the casts in h, k, m and n hold only if the
	 * superclass builds through d.
	 */
	@Override
	public d.c.a.g_2 d(Class resourceClass) {
		return new GlideRequestBuilder<>(b, this, resourceClass, c_4);
	}

	@Override
	public d.c.a.g_2 h() {
		return (GlideRequestBuilder) super.h();
	}

	@Override
	public d.c.a.g_2 k() {
		return (GlideRequestBuilder) super.k();
	}

	/**
	 * m and n reuse k and set the model on that builder.
	 */
	@Override
	public d.c.a.g_2 m(Uri uri) {
		d.c.a.g_2 builder = k();
		builder.F(uri);
		return (GlideRequestBuilder) builder;
	}

	@Override
	public d.c.a.g_2 n(String string) {
		d.c.a.g_2 builder = k();
		builder.H(string);
		return (GlideRequestBuilder) builder;
	}
}
