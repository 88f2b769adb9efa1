package app.net;

import d.c.a.m.l;
import d.c.a.m.m;
import d.c.a.m.t.k;

/**
 * Each override casts the superclass result back to this type, so it throws ClassCastException if
 * the superclass returns an object of another class.
 */
public final class GlideRequestOptions extends d.c.a.q.f_2 implements Cloneable
{
	/**
	 * Applies options through b and returns this type. GlideRequestManager uses it to wrap options
	 * that are not GlideRequestOptions.
	 */
	public GlideRequestOptions applyOptions(d.c.a.q.a<?> options) {
		return (GlideRequestOptions) super.b(options);
	}

	@Override
	public Object clone() {
		return (GlideRequestOptions) super.d_6();
	}

	@Override
	public d.c.a.q.a l() {
		return (GlideRequestOptions) super.l();
	}

	@Override
	public d.c.a.q.a t(l transform) {
		return (GlideRequestOptions) super.t(transform);
	}

	@Override
	public d.c.a.q.a k() {
		return (GlideRequestOptions) super.k();
	}

	@Override
	public d.c.a.q.a s(m option, Object argument) {
		return (GlideRequestOptions) super.s(option, argument);
	}

	@Override
	public d.c.a.q.a e(Class decodeClass) {
		return (GlideRequestOptions) super.e(decodeClass);
	}

	@Override
	public d.c.a.q.a h(int resourceId) {
		return (GlideRequestOptions) super.h(resourceId);
	}

	@Override
	public d.c.a.q.a g(d.c.a.m.v.c.k strategy) {
		return (GlideRequestOptions) super.g(strategy);
	}

	@Override
	public d.c.a.q.a p(int resourceId) {
		return (GlideRequestOptions) super.p(resourceId);
	}

	@Override
	public d.c.a.q.a y(boolean flag)
	{
		return (GlideRequestOptions) super.y(flag);
	}

	@Override
	public d.c.a.q.a f(k diskCacheStrategy) {
		return (GlideRequestOptions) super.f(diskCacheStrategy);
	}

	@Override
	public d.c.a.q.a v(boolean flag) {
		return (GlideRequestOptions) super.v(flag);
	}

	@Override
	public d.c.a.q.a q(d.c.a.f_2 priority) {
		return (GlideRequestOptions) super.q(priority);
	}

	/**
	 * Unlike the other overrides, this sets u itself and returns this without calling the
	 * superclass.
	 */
	@Override
	public d.c.a.q.a j() {
		u = true;
		return this;
	}

	@Override
	public d.c.a.q.a m() {
		return (GlideRequestOptions) super.m();
	}

	@Override
	public d.c.a.q.a c() {
		return (GlideRequestOptions) super.c();
	}

	@Override
	public d.c.a.q.a o(int width, int height) {
		return (GlideRequestOptions) super.o(width, height);
	}

	@Override
	public d.c.a.q.a d_6() {
		return (GlideRequestOptions) super.d_6();
	}

	@Override
	public d.c.a.q.a b(d.c.a.q.a options)
	{
		return (GlideRequestOptions) super.b(options);
	}
}
