/*
 * Request body for device registration, made of a security definition and the legacy device
 * information, serialized with Gson.
 */
package net.teldalix.did.common.registration.payload.request.registerdeviceinfo;

import com.cyxtera.did.sdk.encryptor.devicerecognition.requests.DeviceInfoLegacy;
import com.cyxtera.did.sdk.encryptor.devicerecognition.requests.SecurityDefinition;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterDeviceInfoRequest {

    @SerializedName("securityDefinition")
    @Expose
    public SecurityDefinition securityDefinition = new SecurityDefinition();
    @SerializedName("deviceInfo")
    @Expose
    public DeviceInfoLegacy deviceInfo = new DeviceInfoLegacy();

}
