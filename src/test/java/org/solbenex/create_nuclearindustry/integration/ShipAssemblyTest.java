/*
 * Each test puts one block with contents at its own area, fills its inventory, and passes its
 * position to itemsLeftBehind. That helper removes the block between ShipAssembly.begin and
 * ShipAssembly.end, then collects and counts the item entities around the old spot. A result of 0
 * means nothing spilled. The containment test instead compares the number of contamination events
 * before and after the removal, and ignores the item count. place() sets a block state and returns
 * its block entity, cast to whatever type the caller assigns it to.
 */
package org.solbenex.create_nuclearindustry.integration;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.commands.StructurePreset;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartRecorderBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;
import org.solbenex.create_nuclearindustry.isotope.Isotopes;
import org.solbenex.create_nuclearindustry.isotope.channel.IrradiationChannelBlock;
import org.solbenex.create_nuclearindustry.isotope.channel.IrradiationChannelBlockEntity;
import org.solbenex.create_nuclearindustry.isotope.irradiator.GammaIrradiatorBlockEntity;
import org.solbenex.create_nuclearindustry.missile.MissileRegistry;
import org.solbenex.create_nuclearindustry.missile.blockentity.LaunchPadBlockEntity;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;
import org.solbenex.create_nuclearindustry.radiation.contamination.ContaminationData;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentMonitorBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A Sable ship assembly takes blocks up with their block entity data and sets them down on the ship, so what a block
 * holds goes along with it: nothing is dropped or let out where it stood.
 */
class ShipAssemblyTest {

    @Test
    void aSealedContainmentTakenUpByAShipLetsNothingOutWhereItStood() {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.CONTAINMENT.spawn(level, NuclearTestHost.area(5520), false);
        // The host ticks 60 times before the monitor is read, so the spawned containment has
        // already run when the activity is added.
        NuclearTestHost.tick(60);
        ((ContainmentMonitorBlockEntity) level.getBlockEntity(s.controller())).addActivity(50);
        // The event count is taken after the activity is added, so any new event recorded by the
        // removal would make the two counts differ.
        int events = ContaminationData.get(level).events().size();
        // The item count is not checked here, but the helper still discards any dropped items.
        itemsLeftBehind(s.controller());
        assertEquals(events, ContaminationData.get(level).events().size(), "the room's activity goes with its monitor");
    }

    @Test
    void aChartRecorderTakenUpByAShipKeepsItsPaper() {
        BlockPos pos = NuclearTestHost.area(5521);
        // The state is given a facing of north before it is placed; place() returns the block
        // entity under the type of the variable it is assigned to.
        ChartRecorderBlockEntity recorder = place(pos, ControlRoom2Registry.CHART_RECORDER.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        recorder.insertPaper(new ItemStack(Items.PAPER, 2), false);
        assertEquals(0, itemsLeftBehind(pos), "the paper goes with the recorder");
    }

    @Test
    void aControlDeskTakenUpByAShipKeepsItsModules() {
        BlockPos pos = NuclearTestHost.area(5522);
        ControlDeskBlockEntity desk = place(pos, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        // Fills module slot 0 with a lamp, the contents that would drop if the desk spilled.
        desk.insert(0, ModuleType.LAMP);
        assertEquals(0, itemsLeftBehind(pos), "the lamp goes with the desk");
    }

    @Test
    void aGammaIrradiatorTakenUpByAShipKeepsItsSources() {
        BlockPos pos = NuclearTestHost.area(5523);
        GammaIrradiatorBlockEntity head = place(pos, IsotopeRegistry.GAMMA_IRRADIATOR.get().defaultBlockState());
        // With simulate set to false, insertItem really puts one fresh cobalt-60 source into slot
        // 0 of the source handler.
        head.sources().insertItem(0, Isotopes.fresh(IsotopeRegistry.COBALT_60.get(), 1, NuclearTestHost.level().getGameTime(), 1d), false);
        assertEquals(0, itemsLeftBehind(pos), "the cobalt goes with the irradiator");
    }

    @Test
    void anIrradiationChannelTakenUpByAShipKeepsItsCapsule() {
        BlockPos pos = NuclearTestHost.area(5524);
        IrradiationChannelBlockEntity channel = place(pos, IsotopeRegistry.IRRADIATION_CHANNEL.get().defaultBlockState()
                .setValue(IrradiationChannelBlock.FACING, Direction.NORTH));
        // Four cobalt ingots go into slot 0 of the automation handler; spilled, they would count
        // as 4.
        channel.automation().insertItem(0, new ItemStack(IsotopeRegistry.COBALT_INGOT.get(), 4), false);
        assertEquals(0, itemsLeftBehind(pos), "the batch goes with the channel");
    }

    @Test
    void aRocketSectionTakenUpByAShipKeepsItsLoad() {
        BlockPos pos = NuclearTestHost.area(5525);
        RocketSectionEntity bay = place(pos, SiloRegistry.WARHEAD.get().defaultBlockState());
        // Eight TNT in the bay's contents; spilled, they would count as 8.
        bay.contents().insertItem(0, new ItemStack(Items.TNT, 8), false);
        assertEquals(0, itemsLeftBehind(pos), "the charge goes with the bay");
    }

    @Test
    void aLaunchPadTakenUpByAShipKeepsItsMissile() {
        BlockPos pos = NuclearTestHost.area(5526);
        LaunchPadBlockEntity pad = place(pos, MissileRegistry.LAUNCH_PAD.get().defaultBlockState());
        // The missile is set straight into MISSILE_SLOT, with no insert rules in the way.
        pad.getInventory().setStackInSlot(LaunchPadBlockEntity.MISSILE_SLOT, new ItemStack(MissileRegistry.MISSILE_ITEM.get()));
        assertEquals(0, itemsLeftBehind(pos), "the missile goes with the pad");
    }

    /** Takes the block at {@code pos} up as a ship assembly does, and counts the items that fell out where it stood. */
    private static int itemsLeftBehind(BlockPos pos) {
        ServerLevel level = NuclearTestHost.level();
        // The mapping lambda moves each taken position 100 blocks up, e.g. y 64 becomes y 164.
        // Only pos is in the list of taken positions.
        ShipAssembly.begin(level, p -> p.above(100), List.of(pos));
        try {
            // Flag 3 updates neighbours and sends the change to clients. This removal happens
            // while the assembly is open, and it is where drops would appear.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        } finally {
            // end() is in finally so that a throwing setBlock cannot leave the assembly open for
            // the tests that follow.
            ShipAssembly.end();
        }
        // AABB(pos) is the block's unit cube; inflated by 2 on every side it covers a 5×5×5 region
        // centred on the block.
        List<ItemEntity> dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2));
        // Found items are removed, so they cannot show up in a later test's search. Their counts
        // are still read from the collected list.
        dropped.forEach(ItemEntity::discard);
        // Stack counts are summed, not entities, so two pieces of paper in one stack count as 2.
        return dropped.stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    /**
     * The unchecked cast is only checked where the result is assigned, and it is null if the
     * placed block has no block entity.
     */
    private static <T> T place(BlockPos pos, BlockState state) {
        NuclearTestHost.level().setBlock(pos, state, 3);
        @SuppressWarnings("unchecked") T entity = (T) NuclearTestHost.level().getBlockEntity(pos);
        return entity;
    }
}
