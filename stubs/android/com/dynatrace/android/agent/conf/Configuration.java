// Stand-in for the Dynatrace agent (a monitoring service, not served by any registry): its settings.
package com.dynatrace.android.agent.conf;

public class Configuration {
	public final String appId;
	public final String beaconUrl;
	public final boolean crashReporting;

	Configuration(String appId, String beaconUrl, boolean crashReporting) {
		this.appId = appId;
		this.beaconUrl = beaconUrl;
		this.crashReporting = crashReporting;
	}
}
