/*
 * Drives an antiproton injector in the server level that NuclearTestHost provides. Set into a
 * tokamak's top shell, it joins the formed structure, takes a dose and fires it once the started
 * tokamak heats a plasma. Reloaded after its tokamak is broken, it finds none. A funnel fills it
 * through its vial port. RecordingInjector captures the update tags that carry cooldown and buffer
 * charge to a separately built client copy. Tests empty whatever they stored, so later tests in
 * the level start without antimatter.
 */
package org.solbenex.create_nuclearindustry.antimatter;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.antimatter.injector.AntiprotonInjectorBlock;
import org.solbenex.create_nuclearindustry.antimatter.injector.AntiprotonInjectorBlockEntity;
import org.solbenex.create_nuclearindustry.energy.EnergyRegistry;
import org.solbenex.create_nuclearindustry.fusion.api.TripCause;
import org.solbenex.create_nuclearindustry.fusion.TokamakTest;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakGeometry;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellRole;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** An antiproton injector set into a tokamak's shell becomes part of it, holds its doses and fires them into the heating plasma. */
class AntiprotonInjectorTest {

    @Test
    void anInjectorInTheTopShellIsTheTokamaksInjectorAndFiresItsDoseIntoTheHeatingPlasma() {
        ServerLevel level = NuclearTestHost.level();
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(225);
        // Four blocks west and two up from the centre, which the size-4 TokamakGeometry classifies
        // as shell, so the injector takes the place of a wall block.
        BlockPos pos = tokamak.getCenter().offset(-4, 2, 0);
        assertEquals(TokamakGeometry.Cell.SHELL, TokamakGeometry.of(4).classify(-4, 2, 0), "the spot is on the top shell");
        // Flag 3 both updates neighbours and sends the change to clients, so the tokamak's
        // formation scan sees the new block.
        level.setBlock(pos, AntimatterRegistry.ANTIPROTON_INJECTOR.get().defaultBlockState()
                .setValue(AntiprotonInjectorBlock.FACING, Direction.UP), 3);
        // A creative generator directly above feeds the injector, so its field comes up.
        level.setBlock(pos.above(), EnergyRegistry.CREATIVE_RF_GENERATOR.get().defaultBlockState(), 3);
        // Formation is requested after the injector is in place, so the scan counts it as a shell
        // part; the twenty ticks let formation complete.
        tokamak.attemptFormation(null);
        NuclearTestHost.tick(20);
        assertTrue(tokamak.isFormed(), "the tokamak forms with the injector in its shell");
        // orElse(0) makes a tokamak with no structure read as having no injector, instead of
        // failing on an empty Optional.
        assertEquals(1, tokamak.getStructure().map(s -> s.count(TokamakShellRole.ANTIPROTON_INJECTOR)).orElse(0));
        AntiprotonInjectorBlockEntity injector = (AntiprotonInjectorBlockEntity) level.getBlockEntity(pos);
        assertTrue(injector.inTokamak() && injector.powered(), "it sits in the tokamak with its field up");
        // insert returns the amount it accepted, and here exactly one whole dose goes in.
        assertEquals(injector.dose(), injector.insert(injector.dose(), false), 1e-9);
        assertEquals(1, injector.doses());
        // The comparator signal counts whole doses held, so one dose reads 1.
        assertEquals(1, level.getBlockState(pos).getAnalogOutputSignal(level, pos), "a comparator reads the one dose it holds");

        // Started with its auxiliaries stood in, the tokamak heats a plasma and the armed injector fires its dose into it.
        TokamakTest.supply(tokamak, 5.0); // a weak beam keeps it heating a while
        tokamak.primeForTest();
        // requestStart answers TripCause.NONE when nothing blocks the start.
        assertEquals(TripCause.NONE, tokamak.requestStart());
        // The loop runs at most 600 ticks and stops as soon as one shot is counted. Topping up
        // each tick keeps the tokamak fed, so the heating lasts until the injector's gates open.
        for (int t = 0; t < 600 && injector.shots() == 0; t++) {
            TokamakTest.topUp(tokamak);
            NuclearTestHost.tick(1);
        }
        // The message carries the injector's verdict and the tokamak's phase, so a failure shows
        // which gate held the shot back.
        assertEquals(1, injector.shots(), "it fired at the heating plasma: " + injector.verdict() + " at " + tokamak.phase());
        assertEquals(0, injector.doses(), "spending its dose");
        // The tokamak is shut down and the injector emptied, so no running tokamak or stored
        // antimatter remains in the level afterwards.
        tokamak.requestShutdown();
        injector.setStored(0);
    }

