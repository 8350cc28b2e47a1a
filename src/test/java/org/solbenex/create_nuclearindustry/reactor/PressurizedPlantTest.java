/*
 * Exercises the pressurized plant in the shared test world. It covers a reactor with a pressurizer
 * on its lid running a primary loop, the relief valve, a vessel breach with its incident and
 * siren, and client views and sounds. Containment rooms come with monitors, doors, vents,
 * penetrations and a recombiner. Reactor tests spawn a core, build a pressurizer with
 * FissionTestBuilder, tick 25 so the controller takes it in, then fill primary coolant and set
 * fission products. Containment tests spawn the CONTAINMENT preset and tick 60 so the monitor
 * seals it, then add steam or hydrogen. The helpers heardAt, breachedVessel and doorPair share
 * setup, and static PwrConfig fields are restored in finally blocks.
 */
package org.solbenex.create_nuclearindustry.reactor;

import com.mojang.authlib.GameProfile;
import com.simibubi.create.AllBlocks;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;
import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.reactor.display.ReactorReadout;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.civildefense.ThreatRegistry;
import org.solbenex.create_nuclearindustry.civildefense.siren.AirRaidSirenBlockEntity;
import org.solbenex.create_nuclearindustry.commands.StructurePreset;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.gametest.BlockPlacer;
import org.solbenex.create_nuclearindustry.gametest.FissionTestBuilder;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.PlantPonderText;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentLog;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentType;
import org.solbenex.create_nuclearindustry.panel.PanelCard;
import org.solbenex.create_nuclearindustry.radiation.contamination.ContaminationData;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.PrimaryLoop;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.block.PressurizerHeaterPortBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.block.ReliefValveBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.client.HydrogenHaze;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentPenetrationBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.FilteredVentBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.door.ContainmentDoorBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.door.ContainmentDoorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.door.ContainmentDoorMotion;
import org.solbenex.create_nuclearindustry.reactor.pwr.client.ContainmentDoorRenderer;
import org.solbenex.create_nuclearindustry.reactor.visual.client.ReactorClientEffects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The pressurized plant: primary loop with its pressurizer and relief valve, and the containment. */
class PressurizedPlantTest {

