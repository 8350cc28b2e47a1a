package org.solbenex.create_nuclearindustry.spentfuel;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.commands.StructurePreset;
import org.solbenex.create_nuclearindustry.gametest.FissionTestBuilder;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFuelPortBlock;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.physics.FuelKind;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.spentfuel.block.RackLoad;
import org.solbenex.create_nuclearindustry.spentfuel.block.SpentFuelRackBlock;
import org.solbenex.create_nuclearindustry.spentfuel.block.SpentFuelRackBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Spent fuel: discharged hot and dated from the reactor; a rack reads the pool over it, and hot fuel under water glows. */
class SpentFuelPoolTest {

    private static ItemStack hotFuel(ServerLevel level, int count) {
        ItemStack stack = new ItemStack(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get(), count);
        UraniumItem.setEnrichment(stack, 5f);
        stack.set(SpentFuelRegistry.SPENT_FUEL.get(), new SpentFuelData(SpentFuel.day(level.getGameTime()), CoolingGrade.HOT));
        return stack;
    }

    @Test
    void submergedRackReadsItsPoolAndItsHotFuelGlows() {
        ServerLevel level = NuclearTestHost.level();
        // Vanilla's water fluid tag, which the game's own data pack provides.
        BuiltInRegistries.FLUID.bindTag(FluidTags.WATER, List.of(ResourceLocation.withDefaultNamespace("water"),
                ResourceLocation.withDefaultNamespace("flowing_water")));
        BlockPos wet = NuclearTestHost.area(15);
        BlockPos dry = wet.offset(8, 0, 0);
        level.setBlock(wet.below(), Blocks.STONE.defaultBlockState(), 3);
        for (int dy = 0; dy <= 3; dy++)
            for (Direction side : Direction.Plane.HORIZONTAL)
                level.setBlock(wet.above(dy).relative(side), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(wet, SpentFuelRegistry.SPENT_FUEL_RACK.get().defaultBlockState()
                .setValue(SpentFuelRackBlock.WATERLOGGED, true), 3);
        for (int dy = 1; dy <= 3; dy++) level.setBlock(wet.above(dy), Blocks.WATER.defaultBlockState(), 3);
        level.setBlock(dry.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(dry, SpentFuelRegistry.SPENT_FUEL_RACK.get().defaultBlockState(), 3);

        IItemHandler hopper = level.getCapability(Capabilities.ItemHandler.BLOCK, wet, Direction.UP);
        assertNotNull(hopper, "hoppers reach the rack");
        for (int slot = 0; slot < hopper.getSlots(); slot++) {
            ItemStack rest = hopper.insertItem(slot, hotFuel(level, 1), false);
            if (rest.isEmpty() && slot == 1) break;
        }
        SpentFuelRackBlockEntity submerged = (SpentFuelRackBlockEntity) level.getBlockEntity(wet);
        SpentFuelRackBlockEntity bare = (SpentFuelRackBlockEntity) level.getBlockEntity(dry);
        bare.insert(hotFuel(level, 2));
        NuclearTestHost.tick(45);

        assertEquals(2, submerged.getLoaded(), "a hopper loads one assembly per cell");
        assertEquals(3, submerged.getWaterDepth(), "the rack reads the water over it");
        assertEquals(0, bare.getWaterDepth());
        assertEquals(RackLoad.GLOWING, level.getBlockState(wet).getValue(SpentFuelRackBlock.LOAD), "hot fuel under water glows");
        assertEquals(RackLoad.LOADED, level.getBlockState(dry).getValue(SpentFuelRackBlock.LOAD));
    }

    @Test
    void reactorDischargesHotDatedFuelThroughAnOutputFuelPort() throws Exception {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(16);
        level.setBlock(origin.offset(2, -1, 2), Blocks.STONE.defaultBlockState(), 3);
        StructurePreset.REACTOR.spawn(level, origin, false);
        BlockPos port = origin.offset(2, 2, 0);
        level.setBlock(port, AllNuclearBlocks.REACTOR_FUEL_PORT.get().defaultBlockState()
                .setValue(ReactorFuelPortBlock.FACING, Direction.NORTH).setValue(ReactorFuelPortBlock.MODE, ReactorFluidPortMode.OUTPUT), 3);
        NuclearTestHost.tick(25);
        ReactorBlockEntity core = (ReactorBlockEntity) level.getBlockEntity(FissionTestBuilder.controllerAt(origin));
        // One burnt-out uranium assembly waiting to leave the core, as a save holds it.
        CompoundTag tag = core.saveWithoutMetadata(level.registryAccess());
        ListTag pending = new ListTag();
        CompoundTag depleted = new CompoundTag();
        depleted.putString("type", FuelKind.URANIUM.id());
        depleted.putFloat("enrichment", 5f);
        pending.add(depleted);
        tag.put("pendingSpent", pending);
        core.loadWithComponents(tag, level.registryAccess());
        NuclearTestHost.tick(2);

        IItemHandler out = level.getCapability(Capabilities.ItemHandler.BLOCK, port, Direction.NORTH);
        assertNotNull(out, "the output fuel port hands out spent fuel");
        ItemStack spent = ItemStack.EMPTY;
        for (int slot = 0; slot < out.getSlots() && spent.isEmpty(); slot++) spent = out.extractItem(slot, 1, false);
        assertTrue(spent.is(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get()), "spent fuel comes out, got " + spent);
        SpentFuelData data = SpentFuel.data(spent);
        assertNotNull(data, "discharged fuel carries its cooling history");
        assertEquals(CoolingGrade.HOT, data.grade(), "fresh out of the core it is hot");
        assertEquals(SpentFuel.day(level.getGameTime()), data.dischargeDay(), "dated today");
        assertEquals(5f, UraniumItem.getEnrichment(spent), "and keeps its enrichment");
    }
}
