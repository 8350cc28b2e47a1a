/*
 * Tests the tokamak's blocks as a player uses them: filling the injector from a deuterium cell,
 * re-forming and opening the screen by clicking the controller, and filling empty cells from an
 * output injector. It also checks that a fluid port or injector with nothing to do for the held
 * item passes the click on in the same way on a client level and on the server. Each test calls
 * the block state's useItemOn or useWithoutItem with a hit built by hit(), then checks the tanks,
 * the inventory or the open menu.
 */
package org.solbenex.create_nuclearindustry.fusion;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.fusion.block.FusionFuelInjectorBlock;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.gui.TokamakMenu;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

import static org.junit.jupiter.api.Assertions.*;

/** The tokamak's blocks as a player uses them: a gas cell on the injector, a click on the controller. */
class TokamakPartsTest {

    /**
     * The hit aims at the block's centre on its top face, outside the block, as a plain click
     * would.
     */
    private static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    @Test
    void aDeuteriumCellEmptiesIntoTheInjector() {
        ServerLevel level = NuclearTestHost.level();
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(176);
        BlockPos injector = TokamakTest.injector(tokamak);
        // 25 ticks let the spawned tokamak settle before the injector is used.
        NuclearTestHost.tick(25);
        ServerPlayer player = NuclearTestHost.player(injector.west(2));
        ItemStack cells = new ItemStack(AllNuclearItems.DEUTERIUM_CELL.get(), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, cells);
        // The player holds two cells; one click moves a single cell's 250 mB and hands back one
        // empty cell, leaving one full cell.
        level.getBlockState(injector).useItemOn(cells, level, player, InteractionHand.MAIN_HAND, hit(injector));
        assertEquals(250, tokamak.getDeuteriumTank().getFluidAmount(), "one cell's deuterium goes in");
        assertEquals(1, player.getInventory().countItem(AllNuclearItems.DEUTERIUM_CELL.get()), "one full cell is used");
        assertEquals(1, player.getInventory().countItem(AllNuclearItems.EMPTY_GAS_CELL.get()), "and comes back empty");
        player.discard();
    }

    @Test
    void clickingTheControllerFormsAMendedTorusAndOpensItsScreen() {
        ServerLevel level = NuclearTestHost.level();
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(177);
        BlockPos wall = tokamak.getCenter().offset(-2, 0, 0);
        BlockState kept = level.getBlockState(wall);
        level.setBlock(wall, Blocks.AIR.defaultBlockState(), 3);
        // Five ticks let the controller see the hole and unform.
        NuclearTestHost.tick(5);
        assertFalse(tokamak.isFormed());
        // The block is put back with no ticks after it, so only the click below can re-form the
        // torus.
        level.setBlock(wall, kept, 3);
        ServerPlayer player = NuclearTestHost.player(tokamak.getBlockPos().east(2));
        // An empty-handed click on the controller forms the mended torus and opens its menu in the
        // same call.
        level.getBlockState(tokamak.getBlockPos()).useWithoutItem(level, player, hit(tokamak.getBlockPos()));
        assertTrue(tokamak.isFormed(), "fixed and clicked, the torus forms");
        assertInstanceOf(TokamakMenu.class, player.containerMenu, "and its control screen opens");
        player.discard();
    }

    @Test
    void anOutputInjectorFillsEmptyCellsWithSurplusTritiumOnly() {
        ServerLevel level = NuclearTestHost.level();
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(178);
        // The north wall's block at the centre's height is swapped for an injector that faces
        // north in OUTPUT mode.
        BlockPos output = TokamakTest.northWall(tokamak, 0);
        level.setBlock(output, AllNuclearBlocks.FUSION_FUEL_INJECTOR.get().defaultBlockState()
                .setValue(FusionFuelInjectorBlock.FACING, Direction.NORTH)
                .setValue(FusionFuelInjectorBlock.MODE, ReactorFluidPortMode.OUTPUT), 3);
        // 25 ticks let the torus re-form with the new injector in place.
        NuclearTestHost.tick(25);
        assertTrue(tokamak.isFormed(), "the torus forms with an output injector: " + tokamak.getValidationMessage());
        ServerPlayer player = NuclearTestHost.player(output.north(2));
        ItemStack empty = new ItemStack(AllNuclearItems.EMPTY_GAS_CELL.get(), 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, empty);
        // 1200 mB leaves only 200 mB above the 1000 mB reserve, less than one cell takes, so the
        // cell stays empty.
        tokamak.fillFuel(new FluidStack(AllNuclearFluids.TRITIUM.get(), 1200), IFluidHandler.FluidAction.EXECUTE);
        level.getBlockState(output).useItemOn(empty, level, player, InteractionHand.MAIN_HAND, hit(output));
        assertEquals(0, player.getInventory().countItem(AllNuclearItems.TRITIUM_CELL.get()), "the 1000 mB reserve is not for cells");
        tokamak.fillFuel(new FluidStack(AllNuclearFluids.TRITIUM.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
        // The main-hand stack is read again because the empty cell is now whatever stack the
        // player holds.
        level.getBlockState(output).useItemOn(player.getMainHandItem(), level, player, InteractionHand.MAIN_HAND, hit(output));
        assertEquals(1, player.getInventory().countItem(AllNuclearItems.TRITIUM_CELL.get()), "surplus fills the cell");
        // 1200 + 1000 = 2200 mB less the 1950 mB left means 250 mB went into the one cell.
        assertEquals(1950, tokamak.getTritiumTank().getFluidAmount());
        player.discard();
    }

    @Test
    void aFluidPortOrInjectorLeavesAClickItDoesNotUseToTheOtherHandOnTheClientAsOnTheServer() {
        // The game offers a click to the off hand only when the main hand's is not taken, the player's client deciding
        // first: a port (an injector) that took it there for an empty or other hand left a bucket (a gas cell) in the
        // off hand unused.
        ServerLevel level = NuclearTestHost.level();
        BlockPos port = NuclearTestHost.area(8550);
        // The client level is built from the server's dimension, registries and recipe manager, so
        // the same block state can be tried on the client side.
        ClientLevel client = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        ServerPlayer player = NuclearTestHost.player(port.west(2));
        for (Block block : new Block[] {AllNuclearBlocks.FUSION_FLUID_PORT.get(), AllNuclearBlocks.FUSION_FUEL_INJECTOR.get()}) {
            BlockState state = block.defaultBlockState();
            // The block is set in both levels so the server and the client judge the same state.
            level.setBlock(port, state, 3);
            client.setBlock(port, state, 3);
            // An empty hand and a sheet of paper are items neither block uses, so both must pass
            // the click on.
            for (ItemStack held : new ItemStack[] {ItemStack.EMPTY, new ItemStack(Items.PAPER)}) {
                player.setItemInHand(InteractionHand.MAIN_HAND, held);
                assertEquals(ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION,
                        state.useItemOn(held, level, player, InteractionHand.MAIN_HAND, hit(port)), "the server passes " + held);
                assertEquals(ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION,
                        state.useItemOn(held, client, player, InteractionHand.MAIN_HAND, hit(port)), "and so does the client");
            }
        }
        // One player serves both blocks and both held items, so it is discarded only after the
        // loops.
        player.discard();
    }
}
