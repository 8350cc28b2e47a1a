// Stand-in for the host: Create's server config.
package com.simibubi.create.infrastructure.config;

public class CServer {

	public final CLogistics logistics = new CLogistics();
}
