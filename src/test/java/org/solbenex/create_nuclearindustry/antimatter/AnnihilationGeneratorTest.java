/*
 * Tests the annihilation generator, the antimatter vial port and the antimatter conduit on the
 * shared test host by placing blocks, ticking the server and reading back state. Two helpers build
 * a running generator fed by a Penning trap to its west, and a generator whose sendData keeps the
 * last update tag in place of sending it. Client-side checks rebuild a fresh block entity from
 * such a tag through the host's onClient and compare what it reads with the server entity. Several
 * tests edit the config inside withConfig and check that the server entity and a client copy
 * follow the new values. Tests zero out stored charge at the end because the host level persists
 * between tests.
 */
package org.solbenex.create_nuclearindustry.antimatter;

import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.mojang.authlib.GameProfile;
import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import net.minecraft.network.chat.contents.TranslatableContents;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;
import org.solbenex.create_nuclearindustry.accelerator.physics.AnnihilationModel;
import org.solbenex.create_nuclearindustry.antimatter.generator.AnnihilationGeneratorBlockEntity;
import org.solbenex.create_nuclearindustry.antimatter.trap.PenningTrapBlockEntity;
import org.solbenex.create_nuclearindustry.antimatter.vial.AntimatterVialItem;
import org.solbenex.create_nuclearindustry.energy.EnergyRegistry;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The annihilation generator burns what a trap feeds it into rotation or Forge Energy, and shows it on a Display Link. */
class AnnihilationGeneratorTest {

