package c.z;

import c.s.LifecycleOwner;

/**
 * A lifecycle owner that also supplies an instance of a through d().
 */
public interface c_2 extends LifecycleOwner {
    a d();
}
