/*
 * Builds a sealed stone-brick room around a shelter filtration unit and checks, through
 * ShelterRegistry, what that room does to dose and blast at points inside and outside it. The
 * unit's certification is separate from its running state. A still unit is certified and cuts
 * blasts. Only a unit turning at speed also multiplies dose by the configured filter factor. The
 * tests then end the shelter: one opens a wall and waits for a rescan, and one breaks the unit,
 * which takes effect without ticking. The contamination test sets ground contamination and spawns
 * a player, and clears both in a finally block.
 */
package org.solbenex.create_nuclearindustry.civildefense;

import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.civildefense.shelter.ShelterCertification;
import org.solbenex.create_nuclearindustry.civildefense.shelter.ShelterFiltrationUnitBlockEntity;
import org.solbenex.create_nuclearindustry.civildefense.shelter.ShelterRegistry;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A filtration unit certifies the sealed room around it: running, it filters dose; always, it cuts blasts; a breach or its removal ends that. */
class ShelterTest {

    /** A hollow 7x5x7 room of stone bricks at {@code o}, with a filtration unit standing in its middle; returns the unit's place. */
    static BlockPos shelter(BlockPos o) {
        ServerLevel level = NuclearTestHost.level();
        for (int x = 0; x <= 6; x++)
            for (int y = 0; y <= 4; y++)
                for (int z = 0; z <= 6; z++) {
                    // A block is shell if it sits on any face of the 0-6 by 0-4 by 0-6 box. That
                    // leaves an air interior of 5 by 3 by 5, which is 75 blocks.
                    boolean shell = x == 0 || x == 6 || y == 0 || y == 4 || z == 0 || z == 6;
                    level.setBlock(o.offset(x, y, z), (shell ? Blocks.STONE_BRICKS : Blocks.AIR).defaultBlockState(), 3);
                }
        // The unit stands at the floor-level centre of the interior, taking one of the 75 air
        // blocks.
        BlockPos unitPos = o.offset(3, 1, 3);
        level.setBlock(unitPos, CivilDefenseRegistry.SHELTER_FILTRATION_UNIT.get().defaultBlockState()
                .setValue(RotatedPillarKineticBlock.AXIS, Direction.Axis.Y), 3);
        return unitPos;
    }

    @Test
    void aSealedRoomIsCertifiedAndABreachRevokesIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(306);
        ShelterFiltrationUnitBlockEntity unit = (ShelterFiltrationUnitBlockEntity) level.getBlockEntity(shelter(o));
        // The shaft speed is set directly on the block entity.
        unit.setSpeed(64);
        NuclearTestHost.tick(20);
        assertTrue(unit.isRunning(), "the shaft runs the unit");
        assertEquals(ShelterCertification.Status.CERTIFIED, unit.getStatus());
        // 75 interior blocks minus the one the unit fills gives 74.
        assertEquals(74, unit.getVolume(), "5x5x3 of air less the unit");
        // Inside is next to the west wall. Outside is at x = 9, three blocks beyond the east wall
        // at x = 6.
        Vec3 inside = Vec3.atCenterOf(o.offset(1, 1, 3));
        Vec3 outside = Vec3.atCenterOf(o.offset(9, 1, 3));
        // Inside a running, certified shelter, the dose multiplier is exactly the configured
        // filter factor.
        assertEquals(CivilDefenseConfig.shelterFilterFactor, ShelterRegistry.doseFactor(level, inside), 1e-9);
        assertTrue(ShelterRegistry.blastFactor(level, inside) < 1.0, "the room cuts overpressure");
        assertEquals(1.0, ShelterRegistry.doseFactor(level, outside), 1e-9);

        // Opens one block of the east wall at mid-height, breaking the seal.
        level.setBlock(o.offset(6, 2, 3), Blocks.AIR.defaultBlockState(), 3);
        // This waits one full rescan interval plus margin, so the unit rescans and sees the gap.
        NuclearTestHost.tick(CivilDefenseConfig.shelterRescanTicks + 20);
        assertNotEquals(ShelterCertification.Status.CERTIFIED, unit.getStatus(), "an open wall loses the certificate");
        // Once uncertified, the room no longer filters dose, even with the unit running.
        assertEquals(1.0, ShelterRegistry.doseFactor(level, inside), 1e-9);
    }

    @Test
    void aStoppedUnitStillCutsBlastsButFiltersNothingAndBreakingItEndsTheShelterAtOnce() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(341);
        BlockPos unitPos = shelter(o);
        // No speed is ever set in this test; the unit only has the ticks needed to scan.
        NuclearTestHost.tick(20);
        ShelterFiltrationUnitBlockEntity unit = (ShelterFiltrationUnitBlockEntity) level.getBlockEntity(unitPos);
        assertEquals(ShelterCertification.Status.CERTIFIED, unit.getStatus(), "certified without power");
        Vec3 inside = Vec3.atCenterOf(o.offset(1, 1, 3));
        assertEquals(1.0, ShelterRegistry.doseFactor(level, inside), 1e-9, "a stopped unit filters nothing");
        assertEquals(CivilDefenseConfig.shelterBlastFactor, ShelterRegistry.blastFactor(level, inside), 1e-9, "blasts are cut inside");
        level.setBlock(unitPos, Blocks.AIR.defaultBlockState(), 3);
        // There is no tick between breaking the unit and this check, so removing it must clear the
        // shelter at once.
        assertEquals(1.0, ShelterRegistry.blastFactor(level, inside), 1e-9, "breaking the unit ends the shelter on the same tick");
    }

    @Test
    void aPlayerInARunningShelterTakesTheFilteredGroundDose() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(4702);
        ShelterFiltrationUnitBlockEntity unit = (ShelterFiltrationUnitBlockEntity) level.getBlockEntity(shelter(o));
        // Contamination of 4.0 is set on the room's chunk to give a ground dose to measure.
        Contamination.set(level.getChunkAt(o), 4.0F);
        ServerPlayer player = NuclearTestHost.player(o.offset(1, 1, 3));
        try {
            NuclearTestHost.tick(20);
            double stopped = RadiationHandler.exposureRate(player);
            // The stopped unit's rate is the baseline; it must be clearly above zero for the ratio
            // below to mean anything.
            assertTrue(stopped > 0.1, "the ground dose comes in through the roof, got " + stopped);
            unit.setSpeed(64);
            NuclearTestHost.tick(20);
            // The relative tolerance is 0.1% of the baseline. The running rate must equal the
            // baseline times the filter factor.
            assertEquals(stopped * CivilDefenseConfig.shelterFilterFactor, RadiationHandler.exposureRate(player), stopped * 1e-3,
                    "the running unit filters what the player takes");
        } finally {
            // The player and the contamination are removed even on failure, so other tests in the
            // same level start clean.
            player.discard();
            Contamination.set(level.getChunkAt(o), 0F);
        }
    }
}
