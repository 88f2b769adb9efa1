package com.pellaza.lib;

import android.util.SparseIntArray;

import c.k.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no layouts of its own (empty lookup). All binding is delegated to the base-adapters mapper
 * returned as the only dependency.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList result = new ArrayList(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
