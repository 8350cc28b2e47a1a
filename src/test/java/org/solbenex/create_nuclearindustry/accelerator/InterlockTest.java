/*
 * Runs one spawned linac through a full session with the personnel interlock panel, checking each
 * step against the controller's trip cause and phase. The panel and an oak fence gate east of it
 * are placed beside the line before formation is attempted, so the first start is judged with the
 * open panel in place and is refused. A plain click then secures the panel, the gate still swings
 * while no beam runs, and a second start is accepted. Once the panel reports beam on, the gate no
 * longer opens, and a sneak-click that opens the panel trips the beam with the interlock cause.
 */
package org.solbenex.create_nuclearindustry.accelerator;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.interlock.BeamInterlockBlockEntity;
import org.solbenex.create_nuclearindustry.gametest.AcceleratorTestBuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The personnel interlock panel worked by hand: open it vetoes a start, it secures the line, locks its doors under beam, and trips it when opened. */
class InterlockTest {

    @Test
    void aClickedPanelLetsTheLineRunLocksTheGateBesideItAndOpeningItTripsTheBeam() throws Exception {
        ServerLevel level = NuclearTestHost.level();
        AcceleratorControllerBlockEntity controller = LinacTest.spawn(580);
        BlockPos panel = controller.getBlockPos().south(7).east();
        BlockPos gate = panel.east();
        // Flag 3 both notifies neighbours and sends the change to clients; the panel faces east,
        // toward the gate placed next to it.
        level.setBlock(panel, AcceleratorRegistry.BEAM_INTERLOCK.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.EAST), 3);
        level.setBlock(gate, Blocks.OAK_FENCE_GATE.defaultBlockState(), 3);
        controller.attemptFormation(null);
        controller.setSupplyOverride(AcceleratorTestBuilder.PLENTY);
        controller.primeVacuum();
        // requestStart answers with a trip cause rather than a boolean, INTERLOCK here, and the
        // phase check below shows that nothing began.
        assertEquals(BeamTripCause.INTERLOCK, controller.requestStart(), "an open panel refuses the start");
        assertEquals(BeamPhase.OFFLINE, controller.phase());
        BeamInterlockBlockEntity interlock = (BeamInterlockBlockEntity) level.getBlockEntity(panel);
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "searcher"));
        // One hit at the panel's centre, on its east face, serves both the securing click and the
        // later sneak-click.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(panel), Direction.EAST, panel, false);
        level.getBlockState(panel).useWithoutItem(level, player, hit);
        assertTrue(interlock.secured(), "a click on the panel secures the area");
        NuclearTestHost.click(player, gate);
        assertTrue(level.getBlockState(gate).getValue(FenceGateBlock.OPEN), "with no beam yet the gate is not locked");
        NuclearTestHost.click(player, gate);
        assertFalse(level.getBlockState(gate).getValue(FenceGateBlock.OPEN), "and shuts again");
        assertEquals(BeamTripCause.NONE, controller.requestStart(), "a secured panel lets it go");
        // Waits at most 600 ticks and leaves as soon as the panel itself sees the beam; the
        // message carries phase and trip cause so a timeout shows why.
        for (int i = 0; i < 600 && !interlock.beamOn(); i++) NuclearTestHost.tick(1);
        assertTrue(interlock.beamOn(), "the panel sees the beam: " + controller.phase() + " " + controller.tripCause());

        NuclearTestHost.click(player, gate);
        assertFalse(level.getBlockState(gate).getValue(FenceGateBlock.OPEN), "the gate beside the panel stays shut under beam");

        // Sneaking is what turns the same use call into opening the panel instead of securing it.
        player.setShiftKeyDown(true);
        level.getBlockState(panel).useWithoutItem(level, player, hit);
        assertFalse(interlock.secured(), "a sneak-click opens it");
        // Two ticks pass before the trip cause is read, giving the controller a chance to react to
        // the opened panel.
        NuclearTestHost.tick(2);
        assertEquals(BeamTripCause.INTERLOCK, controller.tripCause(), "and the open panel trips the beam");
    }
}
