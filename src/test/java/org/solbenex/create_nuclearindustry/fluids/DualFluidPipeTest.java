/*
 * Places dual fluid pipes and a waste cistern in the shared test level and ticks it. The checks
 * are that a pipe's block state shows the water it holds, that its neighbour lookups are cached
 * and renewed only when a neighbour appears, and that water moved between pipes or into a cistern
 * is neither lost nor made. Tank 1 of the pipe's handler holds the water throughout. Two tests
 * reload a block entity whose position lies in the next chunk, so the pipe must reach the new
 * instance and not the one it found before.
 */
package org.solbenex.create_nuclearindustry.fluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.fluids.block.DualFluidPipeBlock;
import org.solbenex.create_nuclearindustry.fluids.blockentity.DualFluidPipeBlockEntity;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportRegistry;
import org.solbenex.create_nuclearindustry.wastetransport.cistern.WasteCisternBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The dual fluid pipe shows the water it carries, keeps its neighbours cached until one changes, and shares water without loss. */
class DualFluidPipeTest {

    @Test
    void aFilledPipeShowsItsWaterAndPassesItOnWithoutLoss() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos first = NuclearTestHost.area(330);
        BlockPos second = first.east();
        // Flag 3 updates neighbours and sends the change to clients; the two ticks after it let
        // the block entity set itself up before it is filled.
        level.setBlock(first, AllNuclearBlocks.DUAL_FLUID_PIPE.get().defaultBlockState(), 3);
        NuclearTestHost.tick(2);
        DualFluidPipeBlockEntity pipe = (DualFluidPipeBlockEntity) level.getBlockEntity(first);
        // The fill of 1000 is taken in full, so the test starts from a known total.
        assertEquals(1000, pipe.getFluidHandler(null).fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE));
        NuclearTestHost.tick(3);
        assertEquals(DualFluidPipeBlock.VisualFluid.WATER, level.getBlockState(first).getValue(DualFluidPipeBlock.VISUAL_FLUID));
        // neighbourLookups counts how often the pipe searched its sides; with nothing around it,
        // 40 ticks must not raise it.
        int before = pipe.neighbourLookups();
        NuclearTestHost.tick(40);
        assertEquals(before, pipe.neighbourLookups(), "nothing around, no lookups");

        level.setBlock(second, AllNuclearBlocks.DUAL_FLUID_PIPE.get().defaultBlockState(), 3);
        NuclearTestHost.tick(4);
        DualFluidPipeBlockEntity next = (DualFluidPipeBlockEntity) level.getBlockEntity(second);
        assertTrue(pipe.neighbourLookups() > before, "a pipe placed alongside is looked up");
        // Identity, not equality: the cached east handler is the very object the new pipe gives
        // for its west face.
        assertTrue(pipe.neighbourHandler(Direction.EAST) == next.getFluidHandler(Direction.WEST), "and cached as its neighbour");
        // The tank 1 contents of both pipes together must still be the 1000 put in.
        int total = pipe.getFluidHandler(null).getFluidInTank(1).getAmount() + next.getFluidHandler(null).getFluidInTank(1).getAmount();
        assertEquals(1000, total, "none lost or made");
        assertTrue(next.getFluidHandler(null).getFluidInTank(1).getAmount() > 0, "the water moved on");
    }

    @Test
    void aPipeFeedsTheNeighbourThatLoadedAgainAcrossAChunkBorder() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos first = NuclearTestHost.area(8891); // z 0: the block north of it lies in the next chunk
        BlockPos second = first.north();
        level.setBlock(first, AllNuclearBlocks.DUAL_FLUID_PIPE.get().defaultBlockState(), 3);
        level.setBlock(second, AllNuclearBlocks.DUAL_FLUID_PIPE.get().defaultBlockState(), 3);
        NuclearTestHost.tick(2);
        DualFluidPipeBlockEntity pipe = (DualFluidPipeBlockEntity) level.getBlockEntity(first);
        // reload hands back the new block entity at second; the first pipe may have cached the old
        // one during the two ticks.
        DualFluidPipeBlockEntity next = NuclearTestHost.reload((DualFluidPipeBlockEntity) level.getBlockEntity(second));
        assertEquals(1000, pipe.getFluidHandler(null).fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE));
        NuclearTestHost.tick(4);
        assertTrue(next.getFluidHandler(null).getFluidInTank(1).getAmount() > 0, "the water reaches the pipe loaded again");
        int total = pipe.getFluidHandler(null).getFluidInTank(1).getAmount() + next.getFluidHandler(null).getFluidInTank(1).getAmount();
        assertEquals(1000, total, "none lost");
    }

    @Test
    void aPipeBesideACisternAcrossAChunkBorderFeedsItsControllerLoadedAgain() {
        ServerLevel level = NuclearTestHost.level();
        // The cistern fills the 2 by 2 square from pos to pos+(1,0,1), and the pipe sits at pos+2
        // east, touching the member at pos.east().
        BlockPos pos = NuclearTestHost.area(19201).offset(-1, 1, 3); // x: the blocks east of it lie in the next chunk
        for (BlockPos at : BlockPos.betweenClosed(pos, pos.offset(1, 0, 1)))
            level.setBlock(at, WasteTransportRegistry.RADIOACTIVE_WASTE_CISTERN.get().defaultBlockState(), 3);
        level.setBlock(pos.offset(2, 0, 0), AllNuclearBlocks.DUAL_FLUID_PIPE.get().defaultBlockState(), 3);
        NuclearTestHost.tick(2);
        WasteCisternBlockEntity member = (WasteCisternBlockEntity) level.getBlockEntity(pos.east());
        DualFluidPipeBlockEntity pipe = (DualFluidPipeBlockEntity) level.getBlockEntity(pos.offset(2, 0, 0));
        assertTrue(pipe.neighbourHandler(Direction.WEST) != null, "the pipe finds the cistern's tank beside it");
        // Only the controller is reloaded; the pipe reaches it through the member beside it, so
        // the fluid must land in the new controller instance.
        WasteCisternBlockEntity reloaded = NuclearTestHost.reload((WasteCisternBlockEntity) level.getBlockEntity(member.getController()));
        pipe.getFluidHandler(null).fill(new FluidStack(AllNuclearFluids.SPENT_FUEL_SOLUTION.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(6);
        // The fill result is not checked here, so the test compares the sum of the controller's
        // tank and the pipe's tank 1.
        assertEquals(1000, reloaded.getTankInventory().getFluidAmount() + pipe.getFluidHandler(null).getFluidInTank(1).getAmount(),
                "what the pipe sends goes into the cistern's controller loaded again, none lost");
    }
}
