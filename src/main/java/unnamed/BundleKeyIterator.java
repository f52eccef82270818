/*
 * Read-only iterator over the String keys of the given bundle, taken once as a key-set iterator at
 * construction; next and hasNext simply delegate to it.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzaq;

import java.util.Iterator;

public final class BundleKeyIterator implements Iterator<String> {
    public final zzaq bundle;
    public final Iterator<String> keyIterator;

    public BundleKeyIterator(zzaq bundle) {
        this.bundle = bundle;
        this.keyIterator = zzaq.b0(bundle).keySet().iterator();
    }

    @Override
    public final String next() {
        return keyIterator.next();
    }

    @Override
    public final boolean hasNext() {
        return keyIterator.hasNext();
    }

    @Override
    public final void remove() {
        // Removal always throws, so callers can only read keys through this iterator.
        throw new UnsupportedOperationException("Remove not supported");
    }
}
