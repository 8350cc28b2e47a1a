package org.solbenex.create_nuclearindustry.wastetransport;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;
import org.solbenex.create_nuclearindustry.wastetransport.cask.WasteCaskBlock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The shielded cask takes only waste cargo through its item capability; the cistern takes only radioactive fluids, one at a
 * time. (Joining neighbours into one multiblock is Create's connectivity, which the host stand-in does not carry.)
 */
class WasteContainerTest {

    /** The data pack's cargo tags, as the mod's datagen (WasteTransportDataGen) writes them, for the entries used here. */
    @BeforeAll
    static void dataPack() {
        NuclearTestHost.level();
        BuiltInRegistries.ITEM.bindTag(WasteTransportTags.WASTE_CASK_CARGO, List.of(
                BuiltInRegistries.ITEM.getKey(WasteRegistry.LOW_LEVEL_WASTE.get()),
                BuiltInRegistries.ITEM.getKey(WasteRegistry.HIGH_LEVEL_WASTE.get())));
        BuiltInRegistries.FLUID.bindTag(WasteTransportTags.RADIOACTIVE_WASTE_FLUIDS, List.of(
                BuiltInRegistries.FLUID.getKey(AllNuclearFluids.SPENT_FUEL_SOLUTION.get()),
                BuiltInRegistries.FLUID.getKey(AllNuclearFluids.PLUTONIUM_NITRATE.get())));
    }

    @Test
    void aCaskTakesOnlyWaste() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(321);
        level.setBlock(pos, WasteTransportRegistry.SHIELDED_WASTE_CASK.get().defaultBlockState()
                .setValue(WasteCaskBlock.HORIZONTAL_AXIS, Direction.Axis.Z), 3);
        NuclearTestHost.tick(3);
        IItemHandler cask = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        assertEquals(WasteTransportConfig.caskSlotsPerBlock, cask.getSlots());
        assertEquals(4, ItemHandlerHelper.insertItem(cask, new ItemStack(Items.DIRT, 4), false).getCount(), "dirt is refused");
        assertTrue(ItemHandlerHelper.insertItem(cask, new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 3), false).isEmpty());
        assertTrue(ItemHandlerHelper.insertItem(cask, new ItemStack(WasteRegistry.LOW_LEVEL_WASTE.get(), 5), false).isEmpty());
    }

    @Test
    void aCisternTakesOnlyRadioactiveFluidsOneAtATime() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(322);
        level.setBlock(pos, WasteTransportRegistry.RADIOACTIVE_WASTE_CISTERN.get().defaultBlockState(), 3);
        NuclearTestHost.tick(3);
        IFluidHandler tank = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
        assertEquals(0, tank.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE), "water is refused");
        assertEquals(1000, tank.fill(new FluidStack(AllNuclearFluids.SPENT_FUEL_SOLUTION.get(), 1000), IFluidHandler.FluidAction.EXECUTE));
        assertEquals(0, tank.fill(new FluidStack(AllNuclearFluids.PLUTONIUM_NITRATE.get(), 1000), IFluidHandler.FluidAction.EXECUTE),
                "a second fluid does not mix in");
    }
}
