package org.solbenex.create_nuclearindustry.civildefense.siren;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A block entity that can sound as a siren.
 */
public interface SoundingSiren {
    /** Whether the siren is currently sounding. */
    boolean isSounding();

    /** Loop pitch at clock position {@code ticks}. */
    float pitch(double ticks);

    /**
     * Matches the block-entity getters so implementors satisfy this without extra code.
     */
    BlockPos getBlockPos();

    @Nullable
    Level getLevel();

    boolean isRemoved();

    /** Client-side siren ticking; the client installs the actual ticker. */
    final class ClientHooks {
        /**
         * A no-op until install is called, so client ticks before install do nothing instead of
         * failing.
         */
        private static Consumer<SoundingSiren> ticker = siren -> {};

        private ClientHooks() {}

        /**
         * The last call wins; a second install replaces the first ticker.
         */
        public static void install(Consumer<SoundingSiren> clientTicker) {
            ticker = clientTicker;
        }

        /**
         * Package-private, so only the siren block entities in this package drive it.
         */
        static void tick(SoundingSiren siren) {
            ticker.accept(siren);
        }
    }
}
