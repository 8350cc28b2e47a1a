/*
 * Spawns the tokamak that `/nuclear spawn tokamak` builds, and tests its burn, ports, magnet
 * drive, goggles and the hum it makes on the client. The other tokamak tests use its static
 * helpers. spawn builds and forms the tokamak and turns its drive. supply puts in a supply
 * override for the auxiliaries and fills the tanks. burn primes and starts the tokamak, then keeps
 * it topped up until it burns, so supply must come before burn. drive, injector and northWall find
 * parts by their offset from the torus centre.
 */
package org.solbenex.create_nuclearindustry.fusion;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.commands.StructurePreset;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakSupply;
import org.solbenex.create_nuclearindustry.fusion.api.TripCause;
import org.solbenex.create_nuclearindustry.fusion.block.FusionReactorControllerBlock;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.heating.client.TokamakClientEffects;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakGeometry;
import org.solbenex.create_nuclearindustry.fusion.physics.VacuumModel;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The tokamak as `/nuclear spawn tokamak` builds it: formation, ports, drive, controls and displays. Its helpers spawn,
 * supply and run the tokamak for the other tests.
 */
public class TokamakTest {

    /** The tokamak spawned at the slot's origin, formed, its magnet drive turning. */
    public static FusionReactorBlockEntity spawn(int slot) {
        // The preset is spawned at the slot's area, and three ticks let the controller form before
        // it is checked.
        ServerLevel level = NuclearTestHost.level();
        var spawned = StructurePreset.TOKAMAK.spawn(level, NuclearTestHost.area(slot), false);
        NuclearTestHost.tick(3);
        FusionReactorBlockEntity tokamak = (FusionReactorBlockEntity) level.getBlockEntity(spawned.controller());
        assertTrue(tokamak.isFormed(), "the spawned tokamak forms: " + tokamak.getValidationMessage());
        drive(tokamak).setSpeed(256); // the host's kinetics do not propagate: the test turns the drive as the motor would
        return tokamak;
    }

    public static KineticBlockEntity drive(FusionReactorBlockEntity tokamak) {
        BlockPos center = tokamak.getCenter();
        // The drive sits on the centre's Z line, as far from the centre as the controller is in X;
        // a controller at centre.x + 5 puts the drive at centre.z + 5.
        BlockPos input = center.offset(0, 0, tokamak.getBlockPos().getX() - center.getX());
        return (KineticBlockEntity) NuclearTestHost.level().getBlockEntity(input);
    }

    /** The fuel injector, across the torus from the controller. */
    static BlockPos injector(FusionReactorBlockEntity tokamak) {
        BlockPos c = tokamak.getBlockPos();
        // The controller is mirrored through the centre in X: with the controller at centre.x + d,
        // this gives c.x − 2d = centre.x − d, so d = 5 puts the injector 5 blocks west of the
        // centre.
        return c.offset(-2 * (c.getX() - tokamak.getCenter().getX()), 0, 0);
    }

    /** The cell of the north wall {@code dy} above the centre. */
    static BlockPos northWall(FusionReactorBlockEntity tokamak, int dy) {
        // The wall is controllerToAxis(major radius) blocks north of the centre, which is toward
        // negative Z.
        return tokamak.getCenter().offset(0, dy, -TokamakGeometry.controllerToAxis(tokamak.getMajorRadius()));
    }

    /** Pumps and a 40 MW neutral beam stand in for the auxiliaries; helium, fuel and water are filled. */
    public static void supply(FusionReactorBlockEntity tokamak) {
        supply(tokamak, 40.0);
    }

