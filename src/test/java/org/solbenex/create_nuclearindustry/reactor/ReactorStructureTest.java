/*
 * Checks how reactor validation reads the core's columns and walls: empty rod channels under a
 * closed lid, reflectors under an open lid, pressurizers in forbidden places, floor depth and
 * width limits, port roles, and two reactors sharing a wall. Most tests spawn a reactor, change
 * blocks with flag 3 so neighbours update and clients are told, then either tick 25 times so the
 * controller re-validates or call attemptFormation directly. Results are read back from the
 * structure, the simulator and getLastValidation. The limit tests call
 * ReactorStructureValidator.validate on a bare controller, with no reactor built.
 */
package org.solbenex.create_nuclearindustry.reactor;

import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.gametest.FissionTestBuilder;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockText;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.multiblock.ReactorStructureValidator;
import org.solbenex.create_nuclearindustry.reactor.multiblock.ReactorStructureValidator.ReactorStructure;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The core's control channels: what a rod column, an open lid and a reflector make of the structure. */
class ReactorStructureTest {

    @Test
    void rodsPulledUnderAClosedLidLeaveNoChannelUntilOneIsPutBack() throws Exception {
        BlockPos origin = NuclearTestHost.area(35);
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        // Filling the rod column with air leaves its lid in place, and the ticks let the
        // controller re-validate before the structure is read.
        FissionReactorTest.column(origin, 1, 3, Blocks.AIR);
        NuclearTestHost.tick(25);
        ReactorStructure s = r.getStructure().orElseThrow();
        assertTrue(s.controlChannels.isEmpty() && s.controlRodCount == 0, "air under a closed lid is an empty column");
        assertEquals(0, r.getPhysicsSimulator().getControlRodCount());
        // A single rod goes back at height 2 of the same column. It is the only block placed, so
        // any channel or rod count that appears after re-validation comes from it.
        NuclearTestHost.level().setBlock(origin.offset(1, 2, 3), AllNuclearBlocks.CONTROL_ROD.get().defaultBlockState(), 3);
        NuclearTestHost.tick(25);
        s = r.getStructure().orElseThrow();
        assertEquals(1, s.controlChannels.size(), "a rod put back makes it a channel again");
        // The simulator counts the channel's full three rods although one block sits in it; the
        // scan's insertion ratio is what tells how many are in.
        assertEquals(3, r.getPhysicsSimulator().getControlRodCount(), "with its whole capacity");
        assertEquals(1f / 3f, r.getControlRodScan().insertionRatio(), 1e-4, "one rod of three is in");
    }

    @Test
    void aReflectorUnderAnOpenLidAsksForTheLid() throws Exception {
        BlockPos origin = NuclearTestHost.area(36);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        // pullRods leaves the channel open at the top; the casing placed at height 4 later caps it
        // again.
        FissionReactorTest.pullRods(origin);
        NuclearTestHost.tick(25);
        assertTrue(r.isFormed(), "an open, empty channel is still a channel");
        FissionReactorTest.column(origin, 1, 3, AllNuclearBlocks.BERYLLIUM_REFLECTOR.get());
        NuclearTestHost.tick(25);
        assertFalse(r.isFormed(), "a reflector under an open lid is neither channel nor column");
        // Errors are matched on their lang key through MultiblockText.key, so the check does not
        // depend on any arguments an error carries.
        assertTrue(r.getLastValidation().errors().stream().anyMatch(e -> MultiblockText.key(e)
                .equals("create_nuclearindustry.reactor.validation.channel_converted")), "it asks for the lid");
        level.setBlock(origin.offset(1, 4, 3), AllNuclearBlocks.REACTOR_CASING.get().defaultBlockState(), 3);
        NuclearTestHost.tick(25);
        assertTrue(r.isFormed(), "capped, it forms again");
        // Both the structure and the simulator must carry the reflector's value, so it is found at
        // validation and also handed to the core.
        assertEquals(1.0 / 8.0, r.getStructure().orElseThrow().reflection, "as a reflector column");
        assertEquals(1.0 / 8.0, r.getPhysicsSimulator().getReflection());
    }

    @Test
    void aBrokenReactorNamesEveryFaultAsALangKey() throws Exception {
        BlockPos origin = NuclearTestHost.area(51);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        assertEquals("create_nuclearindustry.reactor.message.formed",
                ((TranslatableContents) r.getLastMessage().getContents()).getKey(), "forming says so");
        // Two faults at once: the steam port becomes casing and a wall block becomes stone.
        // attemptFormation(null) re-validates at once instead of waiting for ticks, and both
        // faults must be reported, not only the first.
        level.setBlock(FissionTestBuilder.steamPortAt(origin), AllNuclearBlocks.REACTOR_CASING.get().defaultBlockState(), 3);
        level.setBlock(origin.offset(2, 2, 0), Blocks.STONE.defaultBlockState(), 3);
        r.attemptFormation(null);
        assertFalse(r.isFormed());
        Set<String> found = r.getLastValidation().errors().stream().map(MultiblockText::key).collect(Collectors.toSet());
        assertTrue(found.contains("create_nuclearindustry.reactor.validation.casing_missing"), "the missing casing, got " + found);
        assertTrue(found.contains("create_nuclearindustry.reactor.validation.no_steam_port"), "the missing steam port, got " + found);
        // Every error, not just the two named, must be a key under the validation prefix.
        assertTrue(r.getLastValidation().errors().stream().allMatch(e -> e.startsWith("create_nuclearindustry.reactor.validation.")));
    }

