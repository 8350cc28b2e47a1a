package org.solbenex.create_nuclearindustry.network;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side gate for panel payloads: a player may only act on a block they can reach and are
 * allowed to interact with. The decision lives in {@link PayloadVerdict}; the answers come from
 * the player and the level.
 */
public final class ServerPayloadGuard {

    /** Default reach, in blocks, for payloads sent from an open screen. */
    public static final double SCREEN_REACH = 4;

    private ServerPayloadGuard() {}

    public static boolean check(Player sender, BlockPos pos) {
        return check(sender, pos, SCREEN_REACH);
    }

    public static boolean check(Player sender, BlockPos pos, double reach) {
        // Uses the sender's own level as the block's level, so the level check always passes here
        // and only loading is tested.
        return verdict(sender, sender.level(), pos, reach) == PayloadVerdict.OK;
    }

    /** The full verdict, for callers that need to know why a payload is refused. */
    public static PayloadVerdict verdict(Player sender, Level blockLevel, BlockPos pos, double reach) {
        return PayloadVerdict.decide(
            sender.isAlive(),
            sender.isSpectator(),
            sender.level() == blockLevel,
            blockLevel.isLoaded(pos),
            () -> sender.canInteractWithBlock(pos, reach),
            () -> blockLevel.mayInteract(sender, pos),
            sender::mayBuild
        );
    }

    /**
     * Whether the block entity is still present at its position, in the player's level, and
     * within screen reach of a living player. Protection and build rights are not checked here.
     */
    public static boolean stillValid(@Nullable BlockEntity entity, Player sender) {
        if (entity == null || entity.isRemoved() || !sender.isAlive()) {
            return false;
        }
        var level = entity.getLevel();
        var pos = entity.getBlockPos();
        return level != null
            && level == sender.level()
            && level.getBlockEntity(pos) == entity
            && sender.canInteractWithBlock(pos, SCREEN_REACH);
    }
}
