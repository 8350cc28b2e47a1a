/*
 * Checks that a Penning trap breaks as one unit and that a charged trap annihilates when it
 * breaks. Each test places a trap through AntimatterRegistry, ticks the test host, destroys one
 * block and then inspects the world. The large-trap test also checks how its parts route to the
 * single master block entity, both through AntimatterHolders and through the NeoForge energy
 * capability.
 */
package org.solbenex.create_nuclearindustry.antimatter;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapTier;
import org.solbenex.create_nuclearindustry.antimatter.trap.LargePenningTrapBlock;
import org.solbenex.create_nuclearindustry.antimatter.trap.PenningTrapBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A trap is broken as one block whatever part is hit, and a loaded one goes off as it breaks. */
class TrapBreakingTest {

    @Test
    void breakingTheUpperHalfOfAMediumTrapTakesBoth() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos lower = NuclearTestHost.area(227);
        AntimatterRegistry.PENNING_TRAP.get().place(level, lower, Direction.NORTH);
        // The trap gets two ticks to settle before the break. The assertion comes only after two
        // more ticks, so the other half may be removed on a later tick rather than inside
        // destroyBlock.
        NuclearTestHost.tick(2);
        level.destroyBlock(lower.above(), true);
        NuclearTestHost.tick(2);
        assertTrue(level.getBlockState(lower).isAir() && level.getBlockState(lower.above()).isAir(), "breaking one half takes both");
    }

    @Test
    void theLargeTrapIsTwelvePartsAnsweringForOneMasterAndBreaksAsOne() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(248);
        AntimatterRegistry.LARGE_PENNING_TRAP.get().place(level, origin);
        List<BlockPos> parts = LargePenningTrapBlock.partsFrom(origin);
        // Twelve parts match a footprint of 2 x 2 x 3.
        assertEquals(12, parts.size(), "two by two, three high");
        PenningTrapBlockEntity master = (PenningTrapBlockEntity) level.getBlockEntity(origin);
        assertEquals(TrapTier.LARGE, master.tier());
        for (BlockPos part : parts) {
            // Every part must resolve to the same instance as the origin's entity, not to an equal
            // copy.
            assertSame(master, AntimatterHolders.at(level, part), "every part answers through the master: " + part);
            if (!part.equals(origin)) assertNull(level.getBlockEntity(part), "only the master has a block entity");
        }
        // The capability is asked at a part other than the origin, two blocks up. The lookup must
        // still return the master's own energy object.
        assertSame(master.energy(), level.getCapability(Capabilities.EnergyStorage.BLOCK, origin.offset(1, 2, 1), Direction.EAST),
                "a cable on any part feeds the trap");
        NuclearTestHost.tick(2);
        // The block destroyed is that same non-origin part, so removal must spread from any part,
        // not only from the master.
        level.destroyBlock(origin.offset(1, 2, 1), true);
        NuclearTestHost.tick(2);
        assertTrue(parts.stream().allMatch(p -> level.getBlockState(p).isAir()), "breaking one part takes the whole trap");
    }

    @Test
    void breakingALoadedTrapAnnihilatesItsCharge() {
        ServerLevel level = NuclearTestHost.level();
        PenningTrapBlockEntity trap = PenningTrapTest.trap(NuclearTestHost.area(228), true);
        trap.fill(2.0);
        // The block is broken with drops off. The pending count is read at once, with no tick in
        // between, so breaking must queue the annihilation itself.
        level.destroyBlock(trap.getBlockPos(), false);
        assertTrue(AntimatterAnnihilation.pending(level) > 0, "breaking a loaded trap annihilates it");
        // The trailing ticks let the queued annihilation run inside this test.
        NuclearTestHost.tick(5);
    }
}