    /** Pumps and a neutral beam of {@code beamPower} MW stand in for the auxiliaries; helium, fuel and water are filled. */
    public static void supply(FusionReactorBlockEntity tokamak, double beamPower) {
        TokamakSupply.Builder supply = TokamakSupply.builder();
        // One full-rate pump is added for each pump that VacuumModel says this major radius needs.
        for (int i = 0; i < VacuumModel.pumpsNeeded(tokamak.getMajorRadius()); i++) supply.pump(1.0);
        tokamak.setSupplyOverride(supply.neutralBeam(beamPower, 0.8).build());
        topUp(tokamak);
        tokamak.fillFuel(new FluidStack(AllNuclearFluids.DEUTERIUM.get(), 8000), IFluidHandler.FluidAction.EXECUTE);
        // 8000 mB of each fuel; with the 1000 mB tritium reserve, 7000 mB of tritium is surplus.
        tokamak.fillFuel(new FluidStack(AllNuclearFluids.TRITIUM.get(), 8000), IFluidHandler.FluidAction.EXECUTE);
    }

    /** Refills the liquid helium, clears the warm helium and refills the water, as the plant around it would. */
    public static void topUp(FusionReactorBlockEntity tokamak) {
        var cryo = tokamak.cryoTanks();
        // Each fill asks for exactly the free space, so the tank ends exactly full.
        cryo.liquidHelium().fill(new FluidStack(AllNuclearFluids.LIQUID_HELIUM.get(), cryo.liquidHelium().getSpace()),
                IFluidHandler.FluidAction.EXECUTE);
        cryo.warmHelium().setFluid(FluidStack.EMPTY);
        tokamak.getCoolantTank().fill(new FluidStack(Fluids.WATER, tokamak.getCoolantTank().getSpace()),
                IFluidHandler.FluidAction.EXECUTE);
    }

    /** Primes and starts a supplied tokamak and keeps it topped up until it burns, within 600 ticks. */
    public static void burn(FusionReactorBlockEntity tokamak) {
        tokamak.primeForTest();
        assertEquals(TripCause.NONE, tokamak.requestStart());
        // The tanks are topped up every tick, for at most 600 ticks, until the phase reaches BURN.
        for (int t = 0; t < 600 && tokamak.phase() != TokamakPhase.BURN; t++) {
            topUp(tokamak);
            NuclearTestHost.tick(1);
        }
        assertEquals(TokamakPhase.BURN, tokamak.phase(), "burning, trip " + tokamak.tripCause());
    }

    @Test
    void aSuppliedTokamakReachesBurnAndMakesPlasmaSteam() {
        FusionReactorBlockEntity tokamak = spawn(100);
        supply(tokamak);
        burn(tokamak);
        assertTrue(tokamak.readings().fusionPower() > 0.0, "fusion power flows");
        assertTrue(tokamak.getPlasmaSteamTank().getFluidAmount() > 0, "the coolant boils into plasma steam");
        // The controller block's IGNITED property shows the burn in the world.
        assertTrue(tokamak.getBlockState().getValue(FusionReactorControllerBlock.IGNITED), "the controller shows the burn");
        tokamak.requestShutdown();
    }

