/*
 * Drives an accelerator controller and its machines the ways a player or the world reaches them,
 * and checks the server state and what a client sees. The control tests send
 * AcceleratorControlPayload either straight into its static apply or through PacketDistributor,
 * then read the controller's readings and phase back. The redstone test acts only by placing and
 * removing a block. The energy tests change static AcceleratorConfig fields that every test
 * shares, so each puts the old value back in a finally block. The client tests capture the update
 * tag by overriding sendData, load it into a second, fresh block entity and read its goggle lines.
 */
package org.solbenex.create_nuclearindustry.accelerator;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorMachineBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.IonSourceBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.AttachmentRole;
import org.solbenex.create_nuclearindustry.accelerator.gui.AcceleratorControlPayload;
import org.solbenex.create_nuclearindustry.accelerator.gui.AcceleratorMenu;
import org.solbenex.create_nuclearindustry.gametest.AcceleratorTestBuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The controller's screen and its checked payload, and the machines' Forge Energy port. */
class AcceleratorControlTest {

    @Test
    void theControllerOpensItsScreenAndTheScreenStartsTheLineWithinReachOnly() throws Exception {
        ServerLevel level = NuclearTestHost.level();
        AcceleratorControllerBlockEntity controller = LinacTest.spawn(206);
        BlockPos o = controller.getBlockPos();
        // A fake player with a random id stands centred on the controller's x and 1.5 blocks north
        // of it, close enough to reach it; the click below hits the north face, the side it stands
        // on.
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "operator"));
        player.setPos(o.getX() + 0.5, o.getY(), o.getZ() - 1.5);
        // useWithoutItem runs the block's empty-hand use as a right click would, and the menu it
        // opens is read from player.containerMenu.
        level.getBlockState(o).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(o), Direction.NORTH, o, false));
        assertInstanceOf(AcceleratorMenu.class, player.containerMenu, "a click opens the control screen");

        // apply returns whether the payload was accepted: an energy setpoint of 7.0 is taken, but
        // held to 1.0, the top of its range.
        assertTrue(AcceleratorControlPayload.apply(player, new AcceleratorControlPayload(o, AcceleratorControlPayload.ENERGY, 7.0)));
        assertEquals(1.0, controller.readings().energySetpoint(), "the setpoint is clamped");
        // A NaN setpoint is refused outright, not clamped, so apply returns false.
        assertFalse(AcceleratorControlPayload.apply(player, new AcceleratorControlPayload(o, AcceleratorControlPayload.ENERGY, Double.NaN)));
        // Supply and vacuum are made ready before the reach check, so the start refused below can
        // only be refused for the distance; the later start from close by reaches PUMP_DOWN with
        // this same setup.
        controller.setSupplyOverride(AcceleratorTestBuilder.PLENTY);
        controller.primeVacuum();
        // Forty blocks east is out of reach; nothing else about the player changes between the two
        // starts.
        player.setPos(o.getX() + 40.5, o.getY(), o.getZ());
        assertFalse(AcceleratorControlPayload.apply(player, new AcceleratorControlPayload(o, AcceleratorControlPayload.START, 0)),
                "a player out of reach cannot start it");
        // A refused payload must leave the controller untouched, so it is still OFFLINE.
        assertEquals(BeamPhase.OFFLINE, controller.phase());
        player.setPos(o.getX() + 0.5, o.getY(), o.getZ() - 1.5);
        assertTrue(AcceleratorControlPayload.apply(player, new AcceleratorControlPayload(o, AcceleratorControlPayload.START, 0)));
        assertEquals(BeamPhase.PUMP_DOWN, controller.phase(), "the screen's start reaches the controller");
        // Stop's return value is not checked; only the phase leaving PUMP_DOWN is.
        AcceleratorControlPayload.apply(player, new AcceleratorControlPayload(o, AcceleratorControlPayload.STOP, 0));
        assertTrue(controller.phase() != BeamPhase.PUMP_DOWN, "and its stop too");
    }

    @Test
    void theScreensSetpointReachesTheControllerOverTheNetwork() throws Exception {
        ServerLevel level = NuclearTestHost.level();
        AcceleratorControllerBlockEntity controller = LinacTest.spawn(5216);
        BlockPos o = controller.getBlockPos();
        ServerPlayer player = NuclearTestHost.player(o.north(2));
        // The local player decides whose packet sendToServer delivers, so it is pointed at the
        // test player here and the previous one is put back in finally, leaving other tests'
        // networking as it was.
        Player before = NetworkRegistry.getLocalPlayer();
        NetworkRegistry.setLocalPlayer(player);
        try {
            // The screen is opened first, as a real client would open it before sending the
            // payload.
            level.getBlockState(o).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(o), Direction.NORTH, o, false));
            PacketDistributor.sendToServer(new AcceleratorControlPayload(o, AcceleratorControlPayload.ENERGY, 0.5));
            // The payload is handled on a server tick, so the setpoint is read only after one
            // tick; 0.5 lies inside the range, so it arrives unclamped.
            NuclearTestHost.tick(1);
            assertEquals(0.5, controller.readings().energySetpoint(), 1e-9, "the screen's setpoint reaches the controller");
        } finally {
            NetworkRegistry.setLocalPlayer(before);
            // The player is removed from the shared level so it does not remain there for later
            // tests.
            player.discard();
        }
    }

    @Test
    void aRedstoneEdgeStartsTheLineAndItsFallStopsIt() throws Exception {
        ServerLevel level = NuclearTestHost.level();
        AcceleratorControllerBlockEntity controller = LinacTest.spawn(226);
        BlockPos o = controller.getBlockPos();
        controller.setSupplyOverride(AcceleratorTestBuilder.PLENTY);
        controller.primeVacuum();
        // A redstone block on the north side powers the controller; the start happens during
        // setBlock's neighbour update (flag 3), since the phase is checked with no tick in
        // between.
        level.setBlock(o.north(), net.minecraft.world.level.block.Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        assertEquals(BeamPhase.PUMP_DOWN, controller.phase(), "a rising edge starts it");
        // Five ticks with the signal held must neither restart nor trip the line: only a change of
        // level acts.
        NuclearTestHost.tick(5);
        assertTrue(controller.phase() != BeamPhase.OFFLINE && controller.tripCause() == BeamTripCause.NONE,
                "a held signal keeps it running: " + controller.phase());
        // Removing the block drops the signal, and the falling edge stops the line at once: it is
        // recorded as an OPERATOR trip and the line is already ramping down.
        level.removeBlock(o.north(), false);
        assertEquals(BeamTripCause.OPERATOR, controller.tripCause(), "the falling edge stops it");
        assertEquals(BeamPhase.RAMP_DOWN, controller.phase());
    }

    @Test
    void machinesTakeForgeEnergyButNeverGiveItAndLoseThePortWhenItIsSwitchedOff() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(207);
        level.setBlock(pos, AcceleratorRegistry.KLYSTRON.get().defaultBlockState(), 3);
        // The lookup goes through the level's block capability from the top face, as a cable
        // attached there would.
        IEnergyStorage energy = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.UP);
        assertNotNull(energy, "it takes Forge Energy");
        assertTrue(energy.canReceive() && !energy.canExtract(), "in, never out");
        // feInput is a static field shared by every test, so its old value is kept and restored in
        // finally even if an assertion fails.
        boolean was = AcceleratorConfig.feInput;
        try {
            AcceleratorConfig.feInput = false;
            // Switched off, the same lookup finds no port at all, not a port that refuses energy;
            // the capability is asked for afresh, so the block needs no reload.
            assertNull(level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.UP));
        } finally {
            AcceleratorConfig.feInput = was;
        }
    }

    @Test
    void aMachineKeepsTheForgeEnergyOfABufferLargerThanItStartsWithOverAReload() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(6300);
        var state = AcceleratorRegistry.KLYSTRON.get().defaultBlockState();
        // fePerSu is shared static state too, restored in finally like feInput above.
        double was = AcceleratorConfig.fePerSu;
        try {
            AcceleratorConfig.fePerSu = 1.0; // a klystron then takes 4096 FE/t and holds 81920 FE
            var klystron = new AcceleratorMachineBlockEntity(AcceleratorRegistry.KLYSTRON_ENTITY.get(), pos, state,
                    AttachmentRole.KLYSTRON);
            klystron.setLevel(level);
            // The one tick comes before the fill, and 81920 FE is 20 ticks of the 4096 FE/t
            // intake. The reloaded entity below is never ticked, so the assertion fails if loading
            // cuts the stored amount down to what a new entity holds.
            klystron.tick();
            // simulate is false, so the energy is really stored.
            klystron.energy().receiveEnergy(81920, false);
            CompoundTag saved = klystron.saveWithoutMetadata(level.registryAccess());
            var reloaded = new AcceleratorMachineBlockEntity(AcceleratorRegistry.KLYSTRON_ENTITY.get(), pos, state,
                    AttachmentRole.KLYSTRON);
            // loadWithComponents reads the saved tag back into an entity that has not been ticked.
            reloaded.loadWithComponents(saved, level.registryAccess());
            assertEquals(81920, reloaded.energy().getEnergyStored(), "the reload keeps the whole buffer");
        } finally {
            AcceleratorConfig.fePerSu = was;
        }
    }

    @Test
    void aClientReadsTheDriveAMachineReachesOnceItsShaftTurns() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(207).offset(8, 0, 0);
        var state = AcceleratorRegistry.VACUUM_PUMP.get().defaultBlockState();
        // This is a one-element array because the anonymous subclass can only capture an
        // effectively final local. Each sendData overwrites it, so it ends up holding the newest
        // update tag.
        CompoundTag[] sent = new CompoundTag[1];
        var pump = new AcceleratorMachineBlockEntity(AcceleratorRegistry.VACUUM_PUMP_ENTITY.get(), pos, state,
                AttachmentRole.VACUUM_PUMP) {
            // sendData is overridden to keep the update tag a client would be sent, instead of
            // sending it.
            @Override
            public void sendData() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        pump.setLevel(level);
        // The shaft is set to rated speed, which the assertion below expects to give a drive of
        // exactly 1.0.
        pump.setSpeed((float) pump.ratedSpeed());
        pump.sendData(); // as the rotation network does on a change of speed
        // Forty rounds of the entity's tick and the level's tick give the drive time to settle,
        // and any update tag sent along the way replaces sent[0].
        for (int i = 0; i < 40; i++) {
            pump.tick();
            NuclearTestHost.tick(1);
        }
        assertEquals(1.0, pump.drive(), "at rated speed the pump is fully driven");
        var client = new AcceleratorMachineBlockEntity(AcceleratorRegistry.VACUUM_PUMP_ENTITY.get(), pos, state,
                AttachmentRole.VACUUM_PUMP);
        // onClient loads the last captured tag into a fresh entity, so the goggles show only what
        // was synchronised.
        NuclearTestHost.onClient(client, sent[0]);
        List<Component> goggles = NuclearTestHost.goggles(client);
        // A drive of 1.0 shows as the string "100", a percentage, as the first argument of a
        // sibling whose translation key ends in machine.goggles.drive.
        assertTrue(goggles.stream().anyMatch(l -> l.getSiblings().stream().anyMatch(c -> c.getContents() instanceof TranslatableContents t
                && t.getKey().endsWith("machine.goggles.drive") && "100".equals(t.getArgs()[0]))), "the client reads it: " + goggles);
    }

    @Test
    void aClientReadsTheHydrogenPipedIntoAnIonSource() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(207).offset(12, 0, 0);
        var state = AcceleratorRegistry.ION_SOURCE.get().defaultBlockState();
        CompoundTag[] sent = new CompoundTag[1];
        var source = new IonSourceBlockEntity(AcceleratorRegistry.ION_SOURCE_ENTITY.get(), pos, state) {
            @Override
            public void sendData() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        source.setLevel(level);
        // This first capture predates the hydrogen, so the assertion only passes if a later
        // sendData during the ticks replaces it.
        source.sendData();
        // 1000 units of hydrogen are filled for real (EXECUTE), and the goggles must show the same
        // 1000 as an Integer argument.
        source.fluidHandler().fill(new FluidStack(AllNuclearFluids.HYDROGEN.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
        for (int i = 0; i < 20; i++) {
            source.tick();
            NuclearTestHost.tick(1);
        }
        var client = new IonSourceBlockEntity(AcceleratorRegistry.ION_SOURCE_ENTITY.get(), pos, state);
        NuclearTestHost.onClient(client, sent[0]);
        List<Component> goggles = NuclearTestHost.goggles(client);
        assertTrue(goggles.stream().anyMatch(l -> l.getSiblings().stream().anyMatch(c -> c.getContents() instanceof TranslatableContents t
                && t.getKey().endsWith("ion_source.goggles.hydrogen") && Integer.valueOf(1000).equals(t.getArgs()[0]))),
                "the client reads it: " + goggles);
    }
}
