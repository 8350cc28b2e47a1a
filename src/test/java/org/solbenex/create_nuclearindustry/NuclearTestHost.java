package org.solbenex.create_nuclearindustry;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.HostLauncher;

/**
 * Starts the mod once per test JVM through the host's start, as NeoForge would, and gives each test class
 * its own stretch of the overworld so that tests sharing the server do not meet.
 */
public final class NuclearTestHost {
    private NuclearTestHost() {
    }

    /** The overworld of the running server, started on first use. */
    public static ServerLevel level() {
        HostLauncher.start();
        return HostLauncher.overworld();
    }

    /** Runs {@code n} server ticks. */
    public static void tick(int n) {
        HostLauncher.tick(n);
    }

    /** Runs a console command as the dedicated server's console would. */
    public static int command(String command) throws CommandSyntaxException {
        HostLauncher.start();
        return HostLauncher.runCommand(command);
    }

    /** The origin of a test area: {@code slot} 0..999 along x, 256 blocks apart, at y 64. */
    public static BlockPos area(int slot) {
        return new BlockPos(slot * 256, 64, 0);
    }
}
