/*
 * Covers the retired launch pad block and the old missile entity on a live server level and a
 * client copy. A powered pad must keep its missile, never count down, raise no threat and add no
 * flight. Its warhead slots sort items into dirty or nuclear loads. A missile set up directly with
 * configureDirty must still fly its legacy path, force and then release its chunk, and detonate
 * dirty. The renderer's box must hold the drawn missile, and a partial shift-click out of a
 * warhead slot must leave the pad's chunk unsaved.
 */
package org.solbenex.create_nuclearindustry.missile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.civildefense.ThreatRegistry;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationStyle;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonationEvent;
import org.solbenex.create_nuclearindustry.missile.blockentity.LaunchPadBlockEntity;
import org.solbenex.create_nuclearindustry.missile.client.LaunchPadRenderer;
import org.solbenex.create_nuclearindustry.missile.entity.MissileEntity;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.gui.LaunchPadMenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The retired launch pad keeps its missile and never launches; its slots keep their rules; an old saved missile still flies, unannounced. */
class LegacyLaunchPadTest {

    @Test
    void aPoweredPadKeepsItsMissileAndStaysSilent() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(319);
        level.setBlock(pos, MissileRegistry.LAUNCH_PAD.get().defaultBlockState(), 3);
        LaunchPadBlockEntity pad = (LaunchPadBlockEntity) level.getBlockEntity(pos);
        pad.getInventory().setStackInSlot(LaunchPadBlockEntity.MISSILE_SLOT, new ItemStack(MissileRegistry.MISSILE_ITEM.get()));
        // This count is taken before the pad is powered. The last check lets it drop but fails on
        // any new flight.
        int flights = FlightTracker.get(level).flights().size();
        level.setBlock(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(25);
        assertTrue(pad.hasMissile(), "the pad retains its missile");
        // A negative countdown is read as no countdown running.
        assertTrue(pad.getCountdown() < 0, "and never counts down");
        assertNull(ThreatRegistry.find(level, pos), "nor warns anyone");
        assertTrue(FlightTracker.get(level).flights().size() <= flights, "no flight leaves it");
    }

