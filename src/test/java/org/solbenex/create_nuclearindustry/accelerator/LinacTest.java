/*
 * Covers the linac the spawn command builds, on both the server and the client side. The static
 * spawn helper is also what the interlock and structure tests build on. Server tests drive the
 * four machines by rotation or by Forge Energy, request a start and tick until the controller
 * reports BEAM_ON or a trip. Client tests rebuild a block entity from the server's update tag
 * through NuclearTestHost.onClient and compare the goggle line at index 2. They also check where
 * and whether the controller's sounds play.
 */
package org.solbenex.create_nuclearindustry.accelerator;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorMachineBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.BeamDumpBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.IonSourceBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.AttachmentRole;
import org.solbenex.create_nuclearindustry.gametest.AcceleratorTestBuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The linac as the spawn command builds it: it forms and runs on turning machines or on Forge Energy. */
class LinacTest {

    /** Spawns the linac preset at the slot's origin; the controller sits at the origin. */
    static AcceleratorControllerBlockEntity spawn(int slot) throws Exception {
        BlockPos o = NuclearTestHost.loadedArea(slot);
        NuclearTestHost.command("nuclear spawn accelerator " + NuclearTestHost.at(o));
        // The source one block south gets 4000 of hydrogen for every test using this helper. The
        // depletion test below builds by hand so it can give only 10.
        ServerLevel level = NuclearTestHost.level();
        ((IonSourceBlockEntity) level.getBlockEntity(o.south()))
                .fill(new FluidStack(AllNuclearFluids.HYDROGEN.get(), 4000));
        // The cast relies on the preset placing the controller exactly at the origin passed to the
        // command.
        return (AcceleratorControllerBlockEntity) level.getBlockEntity(o);
    }

    @Test
    void aSpawnedLinacDrivenAtSpeedReachesBeamOnIntoItsDump() throws Exception {
        ServerLevel level = NuclearTestHost.level();
        AcceleratorControllerBlockEntity controller = spawn(200);
        BlockPos o = controller.getBlockPos();
        assertTrue(controller.isFormed(), "the spawned linac forms: " + controller.validationText().getString());
        // The source, the klystron, the magnet supply and the pump all turn at their rated speed.
        for (BlockPos p : new BlockPos[] { o.south(), o.south(3).east(), o.south(4).east(), o.south(5).east() }) {
            AcceleratorMachineBlockEntity m = (AcceleratorMachineBlockEntity) level.getBlockEntity(p);
            // Each machine is set to its own ratedSpeed, so the test does not depend on the
            // numbers behind it.
            m.setSpeed((float) m.ratedSpeed());
        }
        NuclearTestHost.tick(25);
        assertEquals(BeamTripCause.NONE, controller.requestStart(), "turning machines let it start");
        // At most 120 steps of 10 ticks, 1200 ticks in all, stopping at the first check that finds
        // BEAM_ON.
        for (int i = 0; i < 120 && controller.phase() != BeamPhase.BEAM_ON; i++) NuclearTestHost.tick(10);
        assertEquals(BeamPhase.BEAM_ON, controller.phase(), "trip: " + controller.tripCause());
        NuclearTestHost.tick(2);
        // The dump stands 17 blocks south of the controller. The two ticks before it is read let
        // the running beam reach it.
        BeamDumpBlockEntity dump = (BeamDumpBlockEntity) level.getBlockEntity(o.south(17));
        assertTrue(dump.incomingPower() > 0, "the dump takes the beam");
        // Stopping keeps this controller from running on in the level every test shares.
        controller.requestStop();
    }

    @Test
    void aClientReadsTheMagnetSupplysBufferAsTheServerHasIt() throws Exception {
        ServerLevel level = NuclearTestHost.level();
        // The magnet supply sits four south and one east of the controller; five ticks pass before
        // the server's state is read.
        BlockPos supply = spawn(2163).getBlockPos().south(4).east();
        NuclearTestHost.tick(5);
        var server = (AcceleratorMachineBlockEntity) level.getBlockEntity(supply);
        // The client copy is a fresh entity of the same type, position and state, loaded only from
        // the server's update tag. Anything its goggles show must therefore travel in that tag.
        var client = NuclearTestHost.onClient((AcceleratorMachineBlockEntity) server.getType().create(supply, server.getBlockState()),
                server.getUpdateTag(level.registryAccess()));
        // The goggle line at index 2 is compared as text on both sides; it is the line that reads
        // the buffer's size.
        assertEquals(NuclearTestHost.goggles(server).get(2).getString(), NuclearTestHost.goggles(client).get(2).getString(),
                "the client's goggles read the buffer's size");
    }

