package org.solbenex.create_nuclearindustry.explosive;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.AllNuclearTags;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.civildefense.ThreatBoard;
import org.solbenex.create_nuclearindustry.civildefense.ThreatRegistry;
import org.solbenex.create_nuclearindustry.explosive.blockentity.ThermonuclearBombBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The thermonuclear bomb: each slot takes its part, no primary means no countdown, a charged one counts down and warns of its fallout. */
class ThermonuclearBombTest {

    @BeforeAll
    static void dataPack() {
        NuclearTestHost.level();
        BuiltInRegistries.ITEM.bindTag(AllNuclearTags.Items.NUCLEAR_WARHEAD_CORES, List.of(
                BuiltInRegistries.ITEM.getKey(AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get()),
                BuiltInRegistries.ITEM.getKey(AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get())));
    }

    private static ItemStack deuteride(int count) {
        return new ItemStack(ExplosiveRegistry.LITHIUM_DEUTERIDE.get(), count);
    }

    @Test
    void slotsTakeTheirOwnPartsOnly() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(325);
        level.setBlock(pos, ExplosiveRegistry.THERMONUCLEAR_BOMB.get().defaultBlockState(), 3);
        ThermonuclearBombBlockEntity bomb = (ThermonuclearBombBlockEntity) level.getBlockEntity(pos);
        ItemStack core = new ItemStack(AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get(), 3);
        assertTrue(bomb.isValidInSlot(0, core) && !bomb.isValidInSlot(0, deuteride(1)), "the primary takes a core");
        assertTrue(bomb.isValidInSlot(1, deuteride(1)) && !bomb.isValidInSlot(1, core), "the secondary takes deuteride");
        assertFalse(bomb.isValidCharge(new ItemStack(AllNuclearItems.PLUTONIUM.get())), "loose plutonium has no slot");
        assertEquals(2, bomb.getInventory().insertItem(0, core, false).getCount(), "one core is the primary");
        assertEquals(6, bomb.getInventory().insertItem(1, deuteride(10), false).getCount(), "four deuteride a slot");
    }

    @Test
    void withoutAPrimaryNothingCountsDownWithOneItWarnsOfItsFallout() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(326);
        level.setBlock(pos, ExplosiveRegistry.THERMONUCLEAR_BOMB.get().defaultBlockState(), 3);
        ThermonuclearBombBlockEntity bomb = (ThermonuclearBombBlockEntity) level.getBlockEntity(pos);
        for (int slot = 1; slot < 5; slot++) bomb.getInventory().setStackInSlot(slot, deuteride(4));
        level.setBlock(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(5);
        assertFalse(bomb.hasCharge(), "deuteride alone is no charge");
        assertTrue(bomb.getCountdown() < 0);
        assertNull(ThreatRegistry.find(level, pos));
        level.setBlock(pos.east(), Blocks.AIR.defaultBlockState(), 3);

        bomb.getInventory().setStackInSlot(0, new ItemStack(AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get()));
        level.setBlock(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(5);
        ThreatBoard.Threat threat = ThreatRegistry.find(level, pos);
        assertNotNull(threat, "a counting bomb warns the sirens");
        assertEquals(ExplosiveConfig.thermonuclearCountdownSeconds * 20, bomb.getCountdownDuration());
        assertTrue(threat.ticksToImpact(level.getGameTime()) > bomb.getCountdownDuration() - 10);
        assertEquals(bomb.stats().falloutRadius(), threat.radius(), "it warns as far as its fallout");
        level.setBlock(pos.east(), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(5);
        assertTrue(bomb.getCountdown() < 0);
        assertNull(ThreatRegistry.find(level, pos), "taking the signal away stops it");
    }
}
