/*
 * Each call returns whatever the application class's getInstance(context) gives; buildRequest
 * calls it once per lifetime request.
 */
package com.cyxtera.did.sdk.encryptor.devicerecognition.api;

import android.content.Context;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;

/**
 * Hands out the process-wide device recognition, which reads the same "preferences" file as the
 * given persistence.
 */
public class DeviceRecognitionFactory {

    private DeviceRecognitionFactory() {
    }

    public static DeviceRecognition getNewDeviceRecognitionInstance(Context context, Persistence persistence) {
        return net.teldalix.did.application.DeviceRecognition.getInstance(context);
    }
}
