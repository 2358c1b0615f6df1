// Stand-in for the Dynatrace agent (a monitoring service, not served by any registry): it keeps the
// configuration and the identified user and sends nothing anywhere.
package com.dynatrace.android.agent;

import android.content.Context;
import com.dynatrace.android.agent.conf.Configuration;

public final class Dynatrace {
	private static Configuration configuration;
	private static String user;

	private Dynatrace() {
	}

	public static void startup(Context context, Configuration config) {
		configuration = config;
	}

	public static void identifyUser(String userTag) {
		if (configuration != null) {
			user = userTag;
		}
	}
}
