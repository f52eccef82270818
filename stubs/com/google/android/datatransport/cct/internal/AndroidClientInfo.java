// Stand-in for transport-backend-cct's AndroidClientInfo (not served here): the Android part of the
// client information sent with log batches; only the type is used.
package com.google.android.datatransport.cct.internal;

/**
 * Empty here, unlike the library's class, which declares device getters and a Builder.
 */
public abstract class AndroidClientInfo {
}
