/*
 * Checks that a spawned linac's structure follows the blocks around it. Attachments placed beside
 * it join once formation is checked again, and a removed or turned line cell unforms it. In the
 * cryo-feed test, a pipe-side fluid handler on the feed reaches the controller's two helium tanks,
 * filling the liquid one and draining the warm one. The ion-source test needs no structure at all.
 * The unforming tests change a block and then let 40 ticks pass before asserting.
 */
package org.solbenex.create_nuclearindustry.accelerator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.accelerator.block.BeamLineBlock;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;

import static org.solbenex.create_nuclearindustry.accelerator.LinacTest.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The spawned linac's structure: parts beside it join it (a cryo feed passes helium both ways), a misaligned or missing cell breaks it. */
class LinacStructureTest {

    @Test
    void aCryoFeedBesideTheLinePipesLiquidHeliumIntoTheController() throws Exception {
        ServerLevel level = NuclearTestHost.level();
        AcceleratorControllerBlockEntity controller = spawn(202);
        BlockPos feed = controller.getBlockPos().south(9).east();
        // The feed stands one block east of the ninth block south of the controller and faces
        // west, toward the line.
        level.setBlock(feed, AcceleratorRegistry.CRYO_FEED.get().defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.WEST), 3);
        controller.attemptFormation(null);
        controller.attachments();
        // The handler is asked for on the feed's east face, the side turned away from the line.
        IFluidHandler pipe = level.getCapability(Capabilities.FluidHandler.BLOCK, feed, Direction.EAST);
        assertNotNull(pipe, "pipes reach the feed");
        // Hydrogen is refused outright: none of the 500 is taken.
        assertEquals(0, pipe.fill(new FluidStack(AllNuclearFluids.HYDROGEN.get(), 500), IFluidHandler.FluidAction.EXECUTE));
        assertEquals(1000, pipe.fill(new FluidStack(AllNuclearFluids.LIQUID_HELIUM.get(), 1000), IFluidHandler.FluidAction.EXECUTE));
        // The whole 1000 accepted by the feed shows up in the controller's liquid helium tank.
        assertEquals(1000, controller.liquidHeliumTank().getFluidAmount(), "straight into the controller's tank");
        controller.warmHeliumTank().fill(new FluidStack(AllNuclearFluids.HELIUM.get(), 300), IFluidHandler.FluidAction.EXECUTE);
        // The drain asks for 1000 but gets only the 300 of warm helium just added. That shows it
        // reads the warm tank, not the liquid tank holding 1000.
        assertEquals(300, pipe.drain(1000, IFluidHandler.FluidAction.EXECUTE).getAmount(), "and the warm helium is drained back out");
    }

    @Test
    void aPipeFillsAnIonSourceWithHydrogen() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(5213);
        level.setBlock(pos, AcceleratorRegistry.ION_SOURCE.get().defaultBlockState(), 3);
        // A lone ion source outside any structure already offers a fluid handler on its top face
        // and takes all 500 of hydrogen.
        IFluidHandler pipe = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.UP);
        assertNotNull(pipe, "pipes reach the ion source");
        assertEquals(500, pipe.fill(new FluidStack(AllNuclearFluids.HYDROGEN.get(), 500), IFluidHandler.FluidAction.EXECUTE));
    }

    @Test
    void aKlystronPutBesideAFormedLineJoinsItOnAClickOnTheController() throws Exception {
        ServerLevel level = NuclearTestHost.level();
        AcceleratorControllerBlockEntity controller = spawn(1020);
        BlockPos klystron = controller.getBlockPos().south(3).east();
        // The state is saved first so the klystron comes back with the same facing and properties
        // the preset gave it.
        BlockState state = level.getBlockState(klystron);
        level.removeBlock(klystron, false);
        NuclearTestHost.tick(2);
        assertTrue(controller.isFormed(), "the line still forms without it");
        level.setBlock(klystron, state, 3);
        // A player one block north of the controller clicks it, and the assertion below credits
        // that click, not the placement, with checking the structure.
        NuclearTestHost.click(NuclearTestHost.player(controller.getBlockPos().north()), controller.getBlockPos());
        NuclearTestHost.tick(2);
        assertTrue(controller.attachments().contains(level.getBlockEntity(klystron)),
                "a click on the controller checks the structure, and the klystron serves it");
    }

    @Test
    void aLineCellWrenchedAcrossTheBeamUnformsTheLinac() throws Exception {
        ServerLevel level = NuclearTestHost.level();
        AcceleratorControllerBlockEntity controller = spawn(19000);
        BlockPos cell = controller.getBlockPos().south(12);
        assertTrue(controller.isFormed());
        var player = NuclearTestHost.player(cell.east());
        // The finally discards the fake player even if the wrench call throws, so it does not stay
        // behind in the shared level.
        try {
            ((BeamLineBlock) level.getBlockState(cell).getBlock()).onWrenched(level.getBlockState(cell), new UseOnContext(player,
                    InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(cell), Direction.EAST, cell, false)));
        } finally {
            player.discard();
        }
        // The wrench turned the cell's axis to X, across a line that runs south from the
        // controller.
        assertEquals(Direction.Axis.X, level.getBlockState(cell).getValue(BlockStateProperties.AXIS));
        NuclearTestHost.tick(40);
        assertFalse(controller.isFormed(), "a cell turned across the beam is refused, as when it is built so");
        // The validation key doubles as the failure message, so a different refusal reason shows
        // up in the report.
        assertTrue(controller.getValidationKey().endsWith("error.misaligned"), controller.getValidationKey());
    }

    @Test
    void removingALineCellUnformsTheLinac() throws Exception {
        ServerLevel level = NuclearTestHost.level();
        AcceleratorControllerBlockEntity controller = spawn(203);
        assertTrue(controller.isFormed());
        // The eighth block south of the controller is a line cell, and removing it leaves a gap.
        level.removeBlock(controller.getBlockPos().south(8), false);
        NuclearTestHost.tick(40);
        assertFalse(controller.isFormed(), "a gap in the line unforms it");
    }
}