    @Test
    void portsFeedCoolantAndFuelIntoTheController() {
        FusionReactorBlockEntity tokamak = spawn(101);
        ServerLevel level = NuclearTestHost.level();
        BlockPos c = tokamak.getBlockPos();
        // The coolant port is the block above the controller, and its fluid handler is asked for
        // from the east side.
        IFluidHandler coolant = level.getCapability(Capabilities.FluidHandler.BLOCK, c.above(), Direction.EAST);
        assertNotNull(coolant, "the coolant port offers a fluid handler");
        // The whole 1000 mB must be accepted and land in the controller's coolant tank.
        assertEquals(1000, coolant.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE));
        assertEquals(1000, tokamak.getCoolantTank().getFluidAmount(), "water reaches the coolant tank");
        // The injector's handler is asked for from its west side.
        IFluidHandler fuel = level.getCapability(Capabilities.FluidHandler.BLOCK, injector(tokamak), Direction.WEST);
        assertNotNull(fuel, "the fuel injector offers a fluid handler");
        fuel.fill(new FluidStack(AllNuclearFluids.DEUTERIUM.get(), 500), IFluidHandler.FluidAction.EXECUTE);
        assertEquals(500, tokamak.getDeuteriumTank().getFluidAmount(), "deuterium reaches its tank");
    }

    @Test
    void aStoppedMagnetDriveGivesNoField() {
        FusionReactorBlockEntity tokamak = spawn(102);
        supply(tokamak);
        // Five ticks let the stopped drive register before the start is tried.
        drive(tokamak).setSpeed(0);
        NuclearTestHost.tick(5);
        assertEquals(TripCause.NO_FIELD, tokamak.requestStart(), "a still drive cannot make the field");
        // Turning the drive again at the speed spawn used must let the same start through.
        drive(tokamak).setSpeed(256);
        NuclearTestHost.tick(5);
        assertEquals(TripCause.NONE, tokamak.requestStart(), "a turning drive can");
        tokamak.requestShutdown();
    }

    @Test
    void theMagnetDrivesGogglesShowItsStressImpact() {
        FusionReactorBlockEntity tokamak = spawn(18400);
        var lines = NuclearTestHost.goggles(drive(tokamak));
        assertTrue(lines.stream().anyMatch(line -> line.getString().contains("create.tooltip.stressImpact")),
                "Create's kinetic lines follow the drive's own: " + lines);
    }

    @Test
    void aSpectatorWatchingThroughAMobBesideAMagnetisedRingHearsItsHum() throws ReflectiveOperationException {
        FusionReactorBlockEntity tokamak = spawn(26604);
        supply(tokamak);
        burn(tokamak);
        // A client copy is built from the server's update tag, so the readings below are those a
        // client would see.
        FusionReactorBlockEntity client = NuclearTestHost.onClient(new FusionReactorBlockEntity(tokamak.getBlockPos(), tokamak.getBlockState()),
                tokamak.getUpdateTag(NuclearTestHost.level().registryAccess()));
        assertTrue(client.readings().formed() && client.readings().field() > 0.02, "the ring's field is up: " + client.readings().field());
        // The spectator's body stays 500 blocks away; the camera is a mob over the ring's centre.
        BlockPos center = client.getCenter();
        // The spectator's body is put 500 blocks east while the camera sits 4 blocks above the
        // ring's centre, so the hum must follow the camera and not the body.
        NuclearTestHost.spectating((ClientLevel) client.getLevel(), new Vec3(center.getX() + 500, center.getY(), center.getZ()),
                center.getCenter().add(0, 4, 0), () -> {
            TokamakClientEffects.tick(client);
            // The per-controller state is reached through the private static state method and its
            // hum field, both read by reflection.
            Method state = TokamakClientEffects.class.getDeclaredMethod("state", FusionReactorBlockEntity.class);
            state.setAccessible(true);
            Field hum = state.getReturnType().getDeclaredField("hum");
            hum.setAccessible(true);
            Object sound = hum.get(state.invoke(null, client));
            assertNotNull(sound, "the ring hums where the camera hears it");
            // The hum must not only exist but be playing in the sound manager.
            assertTrue(Minecraft.getInstance().getSoundManager().isActive((SoundInstance) sound), "and the hum is playing");
        });
    }

    @Test
    void aHumHeardInALevelTheClientHasLeftIsLetGo() throws ReflectiveOperationException {
        FusionReactorBlockEntity tokamak = spawn(29305);
        supply(tokamak);
        burn(tokamak);
        // One update tag feeds both copies, so they are the same controller seen twice.
        var tag = tokamak.getUpdateTag(NuclearTestHost.level().registryAccess());
        // The same controller seen in the level a player left and again in the level it came back to.
        FusionReactorBlockEntity left = NuclearTestHost.onClient(new FusionReactorBlockEntity(tokamak.getBlockPos(), tokamak.getBlockState()), tag);
        FusionReactorBlockEntity now = NuclearTestHost.onClient(new FusionReactorBlockEntity(tokamak.getBlockPos(), tokamak.getBlockState()), tag);
        // The helper is given the name of TokamakClientEffects' static STATES field, the copy in
        // the level that was left, the copy in the level returned to, a point 4 blocks above the
        // centre, and the tick to drive the effects.
        NuclearTestHost.leaving(TokamakClientEffects.class, "STATES", left, now, left.getCenter().getCenter().add(0, 4, 0),
                TokamakClientEffects::tick);
    }
}
