/*
 * Checks the server-side guard on control-room panel payloads. A ConfigureDevicePayload sent
 * through the client-to-server path is applied only when the sending player is close enough.
 * ServerPayloadGuard.verdict must give a specific PayloadVerdict for each game mode and for an
 * unloaded block, and stillValid ties an open screen to the block still standing and the player
 * staying near. Each test places an advanced redstone link in its own area slot and discards the
 * players it makes.
 */
package org.solbenex.create_nuclearindustry.network;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.controlroom.ConfigureDevicePayload;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.link.AdvancedRedstoneLinkBlockEntity;

import static org.junit.jupiter.api.Assertions.*;

/** The server refuses panel payloads from players who may not act on the block. */
class PayloadGuardTest {

    /**
     * Builds the configuration tag with the new link code under "Code", the key the near-player
     * case shows being applied.
     */
    private static CompoundTag code(String code) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Code", code);
        return tag;
    }

    @Test
    void aPayloadFromTooFarAwayIsRefused() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(450);
        level.setBlock(pos, ControlRoom2Registry.ADVANCED_REDSTONE_LINK.get().defaultBlockState(), 3);
        AdvancedRedstoneLinkBlockEntity link = (AdvancedRedstoneLinkBlockEntity) level.getBlockEntity(pos);
        // Twenty blocks east is beyond the guard's reach and two blocks is within it, so the two
        // sends differ only in distance.
        ServerPlayer far = NuclearTestHost.player(pos.offset(20, 0, 0));
        ServerPlayer near = NuclearTestHost.player(pos.offset(2, 0, 0));
        // The local player picks the sender for sendToServer; the previous one is saved so it can
        // be restored in finally.
        Object before = NetworkRegistry.getLocalPlayer();
        try {
            NetworkRegistry.setLocalPlayer(far);
            PacketDistributor.sendToServer(new ConfigureDevicePayload(pos, 0, code("FAR1")));
            // The assertion runs right after the send, so the payload is handled before
            // sendToServer returns; a refused one leaves the code empty.
            assertEquals("", link.getCode(), "sent from 20 blocks away: refused");

            NetworkRegistry.setLocalPlayer(near);
            PacketDistributor.sendToServer(new ConfigureDevicePayload(pos, 0, code("NEAR")));
            assertEquals("NEAR", link.getCode(), "sent from beside it: applied");
        } finally {
            // Restore the previous local player and remove both players even when an assertion
            // fails, so later tests see the same level.
            NetworkRegistry.setLocalPlayer((net.minecraft.world.entity.player.Player) before);
            far.discard();
            near.discard();
        }
    }

    @Test
    void verdictNamesWhyAPayloadIsRefused() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(451);
        level.setBlock(pos, ControlRoom2Registry.ADVANCED_REDSTONE_LINK.get().defaultBlockState(), 3);
        ServerPlayer player = NuclearTestHost.player(pos.offset(1, 0, 0));
        // A survival player one block away, checked against the screen reach, gets OK.
        assertEquals(PayloadVerdict.OK, ServerPayloadGuard.verdict(player, level, pos, ServerPayloadGuard.SCREEN_REACH));

        player.setGameMode(GameType.ADVENTURE);
        // Adventure mode gives MAY_NOT_BUILD and spectator gives NOT_PLAYING, so the verdict says
        // which rule refused the payload.
        assertEquals(PayloadVerdict.MAY_NOT_BUILD, ServerPayloadGuard.verdict(player, level, pos, ServerPayloadGuard.SCREEN_REACH));
        player.setGameMode(GameType.SPECTATOR);
        assertEquals(PayloadVerdict.NOT_PLAYING, ServerPayloadGuard.verdict(player, level, pos, ServerPayloadGuard.SCREEN_REACH));
        // Back to survival, so the later checks turn only on the block and on distance.
        player.setGameMode(GameType.SURVIVAL);

        BlockPos unloaded = NuclearTestHost.area(452).offset(0, 0, 100_000);
        // The unloaded position is 100,000 blocks along z, and a reach of 1e9 rules out distance,
        // so UNKNOWN_BLOCK can only come from the chunk not being loaded.
        assertEquals(PayloadVerdict.UNKNOWN_BLOCK, ServerPayloadGuard.verdict(player, level, unloaded, 1e9),
                "an unloaded block is unknown, whatever the reach");

        // The block entity stays valid for a screen only while it stands and the player is near.
        var entity = level.getBlockEntity(pos);
        assertTrue(ServerPayloadGuard.stillValid(entity, player));
        // Thirty blocks away fails; moving back to one block makes distance fine again, so the
        // next failure comes from the removal alone.
        player.setPos(pos.getX() + 30, pos.getY(), pos.getZ());
        assertFalse(ServerPayloadGuard.stillValid(entity, player));
        player.setPos(pos.getX() + 1, pos.getY(), pos.getZ());
        level.removeBlock(pos, false);
        assertFalse(ServerPayloadGuard.stillValid(entity, player), "removed");
        player.discard();
    }
}
