/*
 * Requests conditional properties for packageName and origin through the object returned by
 * zzlf.zza(service), then converts the reply with zznw.zzb into a list of bundles. The list is
 * replaced only when that call succeeds. Otherwise the failure is logged with packageName and
 * origin, and the list stays empty.
 */
package app.measurement.tasks;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzdi;
import com.google.android.gms.measurement.internal.zzfq;
import com.google.android.gms.measurement.internal.zzlf;
import com.google.android.gms.measurement.internal.zzn;
import com.google.android.gms.measurement.internal.zznw;

import java.util.ArrayList;

/**
 * Fetches conditional properties from the connected service and always hands the result,
 * empty on failure, to the listener.
 */
public final class ConditionalPropertiesTask implements Runnable {

    public final String packageName, origin;
    public final zzn appMetadata;
    public final zzdi listener;
    public final zzlf service;

    public ConditionalPropertiesTask(zzlf service, String packageName, String origin, zzn appMetadata, zzdi listener) {
        this.packageName = packageName;
        this.origin = origin;
        this.appMetadata = appMetadata;
        this.listener = listener;
        this.service = service;
    }

    @Override
    public final void run() {
        // Starts empty, so each failure path leaves an empty list for the finally block.
        ArrayList<Bundle> arrayList = new ArrayList<>();
        try {
            zzfq remoteService = zzlf.zza(service);
            if (remoteService == null) {
                service.zzj().zzg().zza("Failed to get conditional properties; not connected to service", packageName, origin);
            } else {
                // A null appMetadata throws NullPointerException here, and nothing catches it. The
                // finally block still delivers the empty list before the exception leaves run.
                Preconditions.checkNotNull(appMetadata);
                arrayList = zznw.zzb(remoteService.zza(packageName, origin, appMetadata));
                // Reached only after the fetch and the conversion both complete without throwing.
                zzlf.zze(service);
            }
        } catch (final RemoteException e) {
            service.zzj().zzg().zza("Failed to get conditional properties; remote exception", packageName, origin, e);
        } finally {
            // Runs on success, on the null-service path, after a RemoteException, and when an
            // unchecked exception escapes.
            service.zzq().zza(listener, arrayList);
        }
    }
}
