/*
 * Exercises the multiblock framework in the shared NuclearTestHost level. A fission reactor from
 * FissionReactorTest.spawn is broken and mended to watch it unform and re-form on its own.
 * MultiblockRegistry.affecting is queried to show that only shell positions lead back to the
 * controller. Further checks confirm that a linked part looks up its controller without loading a
 * distant chunk, and that MultiblockText turns an encoded key and its arguments back into a
 * TranslatableContents. SealedVolume's flood fill is run on a hand-built World to get sealed,
 * leaked and capped results, and facing blocks must rotate with a contraption. World tests each
 * use their own area slot and tick the host so that block changes get handled before any
 * assertion.
 */
package org.solbenex.create_nuclearindustry.multiblock;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;
import org.solbenex.create_nuclearindustry.reactor.FissionReactorTest;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;

import static org.junit.jupiter.api.Assertions.*;

/** The bridge from block changes to controllers, the index behind it, and the framework's small rules. */
class MultiblockRevalidationTest {

    @Test
    void breakingAWallUnformsAndMendingItReforms() {
        ServerLevel level = NuclearTestHost.level();
        // Each world test builds in its own area slot, so structures from other tests in the
        // shared level cannot reach it.
        ReactorBlockEntity reactor = FissionReactorTest.spawn(NuclearTestHost.area(140), false);
        // The offset (2, 2, 0) from the spawn origin must land on the reactor's wall, because the
        // assertions below rely on emptying it to break the shell.
        BlockPos wall = NuclearTestHost.area(140).offset(2, 2, 0);
        // The exact casing state is kept so that the very same block can be put back, not just
        // some casing.
        BlockState casing = level.getBlockState(wall);
        // Flag 3 notifies neighbours and sends the change to clients, the same path a block broken
        // in play takes.
        level.setBlock(wall, Blocks.AIR.defaultBlockState(), 3);
        // The state change is not expected within the same call, so five ticks pass before formed
        // state is read.
        NuclearTestHost.tick(5);
        assertFalse(reactor.isFormed(), "a hole in the wall unforms the reactor");
        level.setBlock(wall, casing, 3);
        NuclearTestHost.tick(5);
        assertTrue(reactor.isFormed(), "mending the wall re-forms it by itself");
    }

    @Test
    void theIndexFindsTheControllerFromItsShellOnly() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(141);
        ReactorBlockEntity reactor = FissionReactorTest.spawn(origin, false);
        // affecting returns the controllers of the given class whose shell covers the position; a
        // wall block yields this reactor.
        assertTrue(MultiblockRegistry.affecting(level, origin.offset(2, 2, 0), ReactorBlockEntity.class).contains(reactor));
        // Twelve blocks east of the origin lies outside every indexed shell, so the lookup comes
        // back empty rather than null.
        assertTrue(MultiblockRegistry.affecting(level, origin.offset(12, 0, 0), ReactorBlockEntity.class).isEmpty());
        // Stone seven blocks east is beside the reactor but not part of it; the reactor must stay
        // formed after the neighbour update.
        level.setBlock(origin.offset(7, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        NuclearTestHost.tick(5);
        assertTrue(reactor.isFormed(), "an unrelated block beside it leaves it formed");
    }

    @Test
    void aPartLinkedToAControllerInAnUnloadedChunkDoesNotLoadIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(25501);
        // A lone redstone port with no reactor around it; only its link to a far controller is
        // under test.
        level.setBlock(origin, org.solbenex.create_nuclearindustry.AllNuclearBlocks.REACTOR_REDSTONE_PORT.get().defaultBlockState(), 3);
        var port = (org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorRedstonePortBlockEntity) level.getBlockEntity(origin);
        // The target lies 3000 blocks along z, a chunk the test has never loaded.
        BlockPos far = origin.offset(0, 0, 3000);
        port.setLinkedController(far);
        // With that chunk absent the lookup gives an empty Optional-like result instead of a
        // reactor.
        assertTrue(port.getLinkedReactor().isEmpty());
        // Shifting block coordinates right by 4 gives chunk coordinates (16 blocks per chunk), so
        // this proves the lookup did not load the controller's chunk.
        assertFalse(level.hasChunk(far.getX() >> 4, far.getZ() >> 4), "the part does not load the controller's chunk to look it up");
    }

    @Test
    void encodedMessagesComeBackAsTranslations() {
        // message packs a translation key and its arguments into one string, and key recovers the
        // key from that string.
        String encoded = MultiblockText.message("create_nuclearindustry.tokamak.error.gap", 3, "north");
        assertEquals("create_nuclearindustry.tokamak.error.gap", MultiblockText.key(encoded));
        Component text = MultiblockText.text(encoded);
        TranslatableContents contents = (TranslatableContents) text.getContents();
        assertEquals("create_nuclearindustry.tokamak.error.gap", contents.getKey());
        // The arguments come back as strings: the integer 3 returns as "3", so readers must not
        // expect the original types.
        assertArrayEquals(new Object[]{"3", "north"}, contents.getArgs());
        // A string that was not produced by message stays literal text, even when it contains a
        // '|'.
        assertEquals("a plain | message", MultiblockText.text("a plain | message").getString(), "other text stays literal");
        // A null message yields an empty component rather than throwing.
        assertEquals("", MultiblockText.text(null).getString());
    }

