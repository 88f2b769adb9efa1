package com.pellaza.lp;

import android.util.SparseIntArray;

import c.k.a;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends a {
  static {
    new SparseIntArray(0);
  }

  @Override
  public List<a> a() {
    // The base-adapters mapper comes first, then the lib module's; capacity matches both.
    ArrayList<a> result = new ArrayList<a>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.pellaza.lib.DataBinderMapperImpl());
    return result;
  }
}
