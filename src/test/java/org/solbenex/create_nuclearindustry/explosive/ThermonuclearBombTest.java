/*
 * Covers the thermonuclear bomb from its inventory rules to its burst. Slot 0 takes the primary
 * core, slots 1 to 4 take lithium deuteride, and FIRST_TAMPER_SLOT takes a tamper. stats() turns
 * these contents into a ThermonuclearStats.Result, and the threat, the seismic detector and
 * FalloutData are checked against its numbers. Tests arm the bomb with a redstone block and tick
 * through NuclearTestHost. They restore ExplosiveConfig and remove the fallout sources they add,
 * and one checks that a shift-click from the menu marks the chunk for saving.
 */
package org.solbenex.create_nuclearindustry.explosive;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.civildefense.ThreatBoard;
import org.solbenex.create_nuclearindustry.civildefense.ThreatRegistry;
import org.solbenex.create_nuclearindustry.civildefense.seismic.SeismicDetectorBlockEntity;
import org.solbenex.create_nuclearindustry.explosive.blockentity.ThermonuclearBombBlockEntity;
import org.solbenex.create_nuclearindustry.explosive.gui.ThermonuclearBombMenu;
import org.solbenex.create_nuclearindustry.missile.fx.RocketAcoustics;
import org.solbenex.create_nuclearindustry.radiation.FalloutData;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The thermonuclear bomb: each slot takes its part, no primary means no countdown, a charged one counts down, warns of its fallout and bursts, heard late far away. */
class ThermonuclearBombTest {

