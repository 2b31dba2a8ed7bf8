/*
 * A started service that does no work: it returns START_STICKY_COMPATIBILITY from onStartCommand
 * and refuses binding by returning null.
 */
package net.teldalix.did.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class UpdateDeviceInformationService extends Service {


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return START_STICKY_COMPATIBILITY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
