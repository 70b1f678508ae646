/*
 * Selects one of two actions by the type passed to the constructor. Type 0 casts target to zzja
 * and payload to zzax consent settings, stores them only if zzis.zza accepts their source, then
 * calls zzo().zzai() or zzo().zza(false); a rejected source is logged instead. Any other type
 * casts target to zzma and payload to ComponentName and passes them to zzlf.zza. The constructor
 * stores caller as target and value as payload, so its argument order differs from the field
 * order. The casts are unchecked, so a type that does not match its objects throws
 * ClassCastException in run.
 */
package app.measurement.tasks;

import android.content.ComponentName;
import android.content.SharedPreferences;

import com.google.android.gms.measurement.internal.zzax;
import com.google.android.gms.measurement.internal.zzbh;
import com.google.android.gms.measurement.internal.zzis;
import com.google.android.gms.measurement.internal.zzja;
import com.google.android.gms.measurement.internal.zzlf;
import com.google.android.gms.measurement.internal.zzma;

/**
 * Runnable that performs one of two measurement tasks, chosen by {@link #type}.
 */
public final class ConsentSourceTask implements Runnable {

    /**
     * 0 selects the consent path; any other value, negative included, selects the component path.
     */
    public final int type;
    public final Object payload, target;

    public ConsentSourceTask(int type, Object caller, Object value) {
        this.type = type;
        this.payload = value;
        this.target = caller;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                /* Stores the proposed consent settings only if their source takes precedence over the stored ones. */
                final MeasurementPreferences _this = ((zzja) target).zzk();
                final zzax consentSettings = (zzax) payload;
                _this.zzt();
                final boolean accepted;
                // Passes the proposed source from consentSettings.zza() and the stored source to
                // zzis.zza. Only a true result writes the string from zzf() under
                // dma_consent_settings.
                if (zzis.zza(consentSettings.zza(), _this.getDmaConsentSettings().zza())) {
                    final SharedPreferences.Editor edit = _this.getPreferences().edit();
                    edit.putString("dma_consent_settings", consentSettings.zzf());
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, without reporting any failure.
                    edit.apply();
                    accepted = true;
                } else accepted = false;
                if (accepted) {
                    // zzai() runs only when both zze().zza(zzbh.zzcp) and zzo().zzan() return
                    // true. In every other accepted case, zzo().zza(false) runs.
                    if (
                            ((zzja) target).zze().zza(zzbh.zzcp)
                            &&
                            ((zzja) target).zzo().zzan()
                    )
                        ((zzja) target).zzo().zzai();
                    else
                        ((zzja) target).zzo().zza(false);
                } else
                    ((zzja) target).zzj().zzn().zza("Lower precedence consent source ignored, proposed source",
                            Integer.valueOf(((zzax) payload).zza()));
                break;

            default:
                // Reached for every type other than 0.
                zzlf.zza(((zzma) target).zza, (ComponentName) payload);
                break;
        }
    }
}
