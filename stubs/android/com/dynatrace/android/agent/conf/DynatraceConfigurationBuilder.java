// Stand-in for the Dynatrace agent (a monitoring service, not served by any registry): builds its settings.
package com.dynatrace.android.agent.conf;

public class DynatraceConfigurationBuilder {
	private final String appId;
	private final String beaconUrl;
	private boolean crashReporting;

	public DynatraceConfigurationBuilder(String appId, String beaconUrl) {
		this.appId = appId;
		this.beaconUrl = beaconUrl;
	}

	public DynatraceConfigurationBuilder withCrashReporting(boolean crashReporting) {
		this.crashReporting = crashReporting;
		return this;
	}

	public Configuration buildConfiguration() {
		return new Configuration(appId, beaconUrl, crashReporting);
	}
}
