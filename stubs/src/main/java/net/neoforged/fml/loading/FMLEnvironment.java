// Stand-in for the host: FML's environment facts (the side this run plays).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** Set by the host start: CLIENT with --client, else DEDICATED_SERVER. */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