    /** A fed trap west of a throttled-open generator in {@code mode}; the trap holds 10 ng. */
    private static AnnihilationGeneratorBlockEntity running(int slot, AnnihilationModel.Mode mode) {
        // Places a fed trap one block west, then the generator facing east, and sets its mode
        // before anything ticks. Priming the field and putting a redstone block above it for a
        // full throttle come before the fuel, so that the 60 ticks after the fill are enough for
        // the chamber to light and burn.
        ServerLevel level = NuclearTestHost.level();
        BlockPos gen = NuclearTestHost.area(slot);
        PenningTrapBlockEntity trap = PenningTrapTest.trap(gen.west(), true);
        level.setBlock(gen, AntimatterRegistry.ANNIHILATION_GENERATOR.get().defaultBlockState()
                .setValue(HorizontalKineticBlock.HORIZONTAL_FACING, Direction.EAST), 3);
        AnnihilationGeneratorBlockEntity generator = (AnnihilationGeneratorBlockEntity) level.getBlockEntity(gen);
        generator.setMode(mode);
        generator.primeField();
        level.setBlock(gen.above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // The fill returns the amount the trap took. Requiring all 10 ng up front means a later
        // check on output is never starved by a partial fill.
        assertEquals(10.0, trap.fill(10.0), 1e-9);
        NuclearTestHost.tick(60);
        assertTrue(generator.lit() && generator.burning(), "the chamber is lit");
        return generator;
    }

    /**
     * Zeroes both the trap to the west and the generator's chamber. Otherwise the generator keeps
     * burning into later tests that share the level.
     */
    private static void empty(AnnihilationGeneratorBlockEntity generator) {
        ((PenningTrapBlockEntity) NuclearTestHost.level().getBlockEntity(generator.getBlockPos().west())).setStored(0);
        generator.setStored(0);
    }

    /** A generator placed at {@code pos} that keeps in {@code sent[0]} the last data it sent to clients. */
    private static AnnihilationGeneratorBlockEntity keepingWhatItSends(BlockPos pos, CompoundTag[] sent) {
        // The block placed first creates a plain generator entity, and the subclass below replaces
        // it. The one-element array is how the anonymous class hands a value back, since it can
        // only capture effectively final variables.
        ServerLevel level = NuclearTestHost.level();
        level.setBlock(pos, AntimatterRegistry.ANNIHILATION_GENERATOR.get().defaultBlockState(), 3);
        var generator = new AnnihilationGeneratorBlockEntity(AntimatterRegistry.GENERATOR_ENTITY.get(), pos, level.getBlockState(pos)) {
            @Override
            public void sendData() {
                // Keeps the same update tag a client would be sent, so the test can later build a
                // client copy from exactly that data.
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        // Swaps the subclass into the level in place of the entity the block placement created, so
        // that ticking drives this instance.
        level.setBlockEntity(generator);
        return generator;
    }

    @Test
    void aClientSeesTheFieldOfAnUnfedGeneratorFail() {
        BlockPos pos = NuclearTestHost.area(2963);
        CompoundTag[] sent = new CompoundTag[1];
        var generator = keepingWhatItSends(pos, sent);
        generator.primeField();
        // Takes one unit from the freshly primed field buffer; with no fuel the generator then
        // runs for 400 ticks before the comparison.
        generator.fieldBuffer().take(1);
        NuclearTestHost.tick(400);
        // The client copy comes from whatever tag was last captured, so this checks that the
        // server went on sending as the field changed, not just once.
        var client = NuclearTestHost.onClient(new AnnihilationGeneratorBlockEntity(AntimatterRegistry.GENERATOR_ENTITY.get(), pos,
                generator.getBlockState()), sent[0]);
        // Allows 0.02 of difference, which leaves room for the field having moved on after the
        // last tag was sent.
        assertEquals(generator.fieldStrength(), client.fieldStrength(), 0.02, "the client's chamber field follows the server's");
    }

    @Test
    void aClientSeesTheFieldBufferOfAnUnfedGeneratorRunDown() {
        BlockPos pos = NuclearTestHost.area(6000);
        CompoundTag[] sent = new CompoundTag[1];
        var generator = keepingWhatItSends(pos, sent);
        generator.primeField();
        NuclearTestHost.tick(100);
        var client = NuclearTestHost.onClient(new AnnihilationGeneratorBlockEntity(AntimatterRegistry.GENERATOR_ENTITY.get(), pos,
                generator.getBlockState()), sent[0]);
        // Allows 100 units of difference in the buffer, since the buffer goes on running down
        // after the last update is sent.
        assertEquals(generator.fieldBuffer().getEnergyStored(), client.fieldBuffer().getEnergyStored(), 100,
                "the goggles' field buffer runs down on the client: " + NuclearTestHost.goggles(client));
    }

    @Test
    void aClientSeesTheThrottleOfAColdGenerator() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(6001);
        // The creative RF generator below powers the generator, but there is never any fuel, so
        // the test isolates the throttle from burning.
        level.setBlock(pos.below(), EnergyRegistry.CREATIVE_RF_GENERATOR.get().defaultBlockState(), 3);
        CompoundTag[] sent = new CompoundTag[1];
        var generator = keepingWhatItSends(pos, sent);
        NuclearTestHost.tick(40);
        // The redstone block goes on only after 40 ticks, so the throttle has to change on an
        // entity that is already running and still reach the client.
        level.setBlock(pos.above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(40);
        var client = NuclearTestHost.onClient(new AnnihilationGeneratorBlockEntity(AntimatterRegistry.GENERATOR_ENTITY.get(), pos,
                generator.getBlockState()), sent[0]);
        // A redstone block gives full signal, which the throttle reads as exactly 1.0.
        assertEquals(1.0, generator.throttle(), 1e-9);
        assertEquals(generator.throttle(), client.throttle(), 0.02,
                "the goggles' throttle follows the redstone on the client: " + NuclearTestHost.goggles(client));
    }

    @Test
    void inRotationItTurnsAtTheRatedSpeedAndMakesNoEnergy() {
        AnnihilationGeneratorBlockEntity generator = running(214, AnnihilationModel.Mode.ROTATION);
        AnnihilationModel.Params p = AcceleratorConfig.generator();
        // Speed is compared by magnitude because the rotation's sign depends on the facing, and
        // running places the generator facing east.
        assertEquals((float) p.ratedSpeed(), Math.abs(generator.getGeneratedSpeed()));
        // Stress capacity is the rated capacity per unit speed times the rated speed, with 1.0 of
        // slack for rounding.
        assertEquals(p.ratedCapacity() * p.ratedSpeed(), generator.stressCapacity(), 1.0);
        assertEquals(0, generator.feMade());
        ServerLevel level = NuclearTestHost.level();
        // A comparator against a generator at full rated output reads the top signal of 15.
        assertEquals(15, level.getBlockState(generator.getBlockPos()).getAnalogOutputSignal(level, generator.getBlockPos()),
                "a comparator reads full output");
        empty(generator);
    }

    @Test
    void inElectricItMakesTheRatedEnergyTurnsNothingAndADisplayLinkReadsIt() {
        AnnihilationGeneratorBlockEntity generator = running(215, AnnihilationModel.Mode.ELECTRIC);
        // Energy made per tick is the rated energy rounded down to a whole number, since the
        // energy count is an int.
        assertEquals((int) Math.floor(AcceleratorConfig.generator().ratedEnergy()), generator.feMade());
        assertEquals(0f, generator.getGeneratedSpeed());
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = generator.getBlockPos();
        DisplaySource source = AntimatterRegistry.GENERATOR_DISPLAY.get();
        assertTrue(DisplaySource.getAll(level, pos).contains(source), "a Display Link offers the generator line");
        // Builds a Display Link context with the link three blocks above and a target of one row
        // by 32 columns, then reads the first line the generator's source gives.
        var line = (TranslatableContents) source.provideText(new DisplayLinkContext(level, pos, pos.above(3)),
                new DisplayTargetStats(1, 32, null)).get(0).getContents();
        // The second argument of the translated line is the output figure, written as "100" when
        // the generator runs at its rated output.
        assertEquals("100", line.getArgs()[1], "reading full output");
        empty(generator);
    }

    @Test
    void aBurnHalfWayIsMarkedForSaving() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos gen = NuclearTestHost.area(8430);
        // Powered from below and given 5.0 of fuel directly instead of being fed from a trap. That
        // way, all the fuel the burn uses comes out of the generator's own store.
        level.setBlock(gen.below(), EnergyRegistry.CREATIVE_RF_GENERATOR.get().defaultBlockState(), 3);
        level.setBlock(gen, AntimatterRegistry.ANNIHILATION_GENERATOR.get().defaultBlockState()
                .setValue(HorizontalKineticBlock.HORIZONTAL_FACING, Direction.EAST), 3);
        AnnihilationGeneratorBlockEntity generator = (AnnihilationGeneratorBlockEntity) level.getBlockEntity(gen);
        generator.setMode(AnnihilationModel.Mode.ROTATION);
        generator.setStored(5.0);
        level.setBlock(gen.above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(60);
        assertTrue(generator.lit() && generator.burning(), "the chamber is lit");
        // An autosave here writes the chunk; the burn goes on after it.
        level.getChunkAt(gen).setUnsaved(false);
        NuclearTestHost.tick(100);
        double stored = generator.stored();
        assertTrue(stored < 4.9, "the burn used fuel: " + stored);
        // The fuel dropped during the 100 ticks, so the generator must have marked its chunk
        // unsaved again, or a save would lose the burnt amount.
        assertTrue(level.getChunkAt(gen).isUnsaved(), "the burnt fuel is saved with its chunk");
        AnnihilationGeneratorBlockEntity reloaded = NuclearTestHost.reload(generator);
        // The host's reload must carry the stored amount over exactly, to 1e-9.
        assertEquals(stored, reloaded.stored(), 1e-9, "a reload goes on with the fuel that is left");
        reloaded.setStored(0);
    }

    @Test
    void aVialPutInByHandDrainsIntoTheChamberAndComesBackEmpty() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos gen = NuclearTestHost.area(249);
        level.setBlock(gen.below(), org.solbenex.create_nuclearindustry.energy.EnergyRegistry.CREATIVE_RF_GENERATOR.get().defaultBlockState(), 3);
        level.setBlock(gen, AntimatterRegistry.ANNIHILATION_GENERATOR.get().defaultBlockState()
                .setValue(HorizontalKineticBlock.HORIZONTAL_FACING, Direction.EAST), 3);
        // Three ticks let the generator settle before the vial is used on it.
        NuclearTestHost.tick(3);
        AnnihilationGeneratorBlockEntity generator = (AnnihilationGeneratorBlockEntity) level.getBlockEntity(gen);
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "stoker"));
        // A vial holding 0.5 is used on the generator's north face with the fake player's main
        // hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, AntimatterRegistry.ANTIMATTER_VIAL.get().filled(0.5));
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(gen), Direction.NORTH, gen, false);
        level.getBlockState(gen).useItemOn(player.getMainHandItem(), level, player, InteractionHand.MAIN_HAND, hit);
        assertTrue(player.getMainHandItem().isEmpty() && AntimatterVialItem.loaded(generator.vial()), "the vial goes into the port");
        NuclearTestHost.tick(40);
        // More than 0.49 of the 0.5 must reach the chamber, which allows only a little burning on
        // standby before the check.
        assertTrue(!AntimatterVialItem.loaded(generator.vial()) && generator.lit() && generator.stored() > 0.49,
                "its charge went into the chamber, burning on standby: " + generator.stored());
        // Using the block with an empty hand takes the drained vial back out of the port.
        level.getBlockState(gen).useWithoutItem(level, player, hit);
        assertTrue(generator.vial().isEmpty(), "a bare hand takes the empty vial back");
        generator.setStored(0);
        // The fake player comes from a factory keyed by level and profile, so its inventory is
        // cleared to leave nothing behind.
        player.getInventory().clearContent();
    }

    @Test
    void aFunnelPutsAVialIntoTheGeneratorsPort() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos gen = NuclearTestHost.area(5201);
        level.setBlock(gen.below(), org.solbenex.create_nuclearindustry.energy.EnergyRegistry.CREATIVE_RF_GENERATOR.get().defaultBlockState(), 3);
        level.setBlock(gen, AntimatterRegistry.ANNIHILATION_GENERATOR.get().defaultBlockState()
                .setValue(HorizontalKineticBlock.HORIZONTAL_FACING, Direction.EAST), 3);
        // Asks for the item handler on the top face, as a funnel above the generator would.
        IItemHandler funnel = level.getCapability(Capabilities.ItemHandler.BLOCK, gen, Direction.UP);
        assertNotNull(funnel, "a funnel above finds the generator's vial port");
        // With the simulate flag false the insert happens for real, and an empty remainder means
        // the port took the whole vial.
        assertTrue(funnel.insertItem(0, AntimatterRegistry.ANTIMATTER_VIAL.get().filled(0.5), false).isEmpty());
        NuclearTestHost.tick(40);
        AnnihilationGeneratorBlockEntity generator = (AnnihilationGeneratorBlockEntity) level.getBlockEntity(gen);
        assertTrue(generator.stored() > 0.49, "its charge went into the chamber: " + generator.stored());
        generator.setStored(0);
    }

    @Test
    void aPoweredConduitCarriesChargeFromATrapIntoAFedTrap() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos from = NuclearTestHost.area(216);
        PenningTrapBlockEntity source = PenningTrapTest.trap(from, true);
        // Three conduit blocks run east from the source trap, and the sink trap sits at the fourth
        // block east, at the far end of the run.
        for (int i = 1; i <= 3; i++) level.setBlock(from.east(i), AntimatterRegistry.ANTIMATTER_CONDUIT.get().defaultBlockState(), 3);
        // The creative RF generator sits above the middle conduit and powers the run from there.
        level.setBlock(from.east(2).above(), org.solbenex.create_nuclearindustry.energy.EnergyRegistry.CREATIVE_RF_GENERATOR.get().defaultBlockState(), 3);
        PenningTrapBlockEntity sink = PenningTrapTest.trap(from.east(4), true);
        source.fill(10.0);
        NuclearTestHost.tick(60);
        assertTrue(sink.stored() > 0, "the conduit moved charge: " + sink.stored());
        // The charge in both traps together must still be the 10 put in, to 1e-6, so the conduit
        // neither loses charge nor creates it.
        assertEquals(10.0, source.stored() + sink.stored(), 1e-6, "none is lost on the way");
        source.setStored(0);
        sink.setStored(0);
    }

    @Test
    void aClientSeesAPoweredConduitsBufferFillUp() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(3550);
        level.setBlock(pos, AntimatterRegistry.ANTIMATTER_CONDUIT.get().defaultBlockState(), 3);
        CompoundTag[] sent = new CompoundTag[1];
        var conduit = new org.solbenex.create_nuclearindustry.antimatter.conduit.AntimatterConduitBlockEntity(
                AntimatterRegistry.CONDUIT_ENTITY.get(), pos, level.getBlockState(pos)) {
            @Override
            public void sendData() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        level.setBlockEntity(conduit);
        for (int t = 0; t < 200; t++) {
            // Ten FE per tick for 200 ticks. Since sendData is captured, the tag used below is the
            // last one the conduit chose to send while it was filling.
            conduit.energy().receiveEnergy(10, false); // a weak generator charges it
            NuclearTestHost.tick(1);
        }
        var client = NuclearTestHost.onClient(new org.solbenex.create_nuclearindustry.antimatter.conduit.AntimatterConduitBlockEntity(
                AntimatterRegistry.CONDUIT_ENTITY.get(), pos, conduit.getBlockState()), sent[0]);
        assertTrue(conduit.powered() && client.powered(), "powered on both sides");
        // Allows 10 FE of difference, one tick's charge, for the last fill after the final update
        // was sent.
        assertEquals(conduit.energy().getEnergyStored(), client.energy().getEnergyStored(), 10,
                "the client reads the buffer filled: " + NuclearTestHost.goggles(client));
    }

    @Test
    void aClientReadsTheConduitBufferAReloadedConfigResized() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(28301);
        level.setBlock(pos, AntimatterRegistry.ANTIMATTER_CONDUIT.get().defaultBlockState(), 3);
        level.setBlock(pos.above(), EnergyRegistry.CREATIVE_RF_GENERATOR.get().defaultBlockState(), 3);
        NuclearTestHost.tick(20);
        var conduit = (org.solbenex.create_nuclearindustry.antimatter.conduit.AntimatterConduitBlockEntity) level.getBlockEntity(pos);
        // The client copy starts from the conduit's tag as it was before the config changes.
        var client = NuclearTestHost.onClient(new org.solbenex.create_nuclearindustry.antimatter.conduit.AntimatterConduitBlockEntity(
                AntimatterRegistry.CONDUIT_ENTITY.get(), pos, conduit.getBlockState()), conduit.getUpdateTag(level.registryAccess()));
        // The buffer size is read before the edit, so that growth can be shown after it.
        int before = conduit.energy().getMaxEnergyStored();
        // The world's file is edited while the server runs: every block of conduit needs twice the power.
        NuclearTestHost.<Integer, RuntimeException>withConfig("antimatter.conduit.fePerBlock", fe -> fe * 2, () -> {
            NuclearTestHost.tick(40);
            assertTrue(conduit.energy().getMaxEnergyStored() > before, "the server's buffer grew");
            // The client must take the buffer size from the update tag, or its goggles would keep
            // reading the old maximum after a config reload.
            client.handleUpdateTag(conduit.getUpdateTag(level.registryAccess()), level.registryAccess());
            assertEquals(conduit.energy().getMaxEnergyStored(), client.energy().getMaxEnergyStored(),
                    "the client's goggles read the buffer the conduit has: " + NuclearTestHost.goggles(client));
            assertEquals(conduit.energy().getEnergyStored(), client.energy().getEnergyStored());
        });
    }

    @Test
    void aConduitRunTooLongCarriesChargeOnceTheReloadedConfigAllowsIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos from = NuclearTestHost.area(19101);
        PenningTrapBlockEntity source = PenningTrapTest.trap(from, true);
        PenningTrapBlockEntity sink = PenningTrapTest.trap(from.east(4), true);
        try {
            // Inside this block the limit is two segments. The conduits are placed and powered
            // inside it, so the run of three is built while it is already too long.
            NuclearTestHost.<Integer, RuntimeException>withConfig("antimatter.conduit.maxSegments", max -> 2, () -> {
                for (int i = 1; i <= 3; i++) level.setBlock(from.east(i), AntimatterRegistry.ANTIMATTER_CONDUIT.get().defaultBlockState(), 3);
                level.setBlock(from.east(2).above(), EnergyRegistry.CREATIVE_RF_GENERATOR.get().defaultBlockState(), 3);
                source.fill(10.0);
                NuclearTestHost.tick(20);
                assertEquals(0.0, sink.stored(), 1e-9, "a run of three is too long for a limit of two");
            });
            // The world's file was edited while the server ran: the limit went back up.
            NuclearTestHost.tick(60);
            assertTrue(sink.stored() > 0, "the run is short enough now and carries charge: " + sink.stored());
        } finally {
            source.setStored(0);
            sink.setStored(0);
        }
    }

    @Test
    void aDroneHeardInALevelTheClientHasLeftIsLetGo() throws ReflectiveOperationException {
        ServerLevel level = NuclearTestHost.level();
        AnnihilationGeneratorBlockEntity generator = running(29303, AnnihilationModel.Mode.ELECTRIC);
        // Both client copies are made from one update tag, so they start out identical.
        CompoundTag tag = generator.getUpdateTag(level.registryAccess());
        // The same generator seen in the level a player left and again in the level it came back to.
        var left = NuclearTestHost.onClient(new AnnihilationGeneratorBlockEntity(AntimatterRegistry.GENERATOR_ENTITY.get(),
                generator.getBlockPos(), generator.getBlockState()), tag);
        var now = NuclearTestHost.onClient(new AnnihilationGeneratorBlockEntity(AntimatterRegistry.GENERATOR_ENTITY.get(),
                generator.getBlockPos(), generator.getBlockState()), tag);
        assertTrue(left.burning(), "the client sees the chamber burn");
        try {
            // The host's leaving helper is given GeneratorClientEffects and the name of its STATES
            // field as a string, together with the two client copies, the generator's centre and
            // the effects' tick. That string-named field is why the test declares
            // ReflectiveOperationException.
            NuclearTestHost.leaving(org.solbenex.create_nuclearindustry.antimatter.client.GeneratorClientEffects.class, "STATES",
                    left, now, generator.getBlockPos().getCenter(), org.solbenex.create_nuclearindustry.antimatter.client.GeneratorClientEffects::tick);
        } finally {
            // Runs even if the check fails, so the lit generator and its trap stop burning before
            // other tests run.
            empty(generator);
        }
    }
}