    /** A 3x3x3 room inside a shell of walls, with an optional hole. */
    private static SealedVolume.World room(boolean hole) {
        // The World answers three things per cell: whether the cell is inside known space, whether
        // the fill may enter it, and how strong it is as a wall.
        return new SealedVolume.World() {
            public boolean known(int x, int y, int z) {
                // Known space is the 7x7x7 cube from -3 to 3 on each axis; anything beyond counts
                // as unknown.
                return Math.abs(x) <= 3 && Math.abs(y) <= 3 && Math.abs(z) <= 3;
            }

            public boolean passable(int x, int y, int z) {
                // The room is the 27 cells whose coordinates all lie in -1..1.
                boolean inside = Math.abs(x) <= 1 && Math.abs(y) <= 1 && Math.abs(z) <= 1;
                // With the hole, the row y = 0, z = 0, x >= 2 is open, so it runs through the wall
                // at x = 2 and out past the known edge at x = 4, which lets the fill escape.
                return inside || (hole && y == 0 && z == 0 && x >= 2);
            }

            public double wallRating(int x, int y, int z) {
                // Every wall cell rates 1.0 except the face at x = -2, which rates 0.5, so the
                // sealed room's minimum rating is 0.5.
                return x == -2 ? 0.5 : 1.0;
            }
        };
    }

    @Test
    void aSealedRoomIsClosedAndAHoleLeaks() {
        // The fill starts at the origin with 1000 as its cell cap, far above the room's 27 cells.
        SealedVolume sealed = SealedVolume.fill(room(false), 0, 0, 0, 1000);
        assertEquals(SealedVolume.State.SEALED, sealed.state());
        // The result is 27 = 3 x 3 x 3 open cells; wall cells are not counted.
        assertEquals(27, sealed.volume());
        assertEquals(0.5, sealed.minRating(), "the weakest wall rates the room");
        assertEquals(SealedVolume.State.LEAKED, SealedVolume.fill(room(true), 0, 0, 0, 1000).state(), "a hole to unknown space leaks");
        // A cap of 10 stops the fill before all 27 cells are visited, and that reports LEAKED even
        // without a hole.
        assertEquals(SealedVolume.State.LEAKED, SealedVolume.fill(room(false), 0, 0, 0, 10).state(), "past the cap it leaks");
    }

    @Test
    void partsWithAFacingOfTheirOwnTurnWithAContraption() {
        // Called only for its side effect of bringing the host up before registered blocks are
        // used.
        NuclearTestHost.level();
        // A bearing, or a train set down at a station facing another way, turns each block's state as it turns the
        // blocks (as a rotated schematic does): a face that looked north must look east after a quarter turn.
        for (Block block : List.of(AllNuclearBlocks.REACTOR_FLUID_PORT.get(), AllNuclearBlocks.REACTOR_REDSTONE_PORT.get(),
                AllNuclearBlocks.REACTOR_TEMPERATURE_SENSOR.get(), AllNuclearBlocks.TURBINE_EXHAUST_PORT.get(),
                AllNuclearBlocks.COOLING_TOWER_FAN.get(), AllNuclearBlocks.CENTRIFUGE.get(), AllNuclearBlocks.ELECTROLYZER.get(),
                IsotopeRegistry.IRRADIATION_CHANNEL.get(), AcceleratorRegistry.CRYO_FEED.get(),
                CryoRegistry.CRYOPLANT_CONTROLLER.get(), CryoRegistry.CRYOPLANT_COMPRESSOR.get(), CryoRegistry.HELIUM_WELL.get(),
                CryoRegistry.FUSION_VACUUM_PUMP.get(), SiloRegistry.CONTROLLER.get(), SiloRegistry.FUEL_PORT.get(),
                ControlRoom2Registry.ADVANCED_REDSTONE_LINK.get())) {
            BlockState state = block.defaultBlockState();
            // Each block carries either the six-way FACING or the horizontal-only
            // HORIZONTAL_FACING; setValue throws for a block that has neither.
            DirectionProperty facing = state.hasProperty(BlockStateProperties.FACING) ? BlockStateProperties.FACING
                    : BlockStateProperties.HORIZONTAL_FACING;
            // NORTH turned a quarter clockwise must read EAST; the registry key in the message
            // names any block that fails.
            assertEquals(Direction.EAST, state.setValue(facing, Direction.NORTH).rotate(Rotation.CLOCKWISE_90).getValue(facing),
                    BuiltInRegistries.BLOCK.getKey(block) + " turns with its contraption");
        }
    }
}
