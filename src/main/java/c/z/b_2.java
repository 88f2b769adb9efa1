package c.z;

import android.os.Bundle;

import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry$1;

import c.s.Lifecycle;
import c.s.LifecycleRegistry;

import java.util.Map;

public final class b_2 {
    public final c_2 a;
    public final a b;

    public b_2(c_2 owner) {
        this.a = owner;
        this.b = new a();
    }

    /**
     * Restores saved state. It is only allowed while the owner's lifecycle is still INITIALIZED,
     * and only once: a second call throws.
     */
    public void a(Bundle bundle) {
        Lifecycle lifecycle = this.a.getLifecycle();
        if (((LifecycleRegistry) lifecycle).b != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        lifecycle.a(new Recreator(this.a));
        a registry = this.b;
        if (registry.c) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        // A null bundle means a fresh start. Nothing is restored, but the registry is still marked
        // as restored.
        if (bundle != null) {
            registry.b = bundle.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
        }
        lifecycle.a(new SavedStateRegistry$1(registry));
        registry.c = true;
    }

    public void b(Bundle bundle) {
        a registry = this.b;
        Bundle components = new Bundle();
        // Output starts from the restored entries, so keys not registered again are kept. A
        // provider with the same key overwrites them.
        Bundle restored = registry.b;
        if (restored != null) {
            components.putAll(restored);
        }
        // Each registered provider contributes its own bundle under its key.
        c.c.a.b.b_2.d_2 iterator = registry.a_4.j();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            components.putBundle((String) entry.getKey(), ((a.b_2) entry.getValue()).a());
        }
        bundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", components);
    }
}
