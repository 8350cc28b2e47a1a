package org.solbenex.create_nuclearindustry;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.HostLauncher;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;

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

    /** Writes {@code toml} as the file of the mod's config of {@code type} in {@code dir} and has the host load it. */
    public static void loadConfig(ModConfig.Type type, Path dir, String toml) throws IOException {
        level();
        ModContainer mod = ModList.get().getModContainerById("create_nuclearindustry").orElseThrow();
        ModConfig config = mod.getConfigs().stream().filter(c -> c.getType() == type).findFirst().orElseThrow();
        Files.writeString(dir.resolve(config.getFileName()), toml);
        ConfigTracker.load(config, mod, dir);
    }

    /** The origin of a test area: {@code slot} 0..999 along x, 256 blocks apart, at y 64. */
    public static BlockPos area(int slot) {
        return new BlockPos(slot * 256, 64, 0);
    }

    /** A server player standing on block {@code at}, added to the overworld; the caller discards it. */
    public static ServerPlayer player(BlockPos at) {
        ServerLevel level = level();
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "tester"));
        player.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        level.addFreshEntity(player);
        return player;
    }
}
