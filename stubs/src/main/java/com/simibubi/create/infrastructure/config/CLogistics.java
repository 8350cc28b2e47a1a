// Stand-in for the host: Create's logistics config.
package com.simibubi.create.infrastructure.config;

import net.createmod.catnip.config.ConfigBase;

public class CLogistics extends ConfigBase {

	public final ConfigInt linkRange = i(256, 1, "linkRange");
}
