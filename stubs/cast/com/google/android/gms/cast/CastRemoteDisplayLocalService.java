/*
 * Stand-in for Google Cast's CastRemoteDisplayLocalService (play-services-cast cannot run without
 * Google Play services). Only the members that zzaa, the stop-completion listener, calls.
 */
package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

public abstract class CastRemoteDisplayLocalService extends Service {
    /** Callbacks of the app that started the remote display. */
    final WeakReference<Callbacks> zzeuw;
    private Object stopTask;

    public interface Callbacks {
        void onRemoteDisplaySessionError(Status errorReason);
    }

    protected CastRemoteDisplayLocalService(Callbacks callbacks) {
        zzeuw = new WeakReference<Callbacks>(callbacks);
    }

    /** Logs a status message. */
    void zzeb(String message) {
        Log.d("CastRemoteDisplay", message);
    }

    /** Sets the pending stop task; zzaa clears it once the stop completed. */
    static void zzb(CastRemoteDisplayLocalService service, Object task) {
        service.stopTask = task;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
