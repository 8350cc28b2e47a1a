package org.solbenex.create_nuclearindustry.integration.claims;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.ModList;

import org.solbenex.create_nuclearindustry.explosive.ExplosiveConfig;
import org.slf4j.Logger;

/**
 * The point of contact between nuclear detonations and chunk-claim mods: a claimed chunk whose
 * owning mod protects it from explosions is reported as protected.
 *
 * <p>This class reaches the claim mods only through the {@link ClaimGuard} seam, and a guard is
 * installed only when its mod is deployed. A guard whose API fails is dropped, after which its
 * claims are no longer respected.
 */
public final class ClaimGuards {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Copy-on-write so a guard can be dropped mid-iteration in protectsFromExplosions without a
     * ConcurrentModificationException; the loop keeps walking its snapshot.
     */
    private static final List<ClaimGuard> GUARDS = new CopyOnWriteArrayList<>();

    private ClaimGuards() {
    }

    /** Installs a guard per claim mod that is deployed; cheap no-op when none is. */
    public static void init() {
        tryInstall("openpartiesandclaims", "Open Parties and Claims", OpenPacClaimGuard::new);
        tryInstall("ftbchunks", "FTB Chunks", FtbChunksClaimGuard::new);
    }

    /**
     * The supplier is only invoked after the mod-loaded check, so the guard class, and the claim
     * mod's API it links, is never loaded when the mod is absent.
     */
    private static void tryInstall(String modId, String name, Supplier<ClaimGuard> guard) {
        if (!ModList.get().isLoaded(modId)) {
            return;
        }
        // A LinkageError here means the guard's constructor hit an API class missing from this
        // build of the mod; the guard is then never added.
        try {
            GUARDS.add(guard.get());
            LOGGER.info("{} found: nuclear detonations leave its protected claims alone", name);
        } catch (LinkageError | RuntimeException e) {
            LOGGER.warn("{} found, but not an API this was built for; its claims are not respected", name, e);
        }
    }

    /** The config flag is read on every call. */
    public static boolean protectsFromExplosions(ServerLevel level, int chunkX, int chunkZ) {
        // An empty guard list answers false at once, so a server with no claim mod pays nothing
        // per blast.
        if (!ExplosiveConfig.respectClaims || GUARDS.isEmpty()) {
            return false;
        }
        // Any one guard reporting protection is enough; the order of guards only decides which is
        // asked first.
        for (ClaimGuard guard : GUARDS) {
            try {
                if (guard.protectsFromExplosions(level, chunkX, chunkZ)) {
                    return true;
                }
            } catch (LinkageError | RuntimeException e) {
                // Stop asking a guard whose API failed.
                GUARDS.remove(guard);
                LOGGER.warn("A claim mod's API failed; its claims are no longer respected", e);
            }
        }
        // No guard claimed the chunk, or every guard that was asked failed and was dropped.
        return false;
    }

    /** Installs a guard without the real mod. */
    public static void add(ClaimGuard guard) {
        GUARDS.add(guard);
    }

    public static void remove(ClaimGuard guard) {
        GUARDS.remove(guard);
    }
}