    @Test
    void aClientSeesTheForgeEnergyAnIdleKlystronTookIn() {
        ServerLevel level = NuclearTestHost.level();
        // A lone klystron in an empty slot, outside any structure, so nothing drives it and it
        // stays idle.
        BlockPos pos = NuclearTestHost.area(9940);
        level.setBlock(pos, AcceleratorRegistry.KLYSTRON.get().defaultBlockState(), 3);
        // A one-element array lets the anonymous subclass below store the tag, since a captured
        // local could not be reassigned.
        CompoundTag[] sent = new CompoundTag[1];
        var klystron = new AcceleratorMachineBlockEntity(AcceleratorRegistry.KLYSTRON_ENTITY.get(), pos,
                level.getBlockState(pos), AttachmentRole.KLYSTRON) {
            // sendData is overridden to keep the tag it would send, so sent[0] always holds the
            // last state the server pushed out.
            @Override
            public void sendData() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        // This entity replaces the one setBlock created, so its sendData override is the one that
        // runs during ticks.
        level.setBlockEntity(klystron);
        NuclearTestHost.tick(5);
        // The client took the klystron in with its chunk.
        sent[0] = klystron.getUpdateTag(level.registryAccess());
        // A cable fills the buffer of a klystron standing idle: its drive stays at nothing.
        level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.UP).receiveEnergy(100_000, false);
        NuclearTestHost.tick(25);
        // If taking in energy never led to a send, sent[0] would still hold the idle tag taken
        // before, and the two goggle lines would differ.
        var client = NuclearTestHost.onClient(new AcceleratorMachineBlockEntity(AcceleratorRegistry.KLYSTRON_ENTITY.get(),
                pos, klystron.getBlockState(), AttachmentRole.KLYSTRON), sent[0]);
        assertEquals(NuclearTestHost.goggles(klystron).get(2).getString(), NuclearTestHost.goggles(client).get(2).getString(),
                "the client's goggles read the energy the buffer took in");
    }

    @Test
    void aSpawnedLinacFedForgeEnergyWithoutShaftsReachesBeamOn() throws Exception {
        ServerLevel level = NuclearTestHost.level();
        AcceleratorControllerBlockEntity controller = spawn(239);
        BlockPos o = controller.getBlockPos();
        // The same four positions as in the rotation test: source, klystron, magnet supply and
        // pump.
        BlockPos[] machines = { o.south(), o.south(3).east(), o.south(4).east(), o.south(5).east() };
        // Cables push Forge Energy into every machine each tick; nothing turns.
        Runnable cables = () -> {
            for (BlockPos p : machines)
                level.getCapability(Capabilities.EnergyStorage.BLOCK, p, Direction.UP).receiveEnergy(100_000, false);
        };
        // Twenty ticks of feeding fill the buffers before the start is asked for.
        for (int i = 0; i < 20; i++) {
            cables.run();
            NuclearTestHost.tick(1);
        }
        assertEquals(BeamTripCause.NONE, controller.requestStart(), "buffered energy lets it start");
        // Feeding goes on every tick while waiting, up to 1200 ticks, because with no shafts the
        // cables are the only supply.
        for (int i = 0; i < 1200 && controller.phase() != BeamPhase.BEAM_ON; i++) {
            cables.run();
            NuclearTestHost.tick(1);
        }
        assertEquals(BeamPhase.BEAM_ON, controller.phase(), "trip: " + controller.tripCause());
        controller.requestStop();
    }

    @Test
    void theBeamDrawsItsSourcesHydrogenAndTripsWhenItRunsOut() throws Exception {
        // Built by hand rather than through spawn, which would put 4000 of hydrogen in the source;
        // the 10 given here runs out during the run.
        BlockPos o = NuclearTestHost.loadedArea(4900);
        NuclearTestHost.command("nuclear spawn accelerator " + NuclearTestHost.at(o));
        ServerLevel level = NuclearTestHost.level();
        IonSourceBlockEntity source = (IonSourceBlockEntity) level.getBlockEntity(o.south());
        source.fill(new FluidStack(AllNuclearFluids.HYDROGEN.get(), 10));
        AcceleratorControllerBlockEntity controller = (AcceleratorControllerBlockEntity) level.getBlockEntity(o);
        controller.setSupplyOverride(AcceleratorTestBuilder.PLENTY);
        controller.primeVacuum();
        assertEquals(BeamTripCause.NONE, controller.requestStart());
        // Ticks until the first trip of any cause, at most 600. The two assertions then show it
        // was the empty source that caused it.
        for (int i = 0; i < 600 && controller.tripCause() == BeamTripCause.NONE; i++) NuclearTestHost.tick(1);
        assertEquals(0, source.tank().getFluidAmount(), "the beam drew the source's hydrogen");
        assertEquals(BeamTripCause.NO_ION_GAS, controller.tripCause(), "and tripped once it ran out");
    }

