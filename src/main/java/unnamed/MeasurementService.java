/*
 * Declares the service-side operations in two forms: most take an app descriptor, while the ForApp
 * variants, logAndSerializeEvent and setCurrentScreen take a plain app id string instead. The
 * descriptor-based and string-based versions otherwise mirror each other in their origin, prefix
 * and flag parameters. setCurrentScreen identifies a screen by a long id together with its name
 * and class.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.measurement.internal.zzaa;
import com.google.android.gms.measurement.internal.zzas;
import com.google.android.gms.measurement.internal.zzkg;
import com.google.android.gms.measurement.internal.zzp;

import java.util.List;

/**
 * The measurement service's calls: events (zzas), user properties (zzkg), conditional user
 * properties (zzaa), each for an app (zzp).
 */
public interface MeasurementService {
    void logEvent(zzas event, zzp app);

    void setUserProperty(zzkg property, zzp app);

    void onAppLaunch(zzp app);

    void logEventForApp(zzas event, String appId, String origin);

    void resetAppData(zzp app);

    /**
     * The List is raw, so a caller must know the element type and cast to it.
     */
    List getAllUserProperties(zzp app, boolean includeInternal);

    byte[] logAndSerializeEvent(zzas event, String appId);

    void setCurrentScreen(long id, String name, String screenClass, String appId);

    String getAppInstanceId(zzp app);

    void setConditionalUserProperty(zzaa property, zzp app);

    void updateConditionalUserProperty(zzaa property);

    List getUserProperties(String origin, String prefix, boolean includeInternal, zzp app);

    List getUserPropertiesForApp(String appId, String origin, String prefix, boolean includeInternal);

    List getConditionalUserProperties(String origin, String prefix, zzp app);

    List getConditionalUserPropertiesForApp(String appId, String origin, String prefix);

    void refreshAppState(zzp app);

    void setDefaultEventParameters(Bundle params, zzp app);

    void requestAppSync(zzp app);
}
