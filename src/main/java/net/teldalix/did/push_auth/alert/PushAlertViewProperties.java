/*
 * Exposes the notification icon resource and the approve-button text for push alerts, both loaded
 * from persistence once in the constructor. Each private getter reads its key only while its field
 * is null, so the values stay fixed after construction. This class never assigns the four
 * deprecated response-code fields.
 */
package net.teldalix.did.push_auth.alert;

import android.content.Context;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;

import net.teldalix.did.dependencyinjection.SdkInjector;

public class PushAlertViewProperties {

	@Deprecated
	public String SERVER_RESPONSE_CODE_96;
	@Deprecated
	public String SERVER_RESPONSE_CODE_98;
	@Deprecated
	public String SERVER_RESPONSE_CODE_99;
	@Deprecated
	public String SERVER_RESPONSE_CODE_1020;
	/**
	 * Holds 0 when no icon resource was stored.
	 */
	public Integer NOTIFICATION_ICON_RESOURCE;
	public String APPROVE;

	private final Persistence persistence;

	public PushAlertViewProperties(Context context) {
        this.persistence = SdkInjector.getSdkInjector(context).buildPersistence();
        
    	this.NOTIFICATION_ICON_RESOURCE = getNOTIFICATION_ICON_RESOURCE();
    	this.APPROVE = getAPPROVE();
	}


	private Integer getNOTIFICATION_ICON_RESOURCE() {

		if(NOTIFICATION_ICON_RESOURCE == null){
			this.NOTIFICATION_ICON_RESOURCE = this.persistence.get(
					"icon_push_alert_notification", 0);
		}

		return this.NOTIFICATION_ICON_RESOURCE;
	}

	private String getAPPROVE() {

		if(APPROVE == null){
			this.APPROVE = this.persistence.get(
					"push_alert_approve_button_text", "<PushAlertViewProperties.APPROVE>");
		}

		return this.APPROVE;
	}

}