    @Test
    void primaryCoolantUnderAPressurizerRunsPressurized() throws Exception {
        BlockPos origin = NuclearTestHost.area(24);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        // The pressurizer is built relative to the reactor's origin; the 25 ticks after it let the
        // controller count it as part of the reactor before any coolant goes in.
        FissionTestBuilder.pressurizer(BlockPlacer.of(level, origin), BlockPos.ZERO, 4, 1);
        NuclearTestHost.tick(25);
        assertTrue(r.hasPressurizer(), "the pressurizer on the lid is part of the reactor");
        // Pours 14,000 mB of primary coolant into the coolant port from its west face; the fill
        // must take all of it, which it only does with a pressurizer present.
        assertEquals(14_000, NuclearTestHost.fluids(FissionTestBuilder.coolantPortAt(origin), Direction.WEST).fill(
                new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14_000), IFluidHandler.FluidAction.EXECUTE));
        // Fission products of 0, 0 and 20, as in the other loop tests, heat the core so that 100
        // ticks later the loop reads above 100 bar.
        r.getPhysicsSimulator().setFissionProducts(0.0, 0.0, 20.0);
        NuclearTestHost.tick(100);
        assertTrue(r.isPrimaryLoopActive(), "the loop runs pressurized");
        assertTrue(r.plantReadings().pressure() > 100.0F, "under pressure, got " + r.plantReadings().pressure());
        // A Display Link reads the loop's pressure in its own unit.
        assertEquals(Math.round(r.plantReadings().pressure()) + " bar", ReactorReadout.PRESSURE.read(r).getString(), "the pressure line");
        // A simulated 10 mB drain at the east face of the steam port shows what the port would
        // hand out, without taking anything from the loop.
        assertTrue(NuclearFluidHelper.isHotPrimary(NuclearTestHost.fluids(FissionTestBuilder.steamPortAt(origin), Direction.EAST)
                .drain(10, IFluidHandler.FluidAction.SIMULATE)), "the output port gives hot primary, not steam");
    }

    @Test
    void aManualHeaterPortWithoutASignalStaysOff() throws Exception {
        BlockPos origin = NuclearTestHost.area(34201);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        FissionTestBuilder.pressurizer(BlockPlacer.of(level, origin), BlockPos.ZERO, 4, 1);
        BlockPos heater = origin.offset(3, 5, 1);
        // Sets the heater port at (3,5,1) from the origin to manual by flipping only AUTOMATIC and
        // keeping its other properties. No redstone is placed beside it.
        level.setBlock(heater, level.getBlockState(heater).setValue(PressurizerHeaterPortBlock.AUTOMATIC, false), 3);
        NuclearTestHost.tick(25);
        r.fillCoolant(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14_000), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(20);
        assertTrue(r.isPrimaryLoopActive(), "the loop runs");
        assertFalse(r.getPrimaryLoop().heatersRunning(), "a manual heater port heats only while powered");
    }

    @Test
    void theSprayActsOnAColdLegFlowingOneMillibucketATick() throws Exception {
        BlockPos origin = NuclearTestHost.area(25302);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        FissionTestBuilder.pressurizer(BlockPlacer.of(level, origin), BlockPos.ZERO, 4, 1);
        NuclearTestHost.tick(25);
        // The port handle is kept for the loop below, which feeds it 1 mB at a time.
        IFluidHandler port = NuclearTestHost.fluids(FissionTestBuilder.coolantPortAt(origin), Direction.WEST);
        port.fill(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 12_000), IFluidHandler.FluidAction.EXECUTE);
        // Two hundred ticks bring the loop up to pressure before the cold-leg flow starts.
        NuclearTestHost.tick(200);
        // Then a pump at its slowest starts the cold leg at 1 mB every tick, while a desk holds the spray open.
        for (int i = 0; i < 200; i++) {
            // Each tick adds exactly 1 mB and then holds the spray for that tick. holdSpray is
            // called again every tick rather than once.
            assertEquals(1, port.fill(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 1), IFluidHandler.FluidAction.EXECUTE));
            r.getPrimaryLoop().holdSpray();
            NuclearTestHost.tick(1);
        }
        assertTrue(r.isPrimaryLoopActive(), "the loop runs pressurized");
        assertTrue(r.getPrimaryLoop().spraying(), "the cold leg flows, so the held spray acts");
    }

    @Test
    void aCoreBoiledDryAndFilledWithPrimaryCoolantSendsHotPrimaryOutNotItsOldSteam() throws Exception {
        BlockPos origin = NuclearTestHost.area(5700);
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        FissionTestBuilder.pressurizer(BlockPlacer.of(NuclearTestHost.level(), origin), BlockPos.ZERO, 4, 1);
        NuclearTestHost.tick(25);
        r.fillCoolant(new FluidStack(Fluids.WATER, 3000), IFluidHandler.FluidAction.EXECUTE);
        r.getPhysicsSimulator().setFissionProducts(0.0, 0.0, 20.0);
        // Ticks one at a time for at most 400 ticks and stops as soon as the water is gone. The
        // check below thus runs right after boil-off rather than after a fixed wait.
        for (int i = 0; i < 400 && r.getCoolantAmount() > 0; i++) NuclearTestHost.tick(1);
        assertTrue(r.getCoolantAmount() == 0 && NuclearFluidHelper.isSteam(r.getSteamFluid()), "the water boiled off into steam");
        // Primary coolant then fills the dry core, which still holds the steam its water boiled
        // into.
        r.fillCoolant(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14_000), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(60);
        assertTrue(r.isPrimaryLoopActive(), "the loop runs pressurized");
        assertTrue(NuclearFluidHelper.isHotPrimary(NuclearTestHost.fluids(FissionTestBuilder.steamPortAt(origin), Direction.EAST)
                .drain(10, IFluidHandler.FluidAction.SIMULATE)), "the output port gives hot primary for the steam generator");
    }

    @Test
    void anOutputPortLeavesTheHotPrimaryToThePumps() throws Exception {
        BlockPos origin = NuclearTestHost.area(5760);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        FissionTestBuilder.pressurizer(BlockPlacer.of(level, origin), BlockPos.ZERO, 4, 1);
        // A Create fluid tank stands east of the steam port. No pump is placed, so any primary in
        // it would have been pushed out by the port itself.
        BlockPos tank = FissionTestBuilder.steamPortAt(origin).east();
        level.setBlock(tank, AllBlocks.FLUID_TANK.get().defaultBlockState(), 3);
        NuclearTestHost.tick(25);
        r.fillCoolant(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14_000), IFluidHandler.FluidAction.EXECUTE);
        r.getPhysicsSimulator().setFissionProducts(0.0, 0.0, 20.0);
        NuclearTestHost.tick(100);
        assertTrue(r.isPrimaryLoopActive() && r.getSteamAmount() > 0, "the core heats hot primary");
        assertEquals(0, NuclearTestHost.fluids(tank, Direction.WEST).getFluidInTank(0).getAmount(),
                "with no pump the hot primary stays in the loop");
    }

    @Test
    void theLoopCoolsAHotCoveredCoreByTheConfiguredHeatTransfer() throws Exception {
        BlockPos origin = NuclearTestHost.area(530);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        FissionTestBuilder.pressurizer(BlockPlacer.of(level, origin), BlockPos.ZERO, 4, 0);
        NuclearTestHost.tick(25);
        r.fillCoolant(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14_000), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(5);
        assertTrue(r.isPrimaryLoopActive(), "the loop runs pressurized");
        // heatTransfer is static config shared by all tests; its value is saved here and put back
        // in finally.
        double saved = PwrConfig.heatTransfer;
        try {
            PwrConfig.heatTransfer = 0.0;
            // Forces the core to 600 with the coolant at its current temperature, so any change
            // over the next ticks comes only from heat transfer.
            r.getPhysicsSimulator().core().thermal().restore(600.0, r.getCoolantTemperature());
            NuclearTestHost.tick(10);
            // With heatTransfer at 0, ten ticks must leave the core at 600 within 1e-9, which
            // shows nothing else cools it here.
            assertEquals(600.0, r.getCoreTemperature(), 1e-9, "no heat transfer, no cooling");
            PwrConfig.heatTransfer = 0.02;
            double water = r.getCoolantTemperature();
            NuclearTestHost.tick(1);
            // One tick at 0.02 must lower the core by exactly 0.02 × (600 − water). With water at
            // 300, the core drops 6, to 594.
            assertEquals(0.02 * (600.0 - water), 600.0 - r.getCoreTemperature(), 1e-9, "cooled toward the loop's water");
            // The heated water flows: a Display Link's legs part, the water reads its margin below boiling, and the pressurizer its swell.
            var loop = r.plantReadings();
            // Each line is a rounded value with its unit: the legs and subcooling in °C, and the
            // pressurizer level as a fraction times 100 with a percent sign, so 0.456 reads "46%".
            assertEquals(List.of(Math.round(loop.hotLeg()) + "°C", Math.round(loop.coldLeg()) + "°C", Math.round(loop.subcooling()) + "°C",
                    Math.round(loop.pressurizerLevel() * 100) + "%"),
                    Stream.of(ReactorReadout.HOT_LEG, ReactorReadout.COLD_LEG, ReactorReadout.SUBCOOLING, ReactorReadout.PRESSURIZER_LEVEL)
                            .map(line -> line.read(r).getString()).toList(), "the leg, subcooling and pressurizer lines");
        } finally {
            PwrConfig.heatTransfer = saved;
        }
    }

    @Test
    void theReliefValveLiftsAtHighPressureAndVentsTheLoop() throws Exception {
        BlockPos origin = NuclearTestHost.area(29);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        // pressurizer returns the relief valve's offset from the origin; adding the origin gives
        // the valve's block.
        BlockPos valve = origin.offset(FissionTestBuilder.pressurizer(BlockPlacer.of(level, origin), BlockPos.ZERO, 4, 0));
        NuclearTestHost.tick(25);
        assertEquals(14_000, r.fillCoolant(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14_000), IFluidHandler.FluidAction.EXECUTE));
        r.getPhysicsSimulator().setFissionProducts(0.0, 0.0, 20.0);
        boolean opened = false;
        // A logged-in player 4 blocks off in x and z must be granted the relief_valve advancement;
        // the player is removed in finally.
        var near = NuclearTestHost.loggedIn("operator", origin.offset(-4, 0, -4));
        try {
            // Ticks for at most 400 ticks and stops at the first tick the valve's OPEN property
            // reads true.
            for (int t = 0; t < 400 && !opened; t++) {
                NuclearTestHost.tick(1);
                opened = level.getBlockState(valve).getValue(ReliefValveBlock.OPEN);
            }
            assertTrue(NuclearTestHost.granted(near, "relief_valve"), "a player near sees it lift");
        } finally {
            near.getServer().getPlayerList().remove(near);
        }
        assertTrue(opened, "the valve lifts, at " + r.plantReadings().pressure() + " bar");
        // The reading taken once it has lifted cannot be below reliefClosePressure, which puts it
        // near the valve's set pressure.
        assertTrue(r.plantReadings().pressure() >= PwrConfig.reliefClosePressure, "near its set pressure");
        NuclearTestHost.tick(5);
        // Coolant plus steam ends below the 14,000 mB poured in, so loop inventory left through
        // the valve during those five ticks.
        assertTrue(r.getCoolantAmount() + r.getSteamAmount() < 14_000, "steam left the loop through it");
    }

    @Test
    void aLiftedReliefValveShutsWhenItsReactorIsBroken() throws Exception {
        BlockPos origin = NuclearTestHost.area(9520);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        BlockPos valve = origin.offset(FissionTestBuilder.pressurizer(BlockPlacer.of(level, origin), BlockPos.ZERO, 4, 0));
        // The comparator reads the valve from the block west of it, facing east into it.
        NuclearTestHost.Comparator comparator = NuclearTestHost.comparator(valve.west(), Direction.EAST);
        NuclearTestHost.tick(25);
        r.fillCoolant(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14_000), IFluidHandler.FluidAction.EXECUTE);
        r.getPhysicsSimulator().setFissionProducts(0.0, 0.0, 20.0);
        // The same lift wait as before, cut short once OPEN reads true; a lifted valve must then
        // read 15 at its comparator.
        for (int t = 0; t < 400 && !level.getBlockState(valve).getValue(ReliefValveBlock.OPEN); t++) NuclearTestHost.tick(1);
        assertEquals(15, comparator.output(), "the lifted valve reads 15");
        // A casing of the reactor is broken while the valve is lifted: the loop stops and nothing vents.
        level.destroyBlock(origin, false);
        // Forty-one ticks give the controller time to unform; the valve must then read shut and
        // its comparator 0.
        NuclearTestHost.tick(41);
        assertFalse(r.isFormed(), "the reactor unforms");
        assertFalse(level.getBlockState(valve).getValue(ReliefValveBlock.OPEN), "the valve no longer shows open");
        assertEquals(0, comparator.output(), "and its comparator falls to 0");
    }

    @Test
    void aLiftedReliefValveShutsWhenItsControllerIsBroken() throws Exception {
        BlockPos origin = NuclearTestHost.area(20501);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        BlockPos valve = origin.offset(FissionTestBuilder.pressurizer(BlockPlacer.of(level, origin), BlockPos.ZERO, 4, 0));
        NuclearTestHost.Comparator comparator = NuclearTestHost.comparator(valve.west(), Direction.EAST);
        NuclearTestHost.tick(25);
        r.fillCoolant(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14_000), IFluidHandler.FluidAction.EXECUTE);
        r.getPhysicsSimulator().setFissionProducts(0.0, 0.0, 20.0);
        for (int t = 0; t < 400 && !level.getBlockState(valve).getValue(ReliefValveBlock.OPEN); t++) NuclearTestHost.tick(1);
        assertEquals(15, comparator.output(), "the lifted valve reads 15");
        // This time the controller block itself is destroyed instead of a casing. The valve must
        // still drop OPEN and its comparator must fall to 0.
        level.destroyBlock(r.getBlockPos(), false);
        NuclearTestHost.tick(41);
        assertFalse(level.getBlockState(valve).getValue(ReliefValveBlock.OPEN), "the valve no longer shows open");
        assertEquals(0, comparator.output(), "and its comparator falls to 0");
    }

    @Test
    void aClientHearsThePrimaryBubbleAtAPumpedOutputPortAndTheLiftedReliefValveVent() throws Exception {
        BlockPos origin = NuclearTestHost.area(35742);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        BlockPos valve = origin.offset(FissionTestBuilder.pressurizer(BlockPlacer.of(level, origin), BlockPos.ZERO, 4, 0));
        BlockPos port = FissionTestBuilder.steamPortAt(origin);
        NuclearTestHost.tick(25);
        r.fillCoolant(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14_000), IFluidHandler.FluidAction.EXECUTE);
        r.getPhysicsSimulator().setFissionProducts(0.0, 0.0, 20.0);
        // A hundred ticks bring the loop up to heat before the pump starts drawing.
        NuclearTestHost.tick(100);
        // A pump draws 20 mB of hot primary a tick from the output port, a quarter of full flow.
        IFluidHandler out = NuclearTestHost.fluids(port, Direction.EAST);
        // Forty ticks of 20 mB drains; every drain must come back full, so the port never runs
        // short.
        for (int t = 0; t < 40; t++) {
            assertEquals(20, out.drain(20, IFluidHandler.FluidAction.EXECUTE).getAmount(), "the pump draws hot primary");
            NuclearTestHost.tick(1);
        }
        // heardAt returns the kind, volume and pitch of the sound loop heard at the port; the
        // expected figures below belong to this 20 mB draw.
        Object[] bubbling = heardAt(r, origin, port);
        assertEquals("BUBBLING", bubbling[0], "the pumped port bubbles");
        // The volume and pitch are checked against exact figures with a 1e-3 tolerance, so a
        // change to how draw rate maps to sound shows up here.
        assertEquals(0.3625f, (float) bubbling[1], 1e-3f, "at 0.3625 volume");
        assertEquals(0.95f, (float) bubbling[2], 1e-3f, "and 0.95 pitch");
        // Heats on until the valve lifts, for at most 400 ticks, then listens at the valve instead
        // of the port.
        for (int t = 0; t < 400 && !level.getBlockState(valve).getValue(ReliefValveBlock.OPEN); t++) NuclearTestHost.tick(1);
        Object[] relief = heardAt(r, origin, valve);
        assertEquals("RELIEF", relief[0], "the lifted valve vents");
        // Only the kind and the pitch are checked for the relief; its volume is not asserted.
        assertEquals(1.05f, (float) relief[2], 1e-3f, "a touch above a port's hiss");
    }

    /** The kind, volume and pitch of the loop a client beside {@code r} hears from {@code at} once faded in, or nothing. */
    private static Object[] heardAt(ReactorBlockEntity r, BlockPos origin, BlockPos at) throws ReflectiveOperationException {
        ServerLevel level = NuclearTestHost.level();
        // The update tag the server would send is built once. It is used both to create the client
        // copy and to feed that copy again after its blocks are in place.
        CompoundTag tag = r.getUpdateTag(level.registryAccess());
        ReactorBlockEntity client = NuclearTestHost.onClient(new ReactorBlockEntity(r.getBlockPos(), r.getBlockState()), tag);
        // Copies every block in the box from (-2,-1,-2) to (8,10,8) around the origin into the
        // client level, so the client controller has the plant's blocks around it.
        for (BlockPos p : BlockPos.betweenClosed(origin.offset(-2, -1, -2), origin.offset(8, 10, 8)))
            client.getLevel().setBlock(p, level.getBlockState(p), 3);
        // The tag is handled a second time now that the blocks exist in the client level.
        client.handleUpdateTag(tag, level.registryAccess());
        // ReactorClientEffects keeps its per-reactor state in a private static map named STATES,
        // which is read by reflection.
        Map<?, ?> all = NuclearTestHost.staticMap(ReactorClientEffects.class, "STATES");
        // The defaults are no kind and a volume and pitch of 0. They are returned unchanged when
        // no loop plays at the given position.
        Object[] heard = {null, 0f, 0f};
        try {
            // The spectator's body stands at the centre of the listened block and the camera 5
            // blocks east of it; the effects tick as seen from there.
            NuclearTestHost.spectating((ClientLevel) client.getLevel(), at.getCenter(), at.getCenter().add(5, 0, 0), () -> {
                // One tick of the client effects sets up the sound loops for what is in range; the
                // loop at the given position is then looked up in that reactor's state.
                ReactorClientEffects.tick(client);
                Object state = all.get(client);
                // The state's private ports field is a map keyed by block position; reflection
                // reads it to find the loop playing at the given position.
                Field ports = state.getClass().getDeclaredField("ports");
                ports.setAccessible(true);
                var loop = (AbstractTickableSoundInstance) ((Map<?, ?>) ports.get(state)).get(at);
                if (loop == null) return;
                // Twenty ticks of the sound instance let it fade in before its volume and pitch
                // are read.
                for (int t = 0; t < 20; t++) loop.tick();
                // kind is a private method of the loop's own class; its result is stored by its
                // toString name, such as "BUBBLING" or "RELIEF".
                Method kind = loop.getClass().getDeclaredMethod("kind");
                kind.setAccessible(true);
                heard[0] = kind.invoke(loop).toString();
                heard[1] = NuclearTestHost.volume(loop);
                heard[2] = NuclearTestHost.pitch(loop);
            });
        } finally {
            // The client copy's entry is always removed from the static map, even on failure, so
            // it does not carry into later tests.
            all.remove(client);
        }
        return heard;
    }

    /** A pressurized reactor whose relief valve is held shut and whose decay heat drives it past its vessel's failure. */
    private static ReactorBlockEntity breachedVessel(BlockPos origin) {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        BlockPos valve = origin.offset(FissionTestBuilder.pressurizer(BlockPlacer.of(level, origin), BlockPos.ZERO, 4, 0));
        // A redstone block east of the valve keeps it from lifting, so pressure cannot vent and
        // keeps climbing.
        level.setBlock(valve.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(25);
        r.fillCoolant(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14_000), IFluidHandler.FluidAction.EXECUTE);
        // Fission products of 0, 0 and 7, lower than the 20 the other loop tests use. The wait
        // below allows up to 1000 ticks for the vessel to break.
        r.getPhysicsSimulator().setFissionProducts(0.0, 0.0, 7.0);
        // Ticks one at a time and stops on the tick the vessel reports breached; the assertion
        // after it fails the calling test if 1000 ticks pass without it.
        for (int t = 0; t < 1000 && !r.getAccidents().vessel().breached(); t++) NuclearTestHost.tick(1);
        assertTrue(r.getAccidents().vessel().breached(), "held past its failure pressure the vessel breaks");
        return r;
    }

    @Test
    void aBreachedVesselIsLoggedAsAnIncident() throws Exception {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity r = breachedVessel(NuclearTestHost.area(751));
        // The incident must match the type, the controller's position and the INES level the
        // VESSEL_BREACH type itself declares.
        assertTrue(IncidentLog.get(level.getServer()).incidents().stream().anyMatch(i -> i.type() == IncidentType.VESSEL_BREACH
                && i.pos().equals(r.getBlockPos()) && i.ines() == IncidentType.VESSEL_BREACH.ines()), "the log holds the breach");
    }

    @Test
    void aBreachedVesselSoundsTheSirensInReach() throws Exception {
        BlockPos origin = NuclearTestHost.area(1150);
        ServerLevel level = NuclearTestHost.level();
        // The level's threat registry is cleared first, so a threat left by an earlier test cannot
        // be what sounds the siren; it is cleared again at the end.
        ThreatRegistry.clear(level);
        // The siren stands 8 blocks west and 2 south of the reactor's origin.
        BlockPos siren = origin.offset(-8, 0, 2);
        level.setBlock(siren, CivilDefenseRegistry.AIR_RAID_SIREN.get().defaultBlockState(), 3);
        breachedVessel(origin);
        // Twelve ticks after the breach the siren's cause must be THREAT, the attack warning, not
        // some other alarm.
        NuclearTestHost.tick(12);
        assertEquals(AirRaidSirenBlockEntity.Cause.THREAT, ((AirRaidSirenBlockEntity) level.getBlockEntity(siren)).getCause(),
                "the siren beside the plant sounds the attack warning for the breach");
        ThreatRegistry.clear(level);
    }

    @Test
    void aClientLookingAtThePressurizedControllerSeesItsLoopAndRodTarget() throws Exception {
        BlockPos origin = NuclearTestHost.area(560);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        FissionTestBuilder.pressurizer(BlockPlacer.of(level, origin), BlockPos.ZERO, 4, 0);
        NuclearTestHost.tick(25);
        r.fillCoolant(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14_000), IFluidHandler.FluidAction.EXECUTE);
        // A rod target of 0.5 gives the panel a target to show.
        r.setRodTarget(0.5f);
        NuclearTestHost.tick(5);
        assertTrue(r.plantReadings().pwr(), "the server runs the loop pressurized");
        var client = new ReactorBlockEntity(r.getBlockPos(), r.getBlockState());
        // onClient loads the server's update tag into a fresh controller, which is all the client
        // knows of the plant.
        NuclearTestHost.onClient(client, r.getUpdateTag(level.registryAccess()));
        // The panel card built on the client must carry the PWR tag key and a bar whose right-hand
        // text key ends in fission.rods_to.
        PanelCard card = client.panelCard(Vec3.ZERO, false);
        assertEquals("create_nuclearindustry.panel.fission.tag.pwr",
                ((TranslatableContents) card.tag.getContents()).getKey(), "the client's panel tags the plant a PWR");
        assertTrue(card.elements.stream().anyMatch(e -> e instanceof PanelCard.Bar b && b.right().getContents()
                instanceof TranslatableContents t && t.getKey().endsWith("fission.rods_to")), "and shows the rods' target");
    }

    @Test
    void withoutAPressurizerPrimaryCoolantIsRefusedButWaterTaken() throws Exception {
        BlockPos origin = NuclearTestHost.area(25);
        FissionReactorTest.spawn(origin, false);
        NuclearTestHost.tick(25);
        IFluidHandler cold = NuclearTestHost.fluids(FissionTestBuilder.coolantPortAt(origin), Direction.WEST);
        // Without a pressurizer the same port refuses all 1000 mB of primary coolant but takes all
        // 1000 mB of water.
        assertEquals(0, cold.fill(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 1000), IFluidHandler.FluidAction.EXECUTE));
        assertEquals(1000, cold.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE));
    }

    @Test
    void spawnedContainmentSealsAndAHoleUnsealsIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(27);
        // The preset returns the room's bounds and the monitor's position as its controller; 60
        // ticks let the monitor seal the room.
        StructurePreset.Spawned s = StructurePreset.CONTAINMENT.spawn(level, origin, false);
        NuclearTestHost.tick(60);
        assertTrue(StructurePreset.formed(level, s.controller()), "the concrete room seals");
        var box = s.bounds();
        // The hole is cut in the middle of the wall at the box's minimum z, at the midpoint of x
        // and of y. Integer division rounds down, so x from 0 to 7 gives 3.
        level.setBlock(new BlockPos((box.minX() + box.maxX()) / 2, (box.minY() + box.maxY()) / 2, box.minZ()),
                net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(60);
        assertFalse(StructurePreset.formed(level, s.controller()), "a hole in the wall unseals it");
    }

    @Test
    void aWallBrokenWhileTheRoomIsBeingSurveyedUnsealsItWithoutABurst() {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.CONTAINMENT.spawn(level, NuclearTestHost.area(26200), false);
        NuclearTestHost.tick(60);
        ContainmentMonitorBlockEntity monitor = (ContainmentMonitorBlockEntity) level.getBlockEntity(s.controller());
        assertTrue(monitor.sealed(), "the room seals");
        // The configured survey rate is saved, set to 1 cell a tick so the survey spans many
        // ticks, and restored in finally.
        int cells = PwrConfig.containmentCellsPerTick;
        try {
            // A survey spread over ticks, as a large dome's is; the floor under the monitor, which it has passed, is broken.
            PwrConfig.containmentCellsPerTick = 1;
            // inspect with null starts a new survey by hand; three ticks later it must still be
            // running.
            monitor.inspect(null);
            NuclearTestHost.tick(3);
            assertTrue(monitor.isSurveying(), "the survey is under way");
            // The block under the monitor is broken, a cell the survey has already passed.
            level.setBlock(s.controller().below(), Blocks.AIR.defaultBlockState(), 3);
            // The rate goes back up before the 40 ticks, so the survey and any rescan can finish
            // inside them.
            PwrConfig.containmentCellsPerTick = cells;
            NuclearTestHost.tick(40);
        } finally {
            PwrConfig.containmentCellsPerTick = cells;
        }
        // The room held only atmospheric pressure, so losing its seal must not count as a rupture.
        assertEquals(0, monitor.getRuptures(), "a room at atmospheric pressure does not burst at the hole");
        assertFalse(monitor.sealed(), "the hole unseals it");
    }

    @Test
    void aReactorReloadedKeepsItsLoopsCoolantFeedback() {
        ReactorBlockEntity reactor = FissionReactorTest.spawn(NuclearTestHost.area(1402), false);
        // Coolant feedback is set on the simulator directly; 0.89 must come back exactly after the
        // save and load.
        reactor.getPhysicsSimulator().setCoolantFeedback(0.89);
        // reload saves the block entity and loads a new one from that data, returning the new
        // copy.
        ReactorBlockEntity copy = NuclearTestHost.reload(reactor);
        assertEquals(0.89, copy.getPhysicsSimulator().getCoolantFeedback(), 1e-9,
                "the loop's hold on the core is the same on the first tick after a load, before the loop hands it over again");
    }

    @Test
    void aReactorReloadedWithItsContainmentStillReadsTheRoom() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos base = NuclearTestHost.area(1422);
        // Stone goes under the base, then a 12×12×12 room of containment concrete with the reactor
        // built at (4,1,4) inside it and a monitor at (1,1,1).
        level.setBlock(base.below(), Blocks.STONE.defaultBlockState(), 3);
        org.solbenex.create_nuclearindustry.gametest.ContainmentTestBuilder.room(BlockPlacer.of(level, base), BlockPos.ZERO,
                new BlockPos(12, 12, 12), PwrRegistry.CONTAINMENT_CONCRETE.get());
        FissionTestBuilder.build(BlockPlacer.of(level, base), new BlockPos(4, 1, 4), true);
        level.setBlock(base.offset(1, 1, 1), PwrRegistry.CONTAINMENT_MONITOR.get().defaultBlockState(), 3);
        // A hundred and twenty ticks for the monitor to seal the room and the reactor to read it.
        NuclearTestHost.tick(120);
        var monitor = (ContainmentMonitorBlockEntity) level.getBlockEntity(base.offset(1, 1, 1));
        // Steam of half the room's moles and hydrogen of 2%, both at 400, put the room under
        // pressure.
        monitor.addSteam(monitor.getModel().totalMoles() * 0.5, 400);
        monitor.addHydrogen(monitor.getModel().totalMoles() * 0.02, 400);
        // A chunk reload makes both anew; here the reactor's comes first and ticks first.
        for (BlockPos at : List.of(FissionTestBuilder.controllerAt(base.offset(4, 1, 4)), base.offset(1, 1, 1)))
            NuclearTestHost.reload(level.getBlockEntity(at));
        NuclearTestHost.tick(5);
        var reactor = (ReactorBlockEntity) level.getBlockEntity(FissionTestBuilder.controllerAt(base.offset(4, 1, 4)));
        assertEquals(((ContainmentMonitorBlockEntity) level.getBlockEntity(base.offset(1, 1, 1))).getPressure(),
                reactor.plantReadings().containmentPressure(), 0.01, "the reactor reads the pressurized room it stands in");
        var room = reactor.plantReadings();
        // The containment line is the pressure with two decimals and " bar". The hydrogen line is
        // the fraction times 100 with one decimal and %, so 0.021 reads "2.1%".
        assertEquals(List.of(String.format(Locale.ROOT, "%.2f bar", room.containmentPressure()), String.format(Locale.ROOT, "%.1f%%", room.hydrogen() * 100)),
                Stream.of(ReactorReadout.CONTAINMENT_PRESSURE, ReactorReadout.HYDROGEN).map(line -> line.read(reactor).getString()).toList(),
                "a Display Link's containment lines");
    }

    @Test
    void anUnformedReactorStillReadsTheRoomItStandsIn() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos base = NuclearTestHost.area(17001);
        level.setBlock(base.below(), Blocks.STONE.defaultBlockState(), 3);
        org.solbenex.create_nuclearindustry.gametest.ContainmentTestBuilder.room(BlockPlacer.of(level, base), BlockPos.ZERO,
                new BlockPos(12, 12, 12), PwrRegistry.CONTAINMENT_CONCRETE.get());
        FissionTestBuilder.build(BlockPlacer.of(level, base), new BlockPos(4, 1, 4), true);
        level.setBlock(base.offset(1, 1, 1), PwrRegistry.CONTAINMENT_MONITOR.get().defaultBlockState(), 3);
        NuclearTestHost.tick(120);
        var monitor = (ContainmentMonitorBlockEntity) level.getBlockEntity(base.offset(1, 1, 1));
        var reactor = (ReactorBlockEntity) level.getBlockEntity(FissionTestBuilder.controllerAt(base.offset(4, 1, 4)));
        assertTrue(monitor.sealed() && reactor.plantReadings().containmentPressure() > 0, "the reactor reads the sealed room");
        // A casing of the reactor is broken; the room stays sealed, and steam then fills it.
        level.removeBlock(base.offset(4, 1, 4).offset(2, 2, 0), false);
        NuclearTestHost.tick(40);
        assertFalse(reactor.isFormed(), "the reactor unforms");
        // Half the room's moles as steam at 400 lift its pressure above 1.2; the unformed reactor
        // must then read the same pressure within 0.01.
        monitor.addSteam(monitor.getModel().totalMoles() * 0.5, 400);
        NuclearTestHost.tick(5);
        assertTrue(monitor.sealed() && monitor.getPressure() > 1.2f, "the room's pressure rose: " + monitor.getPressure());
        assertEquals(monitor.getPressure(), reactor.plantReadings().containmentPressure(), 0.01,
                "the unformed reactor's gauges read the room's pressure now");
    }

    @Test
    void breakingTheMonitorOfASealedRoomLetsWhatTheRoomHeldOut() {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.CONTAINMENT.spawn(level, NuclearTestHost.area(1042), false);
        NuclearTestHost.tick(60);
        ((ContainmentMonitorBlockEntity) level.getBlockEntity(s.controller())).addActivity(50);
        int events = ContaminationData.get(level).events().size();
        level.setBlock(s.controller(), Blocks.AIR.defaultBlockState(), 3);
        // The count is read right after setBlock with no tick between, so the monitor's removal
        // itself must record exactly one contamination event.
        assertEquals(events + 1, ContaminationData.get(level).events().size(), "the room's activity falls out as the monitor goes");
    }

    @Test
    void aContainmentBurstWithBlockDestructionOffStillHurtsWhoStandsAtTheBreach() {
        ServerLevel level = NuclearTestHost.level();
        // blockDestruction is static config; it is turned off here and restored in finally.
        boolean destruction = PwrConfig.blockDestruction;
        PwrConfig.blockDestruction = false;
        try {
            StructurePreset.Spawned s = StructurePreset.CONTAINMENT.spawn(level, NuclearTestHost.area(17100), false);
            NuclearTestHost.tick(60);
            ContainmentMonitorBlockEntity monitor = (ContainmentMonitorBlockEntity) level.getBlockEntity(s.controller());
            assertTrue(monitor.sealed(), "the room seals");
            // The pig stands in the first cell the room's shape lists for its weakest wall, the
            // cell checked for the breach.
            BlockPos breach = monitor.getShape().weakestWall().get(0);
            Pig pig = EntityType.PIG.create(level);
            pig.setPos(Vec3.atCenterOf(breach));
            level.addFreshEntity(pig);
            float health = pig.getHealth();
            // Ten times the room's moles as steam at 373, so the room bursts within two ticks.
            monitor.addSteam(10 * monitor.getModel().totalMoles(), 373);
            NuclearTestHost.tick(2);
            assertEquals(1, monitor.getRuptures(), "the overpressure bursts the room");
            // With block destruction off the breach cell stays solid, yet the pig standing in it
            // still loses health.
            assertFalse(level.getBlockState(breach).isAir(), "its wall stays standing");
            assertTrue(pig.getHealth() < health, "but the burst's blast still strikes the pig at the breach");
            pig.discard();
        } finally {
            PwrConfig.blockDestruction = destruction;
        }
    }

    /**
     * A containment door facing north at {@code door}, hinged left, and its partner east of it, hinged on the other side as the
     * game hinges a door placed with a door on its left: the hinges at the outer ends, where an open door of the game's lies
     * (for a left hinge, counter-clockwise of its facing).
     */
    private static void doorPair(Level level, BlockPos door) {
        BlockState lower = PwrRegistry.CONTAINMENT_DOOR.get().defaultBlockState().setValue(DoorBlock.FACING, Direction.NORTH)
                .setValue(DoorBlock.HINGE, DoorHingeSide.LEFT).setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER);
        // The partner is derived from the lower state, so both share facing and half and differ
        // only in their hinge.
        BlockState partner = lower.setValue(DoorBlock.HINGE, DoorHingeSide.RIGHT);
        level.setBlock(door, lower, 3);
        level.setBlock(door.above(), lower.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
        level.setBlock(door.east(), partner, 3);
        level.setBlock(door.east().above(), partner.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
    }

    @Test
    void aPressurizedRoomKeepsItsDoorsShutUntilAPoweredFilteredVentLetsThePressureOutAndThePairOpensTogether() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(502);
        StructurePreset.Spawned s = StructurePreset.CONTAINMENT.spawn(level, origin, false);
        // The door pair at (3,1,6) and the vent at (0,2,3) sit in the preset room's walls, and are
        // placed before the 60 ticks of sealing.
        BlockPos door = origin.offset(3, 1, 6);
        doorPair(level, door);
        BlockPos vent = origin.offset(0, 2, 3);
        level.setBlock(vent, PwrRegistry.FILTERED_VENT.get().defaultBlockState(), 3);
        NuclearTestHost.tick(60);
        ContainmentMonitorBlockEntity monitor = (ContainmentMonitorBlockEntity) level.getBlockEntity(s.controller());
        assertTrue(monitor.sealed(), "a shut door and a shut vent are wall");
        // Steam equal to the room's own moles at 373 gives it overpressure before the door is
        // clicked.
        monitor.addSteam(monitor.getModel().totalMoles(), 373);
        NuclearTestHost.tick(2);
        // A fake player with a random profile clicks the door's centre from its south face; the
        // same hit is used again after venting.
        var player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "operator"));
        BlockHitResult hit = new BlockHitResult(door.getCenter(), Direction.SOUTH, door, false);
        level.getBlockState(door).useWithoutItem(level, player, hit);
        assertFalse(level.getBlockState(door).getValue(DoorBlock.OPEN), "the interlock holds it shut at " + monitor.getPressure() + " bar");
        // A redstone block west of the vent powers it open, and the monitor must count exactly one
        // open vent.
        level.setBlock(vent.west(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(1);
        assertTrue(level.getBlockState(vent).getValue(FilteredVentBlock.OPEN) && monitor.getOpenVents() == 1, "redstone opens the vent");
        // Ticks for at most 600 ticks until ContainmentDoorBlock.locked reports the door free; the
        // click after it must then open the pair.
        for (int t = 0; t < 600 && ContainmentDoorBlock.locked(level, door); t++) NuclearTestHost.tick(1);
        level.getBlockState(door).useWithoutItem(level, player, hit);
        assertTrue(level.getBlockState(door).getValue(DoorBlock.OPEN), "vented, the door opens, at " + monitor.getPressure() + " bar");
        assertTrue(level.getBlockState(door.east()).getValue(DoorBlock.OPEN), "and its partner with it");
        // The open door's shape has minX 0: it slid to the west edge of its block, its hinge side
        // as a left-hinged door facing north.
        assertEquals(0.0, level.getBlockState(door).getShape(level, door).bounds().minX, 1e-9, "slid apart, to its hinge side");
    }

    @Test
    void aRedstoneSignalAtOneDoorOfAPairOpensAndShutsThePairTogether() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos door = NuclearTestHost.area(8630).offset(2, 1, 2);
        doorPair(level, door);
        // Two ticks let the placed pair settle before the signal comes.
        NuclearTestHost.tick(2);
        // A powered block beside the doorway touches the near door only.
        level.setBlock(door.west(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(1);
        assertTrue(level.getBlockState(door).getValue(DoorBlock.OPEN), "the powered door opens");
        assertTrue(level.getBlockState(door.east()).getValue(DoorBlock.OPEN) && level.getBlockState(door.east().above()).getValue(DoorBlock.OPEN),
                "and its partner with it, as a click opens them");
        level.setBlock(door.west(), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(1);
        assertFalse(level.getBlockState(door).getValue(DoorBlock.OPEN) || level.getBlockState(door.east()).getValue(DoorBlock.OPEN),
                "the signal gone, the pair shuts together");
    }

    @Test
    void aRoomNoLongerSealedReadsNoOpenVentOnceItsVentIsShut() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(6020);
        StructurePreset.Spawned s = StructurePreset.CONTAINMENT.spawn(level, origin, false);
        BlockPos vent = origin.offset(0, 2, 3);
        level.setBlock(vent, PwrRegistry.FILTERED_VENT.get().defaultBlockState(), 3);
        // The vent is placed with its redstone already beside it, so it is open when the room
        // seals.
        level.setBlock(vent.west(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(60);
        ContainmentMonitorBlockEntity monitor = (ContainmentMonitorBlockEntity) level.getBlockEntity(s.controller());
        // flag 3 of the monitor's plant sample reads the vent open; the same flag is checked again
        // once the vent shuts.
        assertTrue(monitor.sealed() && monitor.plantSample().flag(3), "the vent is open in the sealed room");
        // Knocking out the wall block at (3,3,6) opens a hole, and 60 ticks let the monitor find
        // it.
        level.setBlock(origin.offset(3, 3, 6), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(60);
        // The redstone is taken away after the room is unsealed; two ticks later the vent must
        // read shut and flag 3 must clear.
        level.setBlock(vent.west(), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(2);
        assertFalse(monitor.sealed() || level.getBlockState(vent).getValue(FilteredVentBlock.OPEN), "a hole unseals the room and the vent shuts");
        assertFalse(monitor.plantSample().flag(3), "the control room reads the vent shut");
    }

    @Test
    void aDoorInTheWallTwoRoomsShareIsHeldShutByEitherRoomsPressure() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos base = NuclearTestHost.area(1651);
        // Two concrete rooms 6 blocks apart in x share one wall, and the door facing east stands
        // in it.
        var rooms = List.of(BlockPos.ZERO, new BlockPos(6, 0, 0));
        for (BlockPos room : rooms) org.solbenex.create_nuclearindustry.gametest.ContainmentTestBuilder.concreteRoom(BlockPlacer.of(level, base), room);
        // The rooms share their wall at x 8, and the door stands in it.
        BlockPos door = base.offset(8, 2, 4);
        BlockState lower = PwrRegistry.CONTAINMENT_DOOR.get().defaultBlockState().setValue(DoorBlock.FACING, Direction.EAST);
        level.setBlock(door, lower, 3);
        level.setBlock(door.above(), lower.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
        NuclearTestHost.tick(60);
        // Each room in turn gets its own moles of steam and must lock the door alone. reset then
        // returns its model to its volume and wall area, so the next room is tested without it.
        for (BlockPos room : rooms) {
            var monitor = (ContainmentMonitorBlockEntity) level.getBlockEntity(base.offset(org.solbenex.create_nuclearindustry.gametest.ContainmentTestBuilder.MONITOR).offset(room));
            monitor.addSteam(monitor.getModel().totalMoles(), 373);
            assertTrue(ContainmentDoorBlock.locked(level, door), "the room at " + room + " holds it shut at " + monitor.getPressure() + " bar");
            monitor.getModel().reset(monitor.getShape().volume(), monitor.getShape().wallArea());
        }
    }

    @Test
    void aClientDoesNotOpenAPressureLockedDoorPairItCannotSeeTheLockOf() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(1050);
        StructurePreset.Spawned s = StructurePreset.CONTAINMENT.spawn(level, origin, false);
        BlockPos door = origin.offset(3, 1, 6);
        // A bare client level gets the same door pair as the server, but no monitor and no room
        // pressure of its own.
        ClientLevel client = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        for (var l : List.of(level, client)) doorPair(l, door);
        NuclearTestHost.tick(60);
        ContainmentMonitorBlockEntity monitor = (ContainmentMonitorBlockEntity) level.getBlockEntity(s.controller());
        monitor.addSteam(monitor.getModel().totalMoles(), 373);
        NuclearTestHost.tick(2);
        assertTrue(ContainmentDoorBlock.locked(level, door), "the server holds the pair shut");
        // The player's own client runs the click first, with only the blocks the server sent it.
        var player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "operator"));
        // The click runs on the client level only. The pair must stay shut there, checked at the
        // upper half and at the partner.
        client.getBlockState(door).useWithoutItem(client, player, new BlockHitResult(door.getCenter(), Direction.SOUTH, door, false));
        assertFalse(client.getBlockState(door.above()).getValue(DoorBlock.OPEN) || client.getBlockState(door.east()).getValue(DoorBlock.OPEN),
                "the client shows the pair shut, as the server keeps it");
    }

    @Test
    void aComparatorReadsTheMonitorsLoadAndAClickMeasuresAgain() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(55);
        StructurePreset.Spawned s = StructurePreset.CONTAINMENT.spawn(level, origin, false);
        NuclearTestHost.tick(60);
        ContainmentMonitorBlockEntity monitor = (ContainmentMonitorBlockEntity) level.getBlockEntity(s.controller());
        BlockState state = level.getBlockState(s.controller());
        // Once sealed, the monitor's block state reports a comparator signal.
        assertTrue(monitor.sealed() && state.hasAnalogOutputSignal(), "a sealed room's monitor gives a comparator signal");
        monitor.addSteam(monitor.getModel().totalMoles(), 373);
        NuclearTestHost.tick(2);
        int signal = state.getAnalogOutputSignal(level, s.controller());
        // The block's analog output and the monitor's comparatorSignal must agree, and be above 0
        // under overpressure.
        assertTrue(signal > 0 && signal == monitor.comparatorSignal(), "it reads the overpressure: " + signal);
        // The survey count is taken before the click on the monitor's top face; within two ticks
        // it must have grown.
        int surveys = monitor.getSurveysStarted();
        var player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "operator"));
        state.useWithoutItem(level, player, new BlockHitResult(s.controller().getCenter(), Direction.UP, s.controller(), false));
        NuclearTestHost.tick(2);
        assertTrue(monitor.getSurveysStarted() > surveys, "a click measures the room again");
        // More steam holds the room past half its rating, and a player near is told it held.
        var near = NuclearTestHost.loggedIn("operator", s.controller());
        try {
            // A second load of steam equal to the room's moles; twenty ticks later the room must
            // still be sealed and the player near granted containment_held.
            monitor.addSteam(monitor.getModel().totalMoles(), 373);
            NuclearTestHost.tick(20);
            assertTrue(monitor.sealed() && NuclearTestHost.granted(near, "containment_held"), "held at " + monitor.getPressure() + " bar");
        } finally {
            near.getServer().getPlayerList().remove(near);
        }
    }

    @Test
    void aRecombinerInTheWallTakesTheHydrogenOut() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(504);
        StructurePreset.Spawned s = StructurePreset.CONTAINMENT.spawn(level, origin, false);
        // The recombiner at (6,2,3) is set in the room's wall, and after sealing the shape must
        // list exactly one.
        level.setBlock(origin.offset(6, 2, 3), PwrRegistry.RECOMBINER.get().defaultBlockState(), 3);
        NuclearTestHost.tick(60);
        ContainmentMonitorBlockEntity monitor = (ContainmentMonitorBlockEntity) level.getBlockEntity(s.controller());
        assertTrue(monitor.sealed() && monitor.getShape().recombiners().size() == 1, "the recombiner is part of the wall");
        // Two percent of the room's moles as hydrogen at 300; a hundred ticks later the fraction
        // must be lower than right after adding it.
        monitor.addHydrogen(monitor.getModel().totalMoles() * 0.02, 300);
        float hydrogen = monitor.getHydrogen();
        NuclearTestHost.tick(100);
        assertTrue(monitor.getHydrogen() < hydrogen, "it recombines: " + hydrogen + " -> " + monitor.getHydrogen());
    }

    @Test
    void theGasOfASealedRoomIsMarkedForSaving() {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.CONTAINMENT.spawn(level, NuclearTestHost.area(8433), false);
        NuclearTestHost.tick(60);
        ContainmentMonitorBlockEntity monitor = (ContainmentMonitorBlockEntity) level.getBlockEntity(s.controller());
        assertTrue(monitor.sealed(), "the room seals");
        // An autosave here writes the chunk; then a leak fills the room with steam and hydrogen.
        level.getChunkAt(s.controller()).setUnsaved(false);
        monitor.addSteam(monitor.getModel().totalMoles() * 0.5, 400);
        monitor.addHydrogen(monitor.getModel().totalMoles() * 0.02, 400);
        NuclearTestHost.tick(100);
        double pressure = monitor.getModel().pressure();
        assertTrue(pressure > 1.2, "the room is under pressure: " + pressure);
        assertTrue(level.getChunkAt(s.controller()).isUnsaved(), "the room's gas is saved with its chunk");
        // The reloaded monitor must report the same pressure within 1e-9, so the gas is written
        // with the block entity's data.
        assertEquals(pressure, NuclearTestHost.reload(monitor).getModel().pressure(), 1e-9, "a reload keeps the room's gas");
    }

    @Test
    void aPenetrationKeepsTheRoomSealedAndPassesFluidInward() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(49);
        StructurePreset.Spawned s = StructurePreset.CONTAINMENT.spawn(level, origin, false);
        // The penetration at (0,2,3) lies along the X axis in the room's wall, so its ends face
        // west and east and no other side.
        BlockPos sleeve = origin.offset(0, 2, 3);
        level.setBlock(sleeve, PwrRegistry.CONTAINMENT_PENETRATION.get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X), 3);
        NuclearTestHost.tick(60);
        assertTrue(StructurePreset.formed(level, s.controller()), "the room with a penetration is still sealed");
        IFluidHandler outside = NuclearTestHost.fluids(sleeve, Direction.WEST);
        IFluidHandler inside = NuclearTestHost.fluids(sleeve, Direction.EAST);
        assertTrue(outside != null && inside != null && NuclearTestHost.fluids(sleeve, Direction.NORTH) == null,
                "pipes reach its two ends only");
        // Six hundred mB go in at the west end; a simulated drain there returns nothing, and the
        // east end gives all 600 even when 1000 are asked for.
        assertEquals(600, outside.fill(new FluidStack(Fluids.WATER, 600), IFluidHandler.FluidAction.EXECUTE));
        assertTrue(outside.drain(600, IFluidHandler.FluidAction.SIMULATE).isEmpty(), "the outer end does not give it back");
        FluidStack through = inside.drain(1000, IFluidHandler.FluidAction.EXECUTE);
        assertEquals(600, through.getAmount(), "it comes out of the inner end");
    }

    @Test
    void aClientSeesWhatAPenetrationHoldsThroughItsGoggles() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos sleeve = NuclearTestHost.area(882);
        level.setBlock(sleeve, PwrRegistry.CONTAINMENT_PENETRATION.get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X), 3);
        CompoundTag[] sent = new CompoundTag[1];
        // The anonymous subclass stores the update tag in sent instead of sending it, so the test
        // can hand it to a client copy itself.
        var penetration = new ContainmentPenetrationBlockEntity(sleeve, level.getBlockState(sleeve)) {
            @Override
            public void sendData() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        penetration.setLevel(level);
        penetration.getFluidHandler(Direction.WEST).fill(new FluidStack(Fluids.WATER, 600), IFluidHandler.FluidAction.EXECUTE);
        // Twenty ticks of the server copy, called by hand, so it moves its fluid and sends its
        // data.
        for (int i = 0; i < 20; i++) penetration.tick();
        var client = new ContainmentPenetrationBlockEntity(sleeve, penetration.getBlockState());
        client.setLevel(new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null));
        // If nothing was sent, the client copy keeps no fluid and the assertion fails with the
        // goggle lines in its message.
        if (sent[0] != null) client.handleUpdateTag(sent[0], level.registryAccess());
        List<Component> goggles = NuclearTestHost.goggles(client);
        // The goggle lines must show the held amount over capacity as "600 / 1000".
        assertTrue(goggles.stream().anyMatch(l -> l.getString().contains("600 / 1000")),
                "the client reads the water it holds: " + goggles);
    }

    @Test
    void wrenchingAHeaterPortTellsTheWrencherItsNewMode() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.area(879);
        level.setBlock(at, PwrRegistry.PRESSURIZER_HEATER_PORT.get().defaultBlockState(), 3);
        var player = NuclearTestHost.player(at.above());
        try {
            // onWrenched is called directly, with a use context aimed at the port's centre from
            // above, in the player's main hand.
            PwrRegistry.PRESSURIZER_HEATER_PORT.get().onWrenched(level.getBlockState(at), new UseOnContext(player,
                    InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false)));
            assertFalse(level.getBlockState(at).getValue(PressurizerHeaterPortBlock.AUTOMATIC), "the wrench sets it to manual");
            assertTrue(player.receivedMessages.stream().anyMatch(m -> m.getContents() instanceof TranslatableContents t
                    && t.getKey().equals("create_nuclearindustry.pwr.heaters.manual")), "the wrencher reads " + player.receivedMessages);
        } finally {
            player.discard();
        }
    }

    @Test
    void thePrimaryLoopPonderTellsTheWrenchSetsTheHeaterPortToManual() {
        // The port leaves automatic control only by the wrench, as its page and its wrench line say; redstone then runs it.
        String caption = PlantPonderText.HEAT_LOOP.lines().get(2).english();
        assertTrue(caption.contains("wrench") && caption.contains("manual"), caption);
    }

    @Test
    void anOpenedDoorHidesItsBlockModelWhileItMoves() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos door = NuclearTestHost.area(5221);
        BlockState lower = PwrRegistry.CONTAINMENT_DOOR.get().defaultBlockState().setValue(DoorBlock.FACING, Direction.NORTH);
        level.setBlock(door, lower, 3);
        level.setBlock(door.above(), lower.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
        // Opens the door by setting OPEN on the lower half directly; two ticks later its VISIBLE
        // property must be false.
        level.setBlock(door, level.getBlockState(door).setValue(DoorBlock.OPEN, true), 3);
        NuclearTestHost.tick(2);
        assertFalse(level.getBlockState(door).getValue(ContainmentDoorBlock.VISIBLE), "the moving door is drawn instead");
    }

    @Test
    void aDoorPlacedOpenDrawsNoMovingDoorOnceItHasShut() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos door = NuclearTestHost.area(5820);
        // Placed beside a powered block, the door comes open, and its upper half is set from the lower's state.
        BlockState lower = PwrRegistry.CONTAINMENT_DOOR.get().defaultBlockState().setValue(DoorBlock.FACING, Direction.NORTH)
            .setValue(DoorBlock.OPEN, true).setValue(DoorBlock.POWERED, true);
        level.setBlock(door, lower, 3);
        level.setBlock(door.above(), lower.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
        ((ContainmentDoorBlock) lower.getBlock()).setOpen(null, level, level.getBlockState(door), door, false);
        NuclearTestHost.tick(ContainmentDoorBlockEntity.TRAVEL_TICKS + 2);
        for (BlockPos half : new BlockPos[] {door, door.above()}) {
            assertFalse(level.getBlockEntity(half) instanceof ContainmentDoorBlockEntity moving && moving.shouldRenderAnimated(),
                "the shut door is drawn moving at " + half);
        }
    }

    @Test
    void aDoorOutOfItsFrameHidesItsBlockModelForTheMovingDoor() {
        NuclearTestHost.level(); // starts the host, which registers the door when this test runs alone
        // VISIBLE false gives an INVISIBLE render shape and true gives MODEL, so VISIBLE alone
        // decides whether the block model is drawn.
        BlockState hidden = PwrRegistry.CONTAINMENT_DOOR.get().defaultBlockState().setValue(ContainmentDoorBlock.VISIBLE, false);
        assertEquals(RenderShape.INVISIBLE, hidden.getRenderShape(), "the renderer draws it instead");
        assertEquals(RenderShape.MODEL, hidden.setValue(ContainmentDoorBlock.VISIBLE, true).getRenderShape());
    }

    @Test
    void anOpenDoorIsCulledOnlyWhenNoneOfWhatItsRendererDrawsIsInView() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos door = NuclearTestHost.area(8030);
        BlockState lower = PwrRegistry.CONTAINMENT_DOOR.get().defaultBlockState().setValue(DoorBlock.FACING, Direction.NORTH);
        level.setBlock(door, lower, 3);
        level.setBlock(door.above(), lower.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
        level.setBlock(door, level.getBlockState(door).setValue(DoorBlock.OPEN, true), 3);
        // After TRAVEL_TICKS and two more ticks the door is fully open; the client copy is then
        // built from the server's update tag.
        NuclearTestHost.tick(ContainmentDoorBlockEntity.TRAVEL_TICKS + 2);
        BlockState state = level.getBlockState(door);
        ContainmentDoorBlockEntity copy = NuclearTestHost.onClient(new ContainmentDoorBlockEntity(PwrRegistry.CONTAINMENT_DOOR_ENTITY.get(),
            door, state), level.getBlockEntity(door).getUpdateTag(level.registryAccess()));
        // As the renderer draws it from the lower block: both halves, pulled out of the frame and slid aside.
        float progress = copy.progress(1f);
        // The offset combines a pull one way and a slide the other. The pull goes south, out of
        // the north-facing frame, scaled by pull(progress); the slide follows the hinge's slide
        // direction, scaled by slide(progress).
        Vec3 offset = Vec3.atLowerCornerOf(Direction.SOUTH.getNormal()).scale(ContainmentDoorMotion.pull(progress))
            .add(Vec3.atLowerCornerOf(ContainmentDoorBlock.slideDirection(Direction.NORTH, state.getValue(DoorBlock.HINGE))
                .getNormal()).scale(ContainmentDoorMotion.slide(progress)));
        // The drawn box is the door's block grown one block upward to cover both halves, then
        // moved by the offset.
        AABB drawn = new AABB(door).expandTowards(0, 1, 0).move(offset);
        AABB box = new ContainmentDoorRenderer(null).getRenderBoundingBox(copy);
        // minmax gives the union of the two boxes, so equality with the render box means the
        // render box already holds the whole drawn door.
        assertEquals(box, box.minmax(drawn), "the render box " + box + " holds the drawn door " + drawn);
    }

    @Test
    void aSpectatorWatchingThroughAMobInAHydrogenFilledBuildingSeesTheHaze() throws ReflectiveOperationException {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.area(26606);
        // The overridden addParticle draws nothing and only counts every particle the client level
        // is asked to add.
        int[] wisps = new int[1];
        ClientLevel client = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null) {
            @Override
            public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
                wisps[0]++;
            }
        };
        // The spectator's body stays 500 blocks away; the camera is a mob inside a 20-block building full of hydrogen.
        NuclearTestHost.spectating(client, new Vec3(at.getX() + 500, at.getY(), at.getZ()), at.offset(10, 5, 10).getCenter(), () -> {
            // spawn is a private static method of HydrogenHaze taking a level, the building's
            // bounds and a double, here 0.08; it is called by reflection.
            Method spawn = HydrogenHaze.class.getDeclaredMethod("spawn", Level.class, BoundingBox.class, double.class);
            spawn.setAccessible(true);
            // The building box spans 20 blocks in x and z and 12 in y from the area origin, with
            // the camera at (10,5,10) inside it.
            BoundingBox building = new BoundingBox(at.getX(), at.getY(), at.getZ(), at.getX() + 19, at.getY() + 11, at.getZ() + 19);
            // Twenty calls are made, and a single wisp among them is enough to pass.
            for (int i = 0; i < 20; i++) spawn.invoke(null, client, building, 0.08);
            assertTrue(wisps[0] > 0, "the haze gathers under the roof where the camera sees it");
        });
    }

    @Test
    void makeupWaterCoolsTheLoopByItsShareOfTheWaterAfterTheFill() throws Exception {
        BlockPos origin = NuclearTestHost.area(28600);
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        FissionTestBuilder.pressurizer(BlockPlacer.of(NuclearTestHost.level(), origin), BlockPos.ZERO, 4, 1);
        NuclearTestHost.tick(25);
        r.fillCoolant(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 8_000), IFluidHandler.FluidAction.EXECUTE);
        r.getPhysicsSimulator().setFissionProducts(0.0, 0.0, 20.0);
        NuclearTestHost.tick(100);
        // The loop's whole water, coolant plus steam, is counted before the makeup so the same
        // amount can be poured in.
        int loop = r.getCoolantAmount() + r.getSteamAmount();
        assertTrue(r.isPrimaryLoopActive() && r.getSteamAmount() > 0, "the loop runs pressurized, with hot water in its hot leg");
        // No stored heat to cover the drop: the loop's water, cold and hot, at its baseline takes as much water at 20 °C.
        r.getPrimaryLoop().coolant().restore(0.0, 0.0);
        double before = r.getPrimaryLoop().baseline();
        // The fill must take every millibucket of makeup water, doubling the loop's water.
        assertEquals(loop, r.fillCoolant(new FluidStack(Fluids.WATER, loop), IFluidHandler.FluidAction.EXECUTE));
        // Equal amounts meet halfway: with a baseline of 300 and a makeup temperature of 20, the
        // new baseline is (300 + 20) / 2 = 160.
        assertEquals((before + PrimaryLoop.MAKEUP_TEMPERATURE) / 2.0, r.getPrimaryLoop().baseline(), 1e-6,
                "equal parts of loop water and makeup water meet halfway");
    }
}