    /**
     * Makes a stack of lithium deuteride, the secondary's part in every test here.
     */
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
        // insertItem returns the rest: 2 of 3 cores come back, so the primary slot holds one core.
        // Then 6 of 10 deuteride come back, so four fit in a slot.
        assertEquals(2, bomb.getInventory().insertItem(0, core, false).getCount(), "one core is the primary");
        assertEquals(6, bomb.getInventory().insertItem(1, deuteride(10), false).getCount(), "four deuteride a slot");
    }

    @Test
    void withoutAPrimaryNothingCountsDownWithOneItWarnsOfItsFallout() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(326);
        level.setBlock(pos, ExplosiveRegistry.THERMONUCLEAR_BOMB.get().defaultBlockState(), 3);
        ThermonuclearBombBlockEntity bomb = (ThermonuclearBombBlockEntity) level.getBlockEntity(pos);
        // Deuteride fills slots 1 to 4, but slot 0 stays empty.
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
        // The duration is the configured seconds times 20 ticks; 30 seconds, for example, would
        // give 600.
        assertEquals(ExplosiveConfig.thermonuclearCountdownSeconds * 20, bomb.getCountdownDuration());
        // Five ticks have passed since arming, so the time left must still be within ten ticks of
        // the full duration.
        assertTrue(threat.ticksToImpact(level.getGameTime()) > bomb.getCountdownDuration() - 10);
        assertEquals(bomb.stats().falloutRadius(), threat.radius(), "it warns as far as its fallout");
        level.setBlock(pos.east(), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(5);
        assertTrue(bomb.getCountdown() < 0);
        assertNull(ThreatRegistry.find(level, pos), "taking the signal away stops it");
    }

    @Test
    void aChargedBombBurstsAtZeroAndAFarListenerHearsItLate() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(663).offset(128, 0, 128);
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        BlockPos detectorPos = pos.north(60);
        level.setBlock(detectorPos, CivilDefenseRegistry.SEISMIC_DETECTOR.get().defaultBlockState(), 3);
        level.setBlock(pos, ExplosiveRegistry.THERMONUCLEAR_BOMB.get().defaultBlockState(), 3);
        ThermonuclearBombBlockEntity bomb = (ThermonuclearBombBlockEntity) level.getBlockEntity(pos);
        bomb.getInventory().setStackInSlot(0, new ItemStack(AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get()));
        // A single deuteride is enough to keep stats() from reading as a fizzle.
        bomb.getInventory().setStackInSlot(1, deuteride(1));
        bomb.getInventory().setStackInSlot(ThermonuclearBombBlockEntity.FIRST_TAMPER_SLOT, new ItemStack(AllNuclearItems.DEPLETED_URANIUM_BLOCK.get(), 2));
        // The stats are read before the burst, while the bomb still holds its parts, to compare
        // with the detector and the hot spot afterwards.
        ThermonuclearStats.Result stats = bomb.stats();
        assertFalse(stats.fizzle(), "a secondary makes it a true thermonuclear burst");
        FalloutData fallout = FalloutData.get(level);
        int sources = fallout.sources().size();
        FakePlayer listener = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "listener"));
        // The listener is 600 blocks east, so the report reaches it only after the sound's travel
        // time.
        listener.moveTo(pos.getX() + 600.5, pos.getY(), pos.getZ() + 0.5);
        level.addFreshEntity(listener);
        level.setBlock(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        try {
            // Two ticks past the duration take the countdown through zero and set off the burst.
            NuclearTestHost.tick(bomb.getCountdownDuration() + 2);
            assertTrue(level.getBlockState(pos).isAir(), "the bomb is gone");
            SeismicDetectorBlockEntity detector = (SeismicDetectorBlockEntity) level.getBlockEntity(detectorPos);
            assertEquals(stats.power(), detector.latest().orElseThrow().power(), 1e-4, "the detector felt its full yield");
            assertEquals(sources + 1, fallout.sources().size(), "the tamper leaves a hot spot");
            // remove(sources) takes out the one new entry at the old list size and restores the
            // list while its strength is read.
            assertEquals(stats.hotSpot(), fallout.sources().remove(sources).strength(), 1e-6);
            assertEquals(1, NuclearExplosionSoundManager.pending(level), "the report is on its way");
            // delayTicks(600) is the travel time over 600 blocks, and one extra tick lets the
            // report arrive.
            NuclearTestHost.tick(RocketAcoustics.delayTicks(600) + 1);
            assertEquals(0, NuclearExplosionSoundManager.pending(level), "and heard after the sound's travel time");
        } finally {
            listener.discard();
            NuclearBombTest.dropBlastJobs(level, pos);
        }
    }

    @Test
    void withThermonuclearOffTheBombReadsAsTheFizzleItGoesOffAs() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(1531);
        level.setBlock(pos, ExplosiveRegistry.THERMONUCLEAR_BOMB.get().defaultBlockState(), 3);
        ThermonuclearBombBlockEntity bomb = (ThermonuclearBombBlockEntity) level.getBlockEntity(pos);
        bomb.getInventory().setStackInSlot(0, new ItemStack(AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get()));
        for (int slot = 1; slot < 5; slot++) bomb.getInventory().setStackInSlot(slot, deuteride(4));
        // ExplosiveConfig is static and shared by every test, so the flag is saved here and
        // restored in finally.
        boolean was = ExplosiveConfig.thermonuclearEnabled;
        try {
            ExplosiveConfig.thermonuclearEnabled = false;
            ThermonuclearStats.Result stats = bomb.stats();
            assertTrue(stats.fizzle(), "explosive.thermonuclear.enabled off: every one fizzles as its fission primary");
            // With the flag off, the radius equals WarheadStats.horizontalRadius(PRIMARY_UNITS,
            // 90f), whatever deuteride the four secondary slots hold.
            assertEquals(WarheadStats.horizontalRadius(ThermonuclearStats.PRIMARY_UNITS, 90f), stats.radius(),
                    "its screen and its sirens' warning read the primary's burst, not the full yield");
        } finally {
            ExplosiveConfig.thermonuclearEnabled = was;
        }
    }

    @Test
    void aWarheadsThermonuclearLoadIsSavedWithItsItem() {
        ServerLevel level = NuclearTestHost.level();
        ItemStack casing = new ItemStack(ExplosiveRegistry.THERMONUCLEAR_CASING.get());
        ThermonuclearLoad load = new ThermonuclearLoad(ThermonuclearStats.Primary.PLUTONIUM, 3, 1);
        casing.set(ExplosiveRegistry.THERMONUCLEAR_LOAD.get(), load);
        // save then parse makes a full round trip through the registry access, so the component
        // has to be written and read back, not just kept in memory.
        ItemStack loaded = ItemStack.parse(level.registryAccess(), casing.save(level.registryAccess())).orElseThrow();
        assertEquals(load, loaded.get(ExplosiveRegistry.THERMONUCLEAR_LOAD.get()), "the load survives a save and load");
    }

    @Test
    void shiftClickingPartOfTheDeuterideIntoAFullInventoryMarksTheBombForSaving() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(9131);
        level.setBlock(pos, ExplosiveRegistry.THERMONUCLEAR_BOMB.get().defaultBlockState(), 3);
        ThermonuclearBombBlockEntity bomb = (ThermonuclearBombBlockEntity) level.getBlockEntity(pos);
        int slot = ThermonuclearBombBlockEntity.FIRST_SECONDARY_SLOT;
        bomb.getInventory().setStackInSlot(slot, deuteride(4));
        ServerPlayer player = NuclearTestHost.player(pos.east(2));
        // The inventory has room for two deuteride only.
        for (int i = 0; i < 36; i++) player.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        player.getInventory().setItem(0, deuteride(62));
        NuclearTestHost.click(player, pos);
        ThermonuclearBombMenu menu = assertInstanceOf(ThermonuclearBombMenu.class, player.containerMenu);
        NuclearTestHost.tick(1);
        // An autosave here writes the chunk; then the player shift-clicks the slot, as the game repeats it.
        level.getChunkAt(pos).setUnsaved(false);
        Slot shown = menu.getSlot(slot);
        assertTrue(shown.mayPickup(player));
        ItemStack moved = menu.quickMoveStack(player, slot);
        // The move is repeated while it returns a stack and the slot still holds that item. The
        // cap of ten stops the loop if it keeps returning one.
        for (int i = 0; i < 10 && !moved.isEmpty() && shown.getItem().is(moved.getItem()); i++) {
            moved = menu.quickMoveStack(player, slot);
        }
        assertEquals(64, player.getInventory().getItem(0).getCount(), "two deuteride reach the player");
        // Of the four deuteride, two went to the player, so 4 − 2 = 2 stay.
        assertEquals(2, bomb.getInventory().getStackInSlot(slot).getCount(), "two stay in the bomb");
        assertTrue(level.getChunkAt(pos).isUnsaved(), "what the bomb has left is saved with its chunk");
        player.discard();
    }
}