    @Test
    void itsWarheadSlotsTakeCoresAndRadiologicalMaterialButNotLooseWeaponsMetal() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(339);
        level.setBlock(pos, MissileRegistry.LAUNCH_PAD.get().defaultBlockState(), 3);
        LaunchPadBlockEntity pad = (LaunchPadBlockEntity) level.getBlockEntity(pos);
        int slot = LaunchPadBlockEntity.WARHEAD_FIRST;
        assertTrue(pad.isItemValid(slot, new ItemStack(AllNuclearItems.RADIOACTIVE_WASTE.get())), "waste goes in");
        // withEnrichment tags the stack's enrichment. A value of 20 is accepted as radiological
        // material while 90 is refused, so the cut lies between those values.
        assertTrue(pad.isItemValid(slot, UraniumItem.withEnrichment(new ItemStack(AllNuclearItems.URANIUM.get()), 20f)),
                "fuel-grade uranium as radiological material");
        assertFalse(pad.isItemValid(slot, UraniumItem.withEnrichment(new ItemStack(AllNuclearItems.URANIUM.get()), 90f)),
                "loose weapons metal does not");
        // The missile slot keeps its own rule and refuses waste.
        assertFalse(pad.isItemValid(LaunchPadBlockEntity.MISSILE_SLOT, new ItemStack(AllNuclearItems.RADIOACTIVE_WASTE.get())));
        pad.getInventory().setStackInSlot(slot, new ItemStack(AllNuclearItems.RADIOACTIVE_WASTE.get(), 4));
        assertTrue(pad.isDirtyWarhead(), "waste alone is a dirty warhead");
        // Four waste are expected to give a radiological load of 24, compared within 1e-4 since
        // the load is a float.
        assertEquals(24f, pad.getRadiologicalLoad(), 1e-4);
        pad.getInventory().setStackInSlot(slot + 1, new ItemStack(AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get()));
        // One plutonium core in the next slot turns the same waste into a nuclear warhead.
        // isDirtyWarhead goes false while the waste stays, and the one core is counted.
        assertFalse(pad.isDirtyWarhead(), "with a core it is a nuclear warhead, salted");
        assertEquals(1, pad.getCoreCount());
    }

    @Test
    void anOldSavedMissileFliesOnUnannouncedKeepingItsChunkForcedUntilItComesDown() {
        ServerLevel level = NuclearTestHost.level();
        Vec3 start = Vec3.atCenterOf(NuclearTestHost.area(342).offset(0, 40, 0));
        // The target lies 200 blocks east at the height of the area itself, since start was raised
        // 40 above it.
        Vec3 target = start.add(200, -40, 0);
        MissileEntity missile = new MissileEntity(MissileRegistry.MISSILE.get(), level);
        missile.configureDirty(start, target, 0f);
        level.addFreshEntity(missile);
        NuclearTestHost.tick(20);
        // No threat entry under the missile's UUID after 20 ticks means the flight stays
        // unannounced.
        assertNull(ThreatRegistry.find(level, missile.getUUID()), "old saved missiles cannot bypass radar");
        ChunkPos forced = missile.getForcedChunk();
        assertEquals(new ChunkPos(missile.blockPosition()), forced, "it forces the chunk it flies in");
        assertTrue(level.getForcedChunks().contains(forced.toLong()));
        // trajectoryAt(20) is the legacy path's point after the 20 ticks just run, and the missile
        // must sit on it to within 1e-6.
        assertEquals(0, missile.position().distanceTo(missile.trajectoryAt(20)), 1e-6, "on its legacy path");
        List<Vec3> blasts = new CopyOnWriteArrayList<>();
        // Only centres of DIRTY detonations are kept, so other kinds of blast in the level do not
        // count.
        NeoForge.EVENT_BUS.addListener(NuclearDetonationEvent.class, e -> {
            if (e.getStyle() == DetonationStyle.DIRTY) blasts.add(e.getCenter());
        });
        // legacyFlightTicks gives the flight's length from start to target, so after that many
        // ticks the missile should be down.
        NuclearTestHost.tick(MissileEntity.legacyFlightTicks(start, target));
        assertTrue(missile.isRemoved(), "it comes down");
        // The blast must fall within one block of the last position the removed missile held.
        assertTrue(blasts.stream().anyMatch(c -> c.distanceTo(missile.position()) < 1), "its dirty warhead goes off where it came down: " + blasts);
        // Once down, the missile drops both the forced chunk and its own record of it.
        assertFalse(level.getForcedChunks().contains(forced.toLong()), "and lets its chunk go");
        assertNull(missile.getForcedChunk());
    }

    @Test
    void theMissileStandingOnAPadIsCulledOnlyWhenItIsOutOfView() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(8031);
        level.setBlock(pos, MissileRegistry.LAUNCH_PAD.get().defaultBlockState(), 3);
        LaunchPadBlockEntity pad = (LaunchPadBlockEntity) level.getBlockEntity(pos);
        pad.getInventory().setStackInSlot(LaunchPadBlockEntity.MISSILE_SLOT, new ItemStack(MissileRegistry.MISSILE_ITEM.get()));
        // onClient builds a copy fed with the server's update tag, so the checks see what a client
        // would have.
        LaunchPadBlockEntity copy = NuclearTestHost.onClient(new LaunchPadBlockEntity(pos, pad.getBlockState()), pad.getUpdateTag(level.registryAccess()));
        assertTrue(copy.hasMissile());
        // As the renderer draws it: the one-block item, centred 1.675 above the pad's base and scaled by 1.35.
        double half = 1.35 / 2;
        Vec3 centre = Vec3.atLowerCornerOf(pos).add(0.5, 1.675, 0.5);
        // The drawn item is flat. Its depth is half/16, about 0.042, either side of the centre,
        // while x and y span 0.675 either way.
        AABB drawn = new AABB(centre.subtract(half, half, half / 16), centre.add(half, half, half / 16));
        // The renderer is built with an all-null context, and getRenderBoundingBox must work
        // without any of its parts.
        AABB box = new LaunchPadRenderer(new BlockEntityRendererProvider.Context(null, null, null, null)).getRenderBoundingBox(copy);
        // minmax gives the union, so it equals box only if box contains the drawn missile.
        assertEquals(box, box.minmax(drawn), "the render box " + box + " holds the drawn missile " + drawn);
    }

    @Test
    void shiftClickingPartOfAWarheadSlotIntoAFullInventoryMarksThePadForSaving() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(9130);
        level.setBlock(pos, MissileRegistry.LAUNCH_PAD.get().defaultBlockState(), 3);
        LaunchPadBlockEntity pad = (LaunchPadBlockEntity) level.getBlockEntity(pos);
        int slot = LaunchPadBlockEntity.WARHEAD_FIRST;
        pad.getInventory().setStackInSlot(slot, new ItemStack(AllNuclearItems.RADIOACTIVE_WASTE.get(), 64));
        ServerPlayer player = NuclearTestHost.player(pos.east(2));
        // The inventory has room for 24 waste only.
        for (int i = 0; i < 36; i++) player.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        // Slot 0 then holds 40 waste, so it alone has space for 64 - 40 = 24, while every other
        // main slot is full of stone.
        player.getInventory().setItem(0, new ItemStack(AllNuclearItems.RADIOACTIVE_WASTE.get(), 40));
        NuclearTestHost.click(player, pos);
        LaunchPadMenu menu = assertInstanceOf(LaunchPadMenu.class, player.containerMenu);
        // An autosave here writes the chunk; then the player shift-clicks the slot.
        level.getChunkAt(pos).setUnsaved(false);
        // QUICK_MOVE moves only what fits: 24 of the 64 go to slot 0, and 40 stay in the pad.
        menu.clicked(slot, 0, ClickType.QUICK_MOVE, player);
        assertEquals(64, player.getInventory().getItem(0).getCount(), "24 waste reach the player");
        assertEquals(40, pad.getInventory().getStackInSlot(slot).getCount(), "40 stay in the pad");
        // The pad changed after the chunk was marked saved, so the chunk must be unsaved again or
        // the next save would not write the 40 left.
        assertTrue(level.getChunkAt(pos).isUnsaved(), "what the pad has left is saved with its chunk");
        // The player is discarded so it does not stay in the level after the test.
        player.discard();
    }
}
