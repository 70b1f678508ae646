/*
 * Schedules AFe1mSDK entries that wait on AFe1pSDK states. Entries wait in component1 until every
 * state in their own AFAdRevenueData set appears in this class's AFAdRevenueData set of reached
 * states. getRevenue() then moves them into areAllFieldsValid and submits one job to the
 * getRevenue executor. That job drains the set in its sort order, records each drained entry's
 * state and notifies every listener in getMediationNetwork.
 */
package com.appsflyer.internal;

import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableSet;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AFe1oSDK {
    public Executor getCurrencyIso4217Code = Executors.newSingleThreadExecutor();
    public final Timer getMonetizationNetwork = new Timer(true);
    public final List<AFe1qSDK> getMediationNetwork = new CopyOnWriteArrayList<>();
    public final Set<AFe1pSDK> AFAdRevenueData = new CopyOnWriteArraySet<>();
    public final Set<AFe1pSDK> component2 = Collections.newSetFromMap(new ConcurrentHashMap<>());
    public final NavigableSet<AFe1mSDK<?>> areAllFieldsValid = new ConcurrentSkipListSet<>();
    public final NavigableSet<AFe1mSDK<?>> component1 = new ConcurrentSkipListSet<>();
    public final List<AFe1mSDK<?>> component3 = new ArrayList<>();
    public final Set<AFe1mSDK<?>> component4 = Collections.newSetFromMap(new ConcurrentHashMap<>());
    public final ExecutorService getRevenue;

    public AFe1oSDK(ExecutorService getRevenue) {
        this.getRevenue = getRevenue;
    }

    @VisibleForTesting
    public static boolean AFAdRevenueData(AFe1mSDK<?> sdk) {
        // False only for an AFf1uSDK whose state is ARS_VALIDATE; any other entry, including every
        // non-AFf1uSDK one, gives true.
        return !(sdk instanceof AFf1uSDK) || sdk.getRevenue != AFe1pSDK.ARS_VALIDATE;
    }

    // Takes the first entry of the set, records its state and hands it to every listener.
    public final void getMonetizationNetwork(NavigableSet<AFe1mSDK<?>> set) {
        // On an empty set pollFirst returns null and the next line throws, so callers check
        // isEmpty first.
        AFe1mSDK<?> sdk = set.pollFirst();
        // The state is recorded before listeners run, so a later getRevenue() pass can release
        // entries that were waiting on it.
        AFAdRevenueData.add(sdk.getRevenue);
        for (AFe1qSDK listener : getMediationNetwork) {
            listener.getCurrencyIso4217Code(sdk);
        }
    }

    // Moves every pending entry whose required states are all reached to the ready set and dispatches them.
    public final void getRevenue() {
        // The lock serializes concurrent passes of this method; the drain job below runs without
        // it.
        synchronized (this.areAllFieldsValid) {
            Iterator<AFe1mSDK<?>> it = this.component1.iterator();
            boolean moved = false;
            while (it.hasNext()) {
                AFe1mSDK<?> next = it.next();
                if (getMonetizationNetwork(next)) {
                    it.remove();
                    this.areAllFieldsValid.add(next);
                    moved = true;
                }
            }
            // A job is submitted only when at least one entry moved.
            if (moved) {
                this.getRevenue.submit(new Runnable() {
                    @Override
                    public final void run() {
                        // Any throwable, such as one from a listener, ends this drain silently,
                        // and the undrained entries stay in areAllFieldsValid.
                        try {
                            NavigableSet<AFe1mSDK<?>> navigableSet = AFe1oSDK.this.areAllFieldsValid;
                            while (!navigableSet.isEmpty()) {
                                AFe1oSDK.this.getMonetizationNetwork(navigableSet);
                            }
                        } catch (Throwable unused) {
                        }
                    }
                });
            }
        }
    }

    public final boolean getMonetizationNetwork(AFe1mSDK<?> sdk) {
        // An entry with an empty requirement set is ready at once. If it requires {A, B} and only
        // A is reached, this gives false until B is added.
        return this.AFAdRevenueData.containsAll(sdk.AFAdRevenueData);
    }
}