    @Test
    void anInjectorReloadedAfterItsTokamakWasBrokenSaysItHasNone() {
        ServerLevel level = NuclearTestHost.level();
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(21801);
        BlockPos pos = tokamak.getCenter().offset(-4, 2, 0);
        level.setBlock(pos, AntimatterRegistry.ANTIPROTON_INJECTOR.get().defaultBlockState()
                .setValue(AntiprotonInjectorBlock.FACING, Direction.UP), 3);
        tokamak.attemptFormation(null);
        NuclearTestHost.tick(20);
        AntiprotonInjectorBlockEntity injector = (AntiprotonInjectorBlockEntity) level.getBlockEntity(pos);
        assertTrue(tokamak.isFormed() && injector.inTokamak(), "it sits in the formed tokamak");
        // The injector's chunk is saved and unloaded, the controller is broken, then the chunk loads again.
        var reloaded = NuclearTestHost.reload(injector, () -> level.removeBlock(tokamak.getBlockPos(), false));
        // Forty ticks give the reloaded injector time to look for its tokamak and find none.
        NuclearTestHost.tick(40);
        assertTrue(!reloaded.inTokamak(), "no tokamak is left for it");
    }

    @Test
    void aFunnelPutsAVialIntoTheInjectorsPort() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(5202);
        level.setBlock(pos, AntimatterRegistry.ANTIPROTON_INJECTOR.get().defaultBlockState(), 3);
        level.setBlock(pos.above(), EnergyRegistry.CREATIVE_RF_GENERATOR.get().defaultBlockState(), 3);
        // The capability is queried on the north face, as a funnel standing beside the injector
        // would query it.
        IItemHandler funnel = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.NORTH);
        assertNotNull(funnel, "a funnel beside it finds the injector's vial port");
        // insertItem returns whatever was not taken, so an empty remainder means the vial holding
        // 0.5 went in whole.
        assertTrue(funnel.insertItem(0, AntimatterRegistry.ANTIMATTER_VIAL.get().filled(0.5), false).isEmpty());
        // The port drains the vial over the following ticks, not at the moment of insertion.
        NuclearTestHost.tick(40);
        AntiprotonInjectorBlockEntity injector = (AntiprotonInjectorBlockEntity) level.getBlockEntity(pos);
        assertEquals(0.5, injector.stored(), 1e-6, "the vial drained into the injector");
        injector.setStored(0);
    }

    @Test
    void aClientReadsTheInjectorsCooldownRunDown() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(225).offset(40, 0, 0);
        var state = AntimatterRegistry.ANTIPROTON_INJECTOR.get().defaultBlockState();
        // The entity is built directly and never placed, so only this loop ticks it, and its
        // sendData is captured instead of sent.
        var injector = new RecordingInjector(pos, state);
        CompoundTag saved = new CompoundTag();
        saved.putInt("Cooldown", 200); // saved just after a shot
        // Reading the bare tag sets a cooldown of 200 ticks.
        injector.loadWithComponents(saved, level.registryAccess());
        // The level is given by hand because the entity was never placed in it, and its tick needs
        // one.
        injector.setLevel(level);
        // Each pass ticks the injector once and the server once, so 100 passes bring the 200-tick
        // cooldown down to 100.
        for (int i = 0; i < 100; i++) {
            injector.tick();
            NuclearTestHost.tick(1);
        }
        assertEquals(100, injector.cooldownTicks(), "half the cooldown has run");
        var client = new AntiprotonInjectorBlockEntity(AntimatterRegistry.INJECTOR_ENTITY.get(), pos, state);
        // The client copy gets only the last tag the injector chose to send, so a stale tag would
        // still show the longer cooldown.
        NuclearTestHost.onClient(client, injector.sent);
        List<Component> goggles = NuclearTestHost.goggles(client);
        // 100 ticks left read as five seconds at the game's 20 ticks a second, so a line
        // containing "in 5." shows that a tag sent after the run-down arrived.
        assertTrue(goggles.stream().anyMatch(l -> l.getString().contains("in 5.")), "the client reads it within a sync: " + goggles);
    }

    @Test
    void aClientSeesTheCooldownOfADisarmedInjectorRunOut() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(19800);
        var state = AntimatterRegistry.ANTIPROTON_INJECTOR.get().defaultBlockState();
        var injector = new RecordingInjector(pos, state);
        CompoundTag saved = new CompoundTag();
        saved.putInt("Cooldown", 200); // saved just after a shot
        saved.putString("Arming", "SAFE"); // and made safe since
        injector.loadWithComponents(saved, level.registryAccess());
        injector.setLevel(level);
        // 240 passes outrun the 200-tick cooldown, which has to stop at zero even though the
        // injector is safe.
        for (int i = 0; i < 240; i++) {
            injector.tick();
            NuclearTestHost.tick(1);
        }
        assertEquals(0, injector.cooldownTicks(), "the cooldown has run out");
        // onClient returns the client entity it filled from the last tag that was sent.
        var client = NuclearTestHost.onClient(new AntiprotonInjectorBlockEntity(AntimatterRegistry.INJECTOR_ENTITY.get(), pos, state), injector.sent);
        assertEquals(0, client.cooldownTicks(), "the client's goggles no longer show a cooldown: " + NuclearTestHost.goggles(client));
    }

    @Test
    void aClientSeesAnIdleInjectorsBufferCharge() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(3551);
        var state = AntimatterRegistry.ANTIPROTON_INJECTOR.get().defaultBlockState();
        var injector = new RecordingInjector(pos, state);
        injector.setLevel(level);
        // One tick runs before the baseline tag is captured, so that tag reflects an injector that
        // has ticked once.
        injector.tick();
        injector.sent = injector.getUpdateTag(level.registryAccess()); // the empty injector as a client got it with its chunk
        for (int i = 0; i < 200; i++) {
            // 100 energy is offered on each of 200 ticks, up to 20000 in all; the buffer keeps
            // whatever it accepts.
            injector.buffer().receiveEnergy(100, false); // a generator charges it between shots
            injector.tick();
            NuclearTestHost.tick(1);
        }
        var client = NuclearTestHost.onClient(new AntiprotonInjectorBlockEntity(AntimatterRegistry.INJECTOR_ENTITY.get(), pos, state), injector.sent);
        // A tolerance of 1000 lets the last sync trail the server by up to ten ticks' charge at
        // 100 per tick.
        assertEquals(injector.buffer().getEnergyStored(), client.buffer().getEnergyStored(), 1000,
                "the client reads the charged buffer: " + NuclearTestHost.goggles(client));
    }

    /** An injector that keeps what it last sent to its clients. */
    private static final class RecordingInjector extends AntiprotonInjectorBlockEntity {
        /**
         * Holds the update tag from the most recent sendData, and stays null until the first send.
         */
        CompoundTag sent;

        RecordingInjector(BlockPos pos, BlockState state) {
            super(AntimatterRegistry.INJECTOR_ENTITY.get(), pos, state);
        }

        @Override
        public void sendData() {
            // Captures the tag a client would receive instead of sending it, using the host
            // level's registries.
            sent = getUpdateTag(NuclearTestHost.level().registryAccess());
        }
    }
}
