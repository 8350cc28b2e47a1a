package org.solbenex.create_nuclearindustry.missile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.civildefense.ThreatRegistry;
import org.solbenex.create_nuclearindustry.missile.blockentity.LaunchPadBlockEntity;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The retired launch pad keeps its missile for extraction: powered, it neither launches nor warns anyone. */
class LegacyLaunchPadTest {

    @Test
    void aPoweredPadKeepsItsMissileAndStaysSilent() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(319);
        level.setBlock(pos, MissileRegistry.LAUNCH_PAD.get().defaultBlockState(), 3);
        LaunchPadBlockEntity pad = (LaunchPadBlockEntity) level.getBlockEntity(pos);
        pad.getInventory().setStackInSlot(LaunchPadBlockEntity.MISSILE_SLOT, new ItemStack(MissileRegistry.MISSILE_ITEM.get()));
        int flights = FlightTracker.get(level).flights().size();
        level.setBlock(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(25);
        assertTrue(pad.hasMissile(), "the pad retains its missile");
        assertTrue(pad.getCountdown() < 0, "and never counts down");
        assertNull(ThreatRegistry.find(level, pos), "nor warns anyone");
        assertTrue(FlightTracker.get(level).flights().size() <= flights, "no flight leaves it");
    }
}
