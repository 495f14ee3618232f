/*
 * Listens for the end of a task that stops the remote display. On success or failure it passes a
 * matching message to the service's zzeb. On failure it also reports a session error with Status
 * 2202 through zzeuw, if that holds an object. Then it calls zzb with the service and null in both
 * cases.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService service;

    zzaa(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            service.zzeb("remote display stopped");
        } else {
            this.service.zzeb("Unable to stop the remote display, result unsuccessful");
            if (service.zzeuw.get() != null) {
                service.zzeuw.get().onRemoteDisplaySessionError(new Status(2202));
            }
        }
        CastRemoteDisplayLocalService.zzb(this.service, null);
    }
}
