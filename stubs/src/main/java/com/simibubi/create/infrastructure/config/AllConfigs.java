// Stand-in for the host: Create's configs, holding their default values.
package com.simibubi.create.infrastructure.config;

public class AllConfigs {

	private static final CServer SERVER = new CServer();

	public static CServer server() {
		return SERVER;
	}
}