    @Test
    void aSpectatorWatchingThroughAMobAtTheDumpHearsTheBeamLineBesideIt() throws Exception {
        AcceleratorControllerBlockEntity controller = spawn(26605);
        BlockPos o = controller.getBlockPos();
        // A client-side copy of the controller, loaded from its update tag, is what the sound is
        // built around.
        AcceleratorControllerBlockEntity client = NuclearTestHost.onClient(new AcceleratorControllerBlockEntity(
                AcceleratorRegistry.CONTROLLER_ENTITY.get(), o, controller.getBlockState()),
                controller.getUpdateTag(NuclearTestHost.level().registryAccess()));
        // The spectator's body stays 500 blocks north; the camera is a mob beside the dump, 17 blocks south.
        NuclearTestHost.spectating((ClientLevel) client.getLevel(), new Vec3(o.getX(), o.getY(), o.getZ() - 500),
                o.south(17).east(3).getCenter(), () -> {
            // The loop sound class and its Kind enum are reached by name and built through
            // reflection, with access opened on the constructor.
            Class<?> loop = Class.forName("org.solbenex.create_nuclearindustry.accelerator.client.AcceleratorClientEffects$Loop");
            Class<?> kind = Class.forName("org.solbenex.create_nuclearindustry.accelerator.client.AcceleratorClientEffects$Loop$Kind");
            Constructor<?> make = loop.getDeclaredConstructor(kind, AcceleratorControllerBlockEntity.class);
            make.setAccessible(true);
            // z is the sound instance's protected position field, read here to see where along the
            // line the hum plays.
            Field z = AbstractSoundInstance.class.getDeclaredField("z");
            z.setAccessible(true);
            // The first Kind constant is used. The body 500 blocks north would put the sound far
            // away, so a z within 3 blocks of the dump shows the sound follows the camera.
            double at = z.getDouble(make.newInstance(kind.getEnumConstants()[0], client));
            assertTrue(Math.abs(at - o.south(17).getZ()) < 3, "the hum comes from the beam line beside the camera, at z " + at);
        });
    }

    @Test
    void aHumHeardInALevelTheClientHasLeftIsLetGo() throws Exception {
        AcceleratorControllerBlockEntity controller = spawn(29304);
        BlockPos o = controller.getBlockPos();
        controller.setSupplyOverride(AcceleratorTestBuilder.PLENTY);
        controller.primeVacuum();
        assertEquals(BeamTripCause.NONE, controller.requestStart());
        // Waits at most 200 ticks for the RF to come on, read through the controller's readings
        // phase.
        for (int i = 0; i < 200 && !controller.readings().phase().rfOn(); i++) NuclearTestHost.tick(1);
        // One tag feeds both client copies, so they start out identical and differ only in which
        // level they stand for.
        var tag = controller.getUpdateTag(NuclearTestHost.level().registryAccess());
        // The same controller seen in the level a player left and again in the level it came back to.
        AcceleratorControllerBlockEntity left = NuclearTestHost.onClient(new AcceleratorControllerBlockEntity(
                AcceleratorRegistry.CONTROLLER_ENTITY.get(), o, controller.getBlockState()), tag);
        AcceleratorControllerBlockEntity now = NuclearTestHost.onClient(new AcceleratorControllerBlockEntity(
                AcceleratorRegistry.CONTROLLER_ENTITY.get(), o, controller.getBlockState()), tag);
        assertTrue(left.readings().phase().rfOn(), "the client sees the RF on");
        try {
            // For each copy handed in, the callback runs one client effects tick and then requires
            // the hum entry in STATES to be playing.
            NuclearTestHost.leaving(org.solbenex.create_nuclearindustry.accelerator.client.AcceleratorClientEffects.class, "STATES",
                    left, now, o.getCenter(), be -> {
                        org.solbenex.create_nuclearindustry.accelerator.client.AcceleratorClientEffects.tick(be);
                        assertTrue(NuclearTestHost.sounding(
                                org.solbenex.create_nuclearindustry.accelerator.client.AcceleratorClientEffects.class, "STATES", be, "hum"), "its hum plays");
                    });
        } finally {
            // The stop sits in finally so a failed assertion does not leave the beam running in
            // the shared level.
            controller.requestStop();
        }
    }
}