    @Test
    void theFloorIsFoundAsLowAsTheTallestReactorReaches() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos controller = NuclearTestHost.area(45).above(20);
        level.setBlock(controller, AllNuclearBlocks.REACTOR_CONTROLLER.get().defaultBlockState(), 3);
        String noFloor = ReactorStructureValidator.KEY + "no_floor";
        // The floor goes MAX_HEIGHT - 1 blocks under the controller and must be found. It is then
        // moved one lower, and the first error must equal the height message built with exactly
        // these arguments.
        BlockPos floor = controller.below(ReactorStructureValidator.MAX_HEIGHT - 1);
        level.setBlock(floor, AllNuclearBlocks.REACTOR_CASING.get().defaultBlockState(), 3);
        assertFalse(ReactorStructureValidator.validate(level, controller).errors().contains(noFloor), "a floor at the tallest height is found");
        level.setBlock(floor, Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(floor.below(), AllNuclearBlocks.REACTOR_CASING.get().defaultBlockState(), 3);
        assertEquals(MultiblockText.message(ReactorStructureValidator.KEY + "height", 4, 12, 13),
                ReactorStructureValidator.validate(level, controller).errors().get(0), "one lower is beyond it, and says so");
    }

    @Test
    void aReactorOverNineWideIsRefusedAsThePonderSays() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos controller = NuclearTestHost.area(885).above(20);
        level.setBlock(controller, AllNuclearBlocks.REACTOR_CONTROLLER.get().defaultBlockState(), 3);
        // An 11 by 11 casing slab, from -5 to 5 on both axes and three below the controller, is
        // wider than nine; only the first error's key is compared.
        for (BlockPos pos : BlockPos.betweenClosed(controller.offset(-5, -3, -5), controller.offset(5, -3, 5))) {
            level.setBlock(pos, AllNuclearBlocks.REACTOR_CASING.get().defaultBlockState(), 3);
        }
        assertEquals(ReactorStructureValidator.KEY + "width",
                MultiblockText.key(ReactorStructureValidator.validate(level, controller).errors().get(0)), "11 wide");
    }

    @Test
    void aPressurizerOverTheControllerOrARodChannelIsNoPressurizer() throws Exception {
        BlockPos origin = NuclearTestHost.area(810);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        FissionReactorTest.pullRods(origin);
        // The pressurizer's page: on the lid, anywhere but over the controller or a control rod channel.
        for (BlockPos base : new BlockPos[] {FissionTestBuilder.controllerAt(origin).above(), origin.offset(1, 5, 3)}) {
            level.setBlock(base, PwrRegistry.PRESSURIZER.get().defaultBlockState(), 3);
            level.setBlock(base.above(), PwrRegistry.PRESSURIZER.get().defaultBlockState(), 3);
            level.setBlock(base.above(2), PwrRegistry.RELIEF_VALVE.get().defaultBlockState(), 3);
            NuclearTestHost.tick(25);
            assertTrue(r.isFormed());
            assertFalse(r.hasPressurizer(), "no pressurizer over " + base.subtract(origin).toShortString());
            // The three blocks are cleared before the next base, so the second case is judged
            // alone.
            for (int i = 0; i < 3; i++) level.setBlock(base.above(i), Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void wrenchingTheOnlySteamPortToInputUnformsTheReactor() throws Exception {
        BlockPos origin = NuclearTestHost.area(714);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        BlockPos port = FissionTestBuilder.steamPortAt(origin);
        // The player stands east of the port and the hit is on its east face. discard in finally
        // takes the player out of the shared level even when an assertion fails.
        var player = NuclearTestHost.player(port.east());
        try {
            AllNuclearBlocks.REACTOR_FLUID_PORT.get().onWrenched(level.getBlockState(port), new UseOnContext(player,
                    InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(port), Direction.EAST, port, false)));
            NuclearTestHost.tick(25);
            // The fluid port's page: a reactor needs at least one of each.
            assertFalse(r.isFormed(), "with no output port left it is no reactor");
            assertEquals(ReactorStructureValidator.KEY + "no_steam_port", r.getLastValidation().errors().get(0));
        } finally {
            player.discard();
        }
    }

    @Test
    void aFuelledCoreWithItsRodsInStaysShutDownWhenACasingIsBroken() throws Exception {
        BlockPos origin = NuclearTestHost.area(716);
        // This test alone spawns with true and leaves the rods in. It runs 20 ticks formed before
        // a wall block goes, then 200 more, so any heating would show in the temperature check.
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, true);
        NuclearTestHost.tick(20);
        NuclearTestHost.level().setBlock(origin.offset(2, 2, 0), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(200);
        assertFalse(r.isFormed(), "a hole in the wall unforms it");
        // The rods never left the core: the chain reaction stays off.
        assertFalse(r.getPhysicsSimulator().isRunning(), "at " + r.getPhysicsSimulator().getRelativePower() + " of rated power");
        assertTrue(r.getCoreTemperature() < 30.0, "and the core stays cold, got " + r.getCoreTemperature());
    }

    @Test
    void twoReactorsBuiltWallToWallEachForm() throws Exception {
        BlockPos a = NuclearTestHost.area(1620);
        ReactorBlockEntity first = FissionReactorTest.spawn(a, false);
        // The second one's west wall stands against the first one's east wall: their floors meet.
        ReactorBlockEntity second = FissionReactorTest.spawn(a.offset(FissionTestBuilder.SIZE, 0, 0), false);
        // The first reactor is validated again after its neighbour is built, so it is judged with
        // the second's wall against its own.
        first.attemptFormation(null);
        assertTrue(first.isFormed() && second.isFormed(), "each is centred on its own floor, got "
                + first.getLastValidation().errors() + " and " + second.getLastValidation().errors());
        // The second reactor's width must equal SIZE, so it took in none of the first's blocks.
        assertEquals(FissionTestBuilder.SIZE, second.getStructure().orElseThrow().width);
    }
}
