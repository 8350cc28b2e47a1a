/*
 * Tests spent fuel in a pool and on its way out of a reactor. One test fills a submerged rack and
 * a dry rack, then checks the water depth each one reads and its LOAD state. Another saves a
 * reactor core, adds one pending spent uranium assembly to the save, loads it back, and pulls the
 * assembly from an output fuel port, expecting it to be HOT and dated today. A third checks that a
 * waterlogged rack or pool cooler schedules a water tick when the wall beside it is removed.
 * Helpers from SpentFuelStorageTest build the pool and the dated fuel stacks.
 */
package org.solbenex.create_nuclearindustry.spentfuel;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.reactor.FissionReactorTest;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFuelPortBlock;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.physics.FuelKind;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.spentfuel.block.PoolCoolerBlock;
import org.solbenex.create_nuclearindustry.spentfuel.block.RackLoad;
import org.solbenex.create_nuclearindustry.spentfuel.block.SpentFuelRackBlock;
import org.solbenex.create_nuclearindustry.spentfuel.block.SpentFuelRackBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Spent fuel: discharged hot and dated from the reactor; a rack reads the pool over it, and hot fuel under water glows. */
class SpentFuelPoolTest {

    @Test
    void submergedRackReadsItsPoolAndItsHotFuelGlows() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos wet = NuclearTestHost.area(15);
        BlockPos dry = wet.offset(8, 0, 0);
        // Builds a waterlogged rack with three water blocks above it, which the rack should read
        // as a depth of 3.
        SpentFuelRackBlockEntity submerged = SpentFuelStorageTest.pooledRack(wet, 3);
        level.setBlock(dry.below(), Blocks.STONE.defaultBlockState(), 3);
        // This second rack stands on stone with no water, so it reads a depth of 0 and can only
        // show LOADED.
        level.setBlock(dry, SpentFuelRegistry.SPENT_FUEL_RACK.get().defaultBlockState(), 3);

        // SpentFuel.day turns game time into the day number used to date fuel. Fuel dated today
        // stays HOT.
        long today = SpentFuel.day(level.getGameTime());
        IItemHandler hopper = level.getCapability(Capabilities.ItemHandler.BLOCK, wet, Direction.UP);
        assertNotNull(hopper, "hoppers reach the rack");
        // Offers one hot assembly to each slot in turn and stops once slot 1 has taken one, so
        // exactly two cells are filled when both accept.
        for (int slot = 0; slot < hopper.getSlots(); slot++) {
            ItemStack rest = hopper.insertItem(slot, SpentFuelStorageTest.dated(today, CoolingGrade.HOT, 1), false);
            if (rest.isEmpty() && slot == 1) break;
        }
        SpentFuelRackBlockEntity bare = (SpentFuelRackBlockEntity) level.getBlockEntity(dry);
        // The bare rack is loaded directly with a stack of two instead of through a hopper.
        bare.insert(SpentFuelStorageTest.dated(today, CoolingGrade.HOT, 2));
        // The 45 ticks let both racks survey their water and update the LOAD property on their
        // block states.
        NuclearTestHost.tick(45);

        assertEquals(2, submerged.getLoaded(), "a hopper loads one assembly per cell");
        assertEquals(3, submerged.getWaterDepth(), "the rack reads the water over it");
        assertEquals(0, bare.getWaterDepth());
        assertEquals(RackLoad.GLOWING, level.getBlockState(wet).getValue(SpentFuelRackBlock.LOAD), "hot fuel under water glows");
        assertEquals(RackLoad.LOADED, level.getBlockState(dry).getValue(SpentFuelRackBlock.LOAD));
    }

    @Test
    void reactorDischargesHotDatedFuelThroughAnOutputFuelPort() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(16);
        // Builds a reactor whose wall includes a fuel port facing north in OUTPUT mode.
        ReactorBlockEntity core = FissionReactorTest.withWallPart(origin, () -> AllNuclearBlocks.REACTOR_FUEL_PORT.get().defaultBlockState()
                .setValue(ReactorFuelPortBlock.FACING, Direction.NORTH).setValue(ReactorFuelPortBlock.MODE, ReactorFluidPortMode.OUTPUT));
        // Within the structure withWallPart builds, the port sits at an offset of (2, 2, 0) from
        // the origin.
        BlockPos port = origin.offset(2, 2, 0);
        // One burnt-out uranium assembly waiting to leave the core, as a save holds it.
        CompoundTag tag = core.saveWithoutMetadata(level.registryAccess());
        ListTag pending = new ListTag();
        CompoundTag depleted = new CompoundTag();
        depleted.putString("type", FuelKind.URANIUM.id());
        depleted.putFloat("enrichment", 5f);
        pending.add(depleted);
        tag.put("pendingSpent", pending);
        core.loadWithComponents(tag, level.registryAccess());
        // Two ticks give the core time to move the pending assembly out to the port.
        NuclearTestHost.tick(2);

        // The handler is asked for on the port's north face, which is the side it faces.
        IItemHandler out = level.getCapability(Capabilities.ItemHandler.BLOCK, port, Direction.NORTH);
        assertNotNull(out, "the output fuel port hands out spent fuel");
        ItemStack spent = ItemStack.EMPTY;
        // The loop stops at the first slot that yields an item, leaving spent as EMPTY when every
        // slot is empty.
        for (int slot = 0; slot < out.getSlots() && spent.isEmpty(); slot++) spent = out.extractItem(slot, 1, false);
        assertTrue(spent.is(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get()), "spent fuel comes out, got " + spent);
        SpentFuelData data = SpentFuel.data(spent);
        assertNotNull(data, "discharged fuel carries its cooling history");
        assertEquals(CoolingGrade.HOT, data.grade(), "fresh out of the core it is hot");
        assertEquals(SpentFuel.day(level.getGameTime()), data.dischargeDay(), "dated today");
        assertEquals(5f, UraniumItem.getEnrichment(spent), "and keeps its enrichment");
    }

    @Test
    void waterInAWaterloggedRackOrCoolerMovesOnWhenTheBlockBesideItGoes() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos rack = NuclearTestHost.area(22900);
        BlockPos cooler = rack.offset(4, 0, 0);
        // Runs the same check for a waterlogged rack and a waterlogged pool cooler.
        for (BlockState state : new BlockState[] {
                SpentFuelRegistry.SPENT_FUEL_RACK.get().defaultBlockState().setValue(SpentFuelRackBlock.WATERLOGGED, true),
                SpentFuelRegistry.POOL_COOLER.get().defaultBlockState().setValue(PoolCoolerBlock.WATERLOGGED, true)}) {
            BlockPos pos = state.getBlock() instanceof PoolCoolerBlock ? cooler : rack;
            // The stone is placed before the block, so that removing it afterwards is a neighbour
            // change the block can respond to.
            level.setBlock(pos.east(), Blocks.STONE.defaultBlockState(), 3);
            level.setBlock(pos, state, 3);
            // The pool wall beside it is broken: its water must get a fluid tick to flow out, as the game's waterlogged blocks do.
            level.setBlock(pos.east(), Blocks.AIR.defaultBlockState(), 3);
            assertTrue(level.getFluidTicks().hasScheduledTick(pos, Fluids.WATER), state.getBlock() + " schedules its water's tick");
        }
    }
}
