/*
 * Tests what a fission reactor shows to players: the Display Link lines read through its
 * temperature sensor, the goggle lines on its sensor and ports, the look-at panel card, the fuel
 * channel looks, client syncs and its looping sounds. Each test builds its reactor in its own
 * numbered area through NuclearTestHost and FissionReactorTest, runs it with server ticks, then
 * reads the result. Client-side checks build a fresh block entity and hand it the server's update
 * tag through NuclearTestHost.onClient. Where a part must find its controller, the client
 * controller is placed into that same client level first. The sound tests reach the private
 * ReactorLoopSound members and ReactorClientEffects.wants by reflection.
 */
package org.solbenex.create_nuclearindustry.reactor;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.minecraft.world.phys.Vec3;
import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.gametest.FissionTestBuilder;
import org.solbenex.create_nuclearindustry.panel.PanelCard;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorTemperatureSensorBlock;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFuelPortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorRedstonePortBlock;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorFluidPortBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorFuelPortBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorRedstonePortBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorTemperatureSensorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.display.ReactorReadout;
import org.solbenex.create_nuclearindustry.reactor.physics.kinetics.ReactivityModel;
import org.solbenex.create_nuclearindustry.reactor.visual.ReactorVisualsRegistry;
import org.solbenex.create_nuclearindustry.reactor.visual.RodVisualSync;
import org.solbenex.create_nuclearindustry.reactor.visual.RodVisuals;
import org.solbenex.create_nuclearindustry.reactor.visual.client.ReactorClientEffects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What the reactor shows: Display Link readouts, the look-at panel card, the fuel channels and the viewport. */
class ReactorDisplayTest {

    /**
     * Each readout line is checked against the reactor's own getters, rounded and formatted the
     * same way, so a change to a readout's unit or rounding has to be made in both places.
     */
    @Test
    void displayLinkOnTheSensorReadsItsReactor() throws Exception {
        BlockPos origin = NuclearTestHost.area(20);
        ServerLevel level = NuclearTestHost.level();
        // The sensor faces north out of the wall, and withWallPart hands back the controller of
        // the reactor it builds.
        ReactorBlockEntity reactor = FissionReactorTest.withWallPart(origin, () -> AllNuclearBlocks.REACTOR_TEMPERATURE_SENSOR.get().defaultBlockState()
                .setValue(ReactorTemperatureSensorBlock.FACING, Direction.NORTH));
        BlockPos sensor = origin.offset(2, 2, 0);
        // The link's source is the sensor and its target is two blocks north, on the side the
        // sensor faces.
        DisplayLinkContext context = new DisplayLinkContext(level, sensor, sensor.north(2));
        // The stats give one row of twenty columns, the size the read helper below also uses.
        List<MutableComponent> text = AllNuclearDisplaySources.REACTOR_READOUTS.get(ReactorReadout.TEMPERATURE).get()
                .provideText(context, new DisplayTargetStats(1, 20, null));
        assertEquals("20°C", text.getFirst().getString(), "a cold reactor reads 20°C through its sensor");
        assertTrue(DisplaySource.getAll(level, sensor).containsAll(List.of(AllNuclearDisplaySources.REACTOR_TEMPERATURE_SENSOR.get(),
                AllNuclearDisplaySources.REACTOR_READOUTS.get(ReactorReadout.TEMPERATURE).get())), "a link on the sensor finds its sources");
        // Given six rows, the sensor's own source fills all six; the same list is checked line by
        // line further down.
        assertEquals(6, AllNuclearDisplaySources.REACTOR_TEMPERATURE_SENSOR.get().provideText(context, new DisplayTargetStats(6, 30, null)).size(),
                "the sensor's own source shows six lines of a formed reactor");
        // The source sits outside the reactor, so there is no reactor to read; only the missing
        // degree unit is checked, not the exact text.
        List<MutableComponent> none = AllNuclearDisplaySources.REACTOR_READOUTS.get(ReactorReadout.TEMPERATURE).get()
                .provideText(new DisplayLinkContext(level, origin.offset(-5, 0, -5), origin), new DisplayTargetStats(1, 20, null));
        assertTrue(!none.getFirst().getString().endsWith("°C"), "a link on no reactor shows no reading");
        // Fuelled and run up with its rods out, xenon in its fuel: each line reads its own figure in its own unit.
        for (int i = 0; i < 6; i++) reactor.getPhysicsSimulator().loadFuelAssembly(5.0f);
        FissionReactorTest.pullRods(origin);
        // Two hundred ticks with the rods out bring the core to power and build up xenon.
        FissionReactorTest.run(200, reactor);
        // A quarter of its water bled off and boric acid let in: boron in a part-filled core, read apart from its voids.
        reactor.bleed(4000, IFluidHandler.FluidAction.EXECUTE);
        reactor.fillCoolant(new FluidStack(AllNuclearFluids.BORIC_ACID.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
        // One tick lets the reactor take in the bleed and the boric acid before anything is read.
        NuclearTestHost.tick(1);
        // The fission products are set after the last tick and no tick follows, so every reading
        // below sees exactly these values.
        reactor.getPhysicsSimulator().setFissionProducts(0.0, 5.0, 20.0);
        // Map.of takes at most ten pairs, so the rest are added with put; the EnumMap then walks
        // the readouts in their declared order. POWER_LEVEL, for example, would read 75% for 45 MW
        // out of a 60 MW rating.
        Map<ReactorReadout, String> lines = new EnumMap<>(Map.of(
                ReactorReadout.TEMPERATURE, Math.round(reactor.getCoreTemperature()) + "°C",
                ReactorReadout.COOLANT_TEMPERATURE, Math.round(reactor.getCoolantTemperature()) + "°C",
                ReactorReadout.POWER, Math.round(reactor.getPowerOutput()) + " MW",
                ReactorReadout.POWER_LEVEL, Math.round(reactor.getPowerOutput() / reactor.getRatedPower() * 100) + "%",
                ReactorReadout.DECAY_HEAT, Math.round(reactor.getDecayHeatPower()) + " MW",
                ReactorReadout.FUEL, Math.round(reactor.getFuelRemaining() / reactor.getFuelCapacity() * 100) + "%",
                ReactorReadout.COOLANT, reactor.getCoolantAmount() + " mB",
                ReactorReadout.STEAM, reactor.getSteamAmount() + " mB",
                ReactorReadout.XENON, Math.round(reactor.getXenonPenalty() * 100) + "%",
                ReactorReadout.REACTIVITY, String.format(Locale.ROOT, "x%.2f", reactor.getReactivity())));
        ReactivityModel.Parts p = reactor.getReactivityParts();
        // The plus flag always prints a sign, so a zero term reads +0 and a negative one -120; all
        // six terms use the same rounding.
        lines.put(ReactorReadout.REACTIVITY_PARTS, String.format(Locale.ROOT, "F%+d R%+d T%+d V%+d Xe%+d B%+d", Math.round(p.fuel()),
                Math.round(p.rods()), Math.round(p.temperature()), Math.round(p.voids()), Math.round(p.xenon()), Math.round(p.boron())));
        lines.put(ReactorReadout.NET_REACTIVITY, String.format(Locale.ROOT, "%+d pcm", Math.round(reactor.getNetReactivity())));
        lines.put(ReactorReadout.COLD_MARGIN, String.format(Locale.ROOT, "%+d pcm", Math.round(reactor.getColdShutdownMargin(true))));
        // This line pairs the heat being taken out with the decay heat, both rounded to whole
        // megawatts.
        lines.put(ReactorReadout.HEAT_REMOVAL, Math.round(reactor.getHeatRemovedMw()) + " / " + Math.round(reactor.getDecayHeatPower()) + " MW");
        // With its rods out and no scram set, the reactor reports Running rather than SCRAM.
        lines.put(ReactorReadout.STATUS, "Running");
        lines.forEach((readout, line) -> assertEquals(line, read(readout, context), "the " + readout.id() + " line"));
        var sensorLines = AllNuclearDisplaySources.REACTOR_TEMPERATURE_SENSOR.get().provideText(context, new DisplayTargetStats(6, 30, null));
        // The sensor's own lines use a plain C without the degree sign, and give coolant and steam
        // against the tank capacity.
        assertEquals(List.of("Temp: " + Math.round(reactor.getCoreTemperature()) + " C",
                "Coolant: " + reactor.getCoolantAmount() + "/" + reactor.getTankCapacity() + " mB",
                "Steam: " + reactor.getSteamAmount() + "/" + reactor.getTankCapacity() + " mB", "State: Running",
                "Stress: " + Math.round(reactor.getThermalStress()) + "%",
                "Rods: " + reactor.getInsertedControlRodSegments() + "/" + reactor.getExpectedControlRodSegments()),
                sensorLines.stream().map(Component::getString).toList(), "the sensor's own lines");
        // A client sneaking at the controller reads the steam and boron terms apart on its panel.
        ReactorBlockEntity client = NuclearTestHost.onClient(new ReactorBlockEntity(reactor.getBlockPos(), reactor.getBlockState()),
                reactor.getUpdateTag(level.registryAccess()));
        Map<String, String> terms = new HashMap<>();
        // Passing true asks for the detailed card; every grid label must be translatable, or the
        // cast here fails.
        client.panelCard(Vec3.ZERO, true).elements.stream().filter(e -> e instanceof PanelCard.Grid).flatMap(e -> ((PanelCard.Grid) e).cells().stream())
                .forEach(f -> terms.put(((TranslatableContents) f.label().getContents()).getKey(), f.value().getString()));
        // The panel's values must match the server's parts with the same signed pcm format as the
        // Display Link line.
        assertEquals(List.of(String.format(Locale.ROOT, "%+d pcm", Math.round(p.voids())), String.format(Locale.ROOT, "%+d pcm", Math.round(p.boron()))),
                List.of(terms.get("create_nuclearindustry.panel.fission.term.voids"), terms.get("create_nuclearindustry.panel.fission.term.boron")),
                "the panel's steam and boron terms");
        // Scrammed by hand, then heated past its cladding's limit: the core reads the SCRAM and its fuel's damage.
        reactor.setManualScram(true);
        assertEquals("SCRAM", read(ReactorReadout.STATUS, context), "the status line");
        // The argument is the gap between the core's current temperature and 2000.
        reactor.getPhysicsSimulator().applyExternalHeat(2000 - reactor.getCoreTemperature());
        // Five ticks let the heat damage the fuel before the damage line is read.
        NuclearTestHost.tick(5);
        assertTrue(reactor.getCoreDamage() > 0, "the fuel is damaged");
        // Core damage is a fraction, shown as a rounded percentage.
        assertEquals(Math.round(reactor.getCoreDamage() * 100) + "%", read(ReactorReadout.CORE_DAMAGE, context), "the fuel damage line");
    }

    /** The line a Display Link on {@code context}'s source shows for {@code readout}. */
    private static String read(ReactorReadout readout, DisplayLinkContext context) {
        // Always asks for one row of twenty columns and returns only the first line's text.
        return AllNuclearDisplaySources.REACTOR_READOUTS.get(readout).get()
                .provideText(context, new DisplayTargetStats(1, 20, null)).getFirst().getString();
    }

    /**
     * The sensor's client copy must find its controller in its own level to show the temperature,
     * so the controller is put there first.
     */
    @Test
    void aClientsGogglesOnTheSensorShowTheTemperature() throws Exception {
        BlockPos origin = NuclearTestHost.area(961);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = FissionReactorTest.withWallPart(origin, () -> AllNuclearBlocks.REACTOR_TEMPERATURE_SENSOR.get()
                .defaultBlockState().setValue(ReactorTemperatureSensorBlock.FACING, Direction.NORTH));
        BlockPos sensorPos = origin.offset(2, 2, 0);
        var sensor = (ReactorTemperatureSensorBlockEntity) level.getBlockEntity(sensorPos);
        // The client holds the controller and the sensor in one level, each as the server sent it.
        ReactorBlockEntity clientReactor = NuclearTestHost.onClient(new ReactorBlockEntity(reactor.getBlockPos(), reactor.getBlockState()),
                reactor.getUpdateTag(level.registryAccess()));
        // The block goes in first, so the block entity set after it has a controller block to sit
        // on.
        clientReactor.getLevel().setBlock(reactor.getBlockPos(), reactor.getBlockState(), 3);
        clientReactor.getLevel().setBlockEntity(clientReactor);
        var client = new ReactorTemperatureSensorBlockEntity(sensorPos, sensor.getBlockState());
        // The client sensor shares the client controller's level, which is where it resolves its
        // reactor.
        client.setLevel(clientReactor.getLevel());
        client.handleUpdateTag(sensor.getUpdateTag(level.registryAccess()), level.registryAccess());
        // Only translatable lines are kept, so the check goes by translation key and not by the
        // text or the number shown.
        List<String> keys = NuclearTestHost.goggles(client).stream().map(Component::getContents)
                .filter(c -> c instanceof TranslatableContents).map(c -> ((TranslatableContents) c).getKey()).toList();
        assertTrue(keys.contains("create_nuclearindustry.reactor.display.sensor.temperature"),
                "the client's goggles show the core temperature: " + keys);
    }

    /**
     * The sensor's update tag is captured each time it marks itself changed, and the last one
     * captured is what a client would hold after the reactor unforms.
     */
    @Test
    void aClientsGogglesSeeASensorLoseItsReactorWhenTheReactorUnforms() {
        BlockPos origin = NuclearTestHost.area(6800);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = FissionReactorTest.withWallPart(origin, () -> AllNuclearBlocks.REACTOR_TEMPERATURE_SENSOR.get()
                .defaultBlockState().setValue(ReactorTemperatureSensorBlock.FACING, Direction.NORTH));
        BlockPos at = origin.offset(2, 2, 0);
        // A one-element array lets the anonymous class below store the tag it builds.
        CompoundTag[] sent = new CompoundTag[1];
        var sensor = new ReactorTemperatureSensorBlockEntity(at, level.getBlockState(at)) {
            @Override
            public void setChanged() {
                // Inside this body the name level resolves to the block entity's inherited field
                // rather than the test's local variable, so the tag is built from the level the
                // entity sits in.
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        // This replaces the sensor's block entity with the capturing one, so every later change it
        // marks is recorded.
        level.setBlockEntity(sensor);
        // Twenty-one ticks give the sensor time to find its reactor; the captured tag then names a
        // Controller.
        NuclearTestHost.tick(21);
        assertTrue(sent[0] != null && sent[0].contains("Controller"), "the sensor finds its reactor");
        // A casing beside the sensor is broken; the controller stays, and the cold core keeps the signal at 0.
        level.removeBlock(at.east(), false);
        // Forty-one ticks give the reactor time to notice the missing casing and unform.
        NuclearTestHost.tick(41);
        assertTrue(!reactor.isFormed(), "the reactor unforms");
        ReactorBlockEntity clientReactor = NuclearTestHost.onClient(new ReactorBlockEntity(reactor.getBlockPos(), reactor.getBlockState()),
                reactor.getUpdateTag(level.registryAccess()));
        clientReactor.getLevel().setBlock(reactor.getBlockPos(), reactor.getBlockState(), 3);
        clientReactor.getLevel().setBlockEntity(clientReactor);
        var client = new ReactorTemperatureSensorBlockEntity(at, sensor.getBlockState());
        client.setLevel(clientReactor.getLevel());
        // The client sensor is fed the last tag captured on the server, not a freshly built one.
        client.handleUpdateTag(sent[0], level.registryAccess());
        // The status sits on the second goggle line.
        assertEquals("Status: No reactor", NuclearTestHost.goggles(client).get(1).getString(),
                "the client's goggles see the reactor gone");
    }

    @Test
    void aClientsGogglesOnTheFuelPortSeeItAttached() throws Exception {
        BlockPos origin = NuclearTestHost.area(962);
        ServerLevel level = NuclearTestHost.level();
        FissionReactorTest.withWallPart(origin, () -> AllNuclearBlocks.REACTOR_FUEL_PORT.get().defaultBlockState()
                .setValue(ReactorFuelPortBlock.FACING, Direction.NORTH));
        // The port stands where withWallPart put the wall part, two blocks in and two up from the
        // origin.
        var port = (ReactorFuelPortBlockEntity) level.getBlockEntity(origin.offset(2, 2, 0));
        var client = NuclearTestHost.onClient(new ReactorFuelPortBlockEntity(port.getBlockPos(), port.getBlockState()),
                port.getUpdateTag(level.registryAccess()));
        List<String> keys = NuclearTestHost.goggles(client).stream().map(Component::getContents)
                .filter(c -> c instanceof TranslatableContents).map(c -> ((TranslatableContents) c).getKey()).toList();
        // Both keys are checked, so a tooltip showing the accepted items alongside the
        // not-attached warning would still fail.
        assertTrue(keys.contains("create_nuclearindustry.reactor.port.accepts") && !keys.contains("create_nuclearindustry.reactor.port.fuel_not_attached"),
                "the client's goggles see the port on its reactor: " + keys);
    }

    /**
     * The port's last captured tag must show a client that the port has lost its reactor once the
     * controller is removed.
     */
    @Test
    void aClientsGogglesSeeAFuelPortLoseItsReactorWhenTheControllerIsBroken() {
        BlockPos origin = NuclearTestHost.area(6602);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = FissionReactorTest.withWallPart(origin, () -> AllNuclearBlocks.REACTOR_FUEL_PORT.get()
                .defaultBlockState().setValue(ReactorFuelPortBlock.FACING, Direction.NORTH));
        BlockPos at = origin.offset(2, 2, 0);
        CompoundTag[] sent = new CompoundTag[1];
        var port = new ReactorFuelPortBlockEntity(at, level.getBlockState(at)) {
            @Override
            public void setChanged() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        level.setBlockEntity(port);
        NuclearTestHost.tick(21);
        // For this port the link is a Linked flag in the tag, where the sensor and fluid port
        // carry a Controller entry.
        assertTrue(sent[0] != null && sent[0].getBoolean("Linked"), "the port finds its reactor");
        level.removeBlock(reactor.getBlockPos(), false);
        // A hopper beside the port reads what it holds, as it does every tick.
        level.getCapability(Capabilities.ItemHandler.BLOCK, at, Direction.NORTH).getSlots();
        NuclearTestHost.tick(41);
        // Only the last tag captured reaches the client, so the goggle line reflects whatever the
        // port last sent.
        var client = NuclearTestHost.onClient(new ReactorFuelPortBlockEntity(at, port.getBlockState()), sent[0]);
        // The warning is the last goggle line.
        assertEquals("Fuel port is not attached to a formed reactor shell", NuclearTestHost.goggles(client).getLast().getString(),
                "the client's goggles see the reactor gone");
    }

    /**
     * Same capture pattern as the fuel port, on the steam port of a reactor spawned with its
     * second argument false.
     */
    @Test
    void aClientsGogglesSeeAnOutputPortLoseItsReactorWhenTheControllerIsBroken() {
        BlockPos origin = NuclearTestHost.area(6603);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = FissionReactorTest.spawn(origin, false);
        BlockPos at = FissionTestBuilder.steamPortAt(origin);
        CompoundTag[] sent = new CompoundTag[1];
        var port = new ReactorFluidPortBlockEntity(at, level.getBlockState(at)) {
            @Override
            public void setChanged() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        level.setBlockEntity(port);
        NuclearTestHost.tick(21);
        assertTrue(sent[0] != null && sent[0].contains("Controller"), "the port finds its reactor");
        level.removeBlock(reactor.getBlockPos(), false);
        NuclearTestHost.tick(41);
        var client = NuclearTestHost.onClient(new ReactorFluidPortBlockEntity(at, port.getBlockState()), sent[0]);
        // Here the status is the third goggle line.
        assertEquals("Status: No reactor", NuclearTestHost.goggles(client).get(2).getString(),
                "the client's goggles see the reactor gone");
    }

    @Test
    void aClientsGogglesOnTheRedstonePortSeeItsReactor() {
        BlockPos origin = NuclearTestHost.area(2160);
        ServerLevel level = NuclearTestHost.level();
        FissionReactorTest.withWallPart(origin, () -> AllNuclearBlocks.REACTOR_REDSTONE_PORT.get().defaultBlockState()
                .setValue(ReactorRedstonePortBlock.FACING, Direction.NORTH));
        var port = (ReactorRedstonePortBlockEntity) level.getBlockEntity(origin.offset(2, 2, 0));
        var client = NuclearTestHost.onClient(new ReactorRedstonePortBlockEntity(port.getBlockPos(), port.getBlockState()),
                port.getUpdateTag(level.registryAccess()));
        // The expected text keeps its two leading spaces, so the indentation of the goggle line is
        // part of the check.
        assertEquals("  Status: Linked", NuclearTestHost.goggles(client).getLast().getString(),
                "the client's goggles see the port on its reactor");
    }

    /**
     * Hot water drawn through the steam port of a reactor with coolant in it must show on the
     * client copy of that port.
     */
    @Test
    void aClientsGogglesOnTheOutputPortSeeTheBleed() {
        BlockPos origin = NuclearTestHost.area(2161);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = FissionReactorTest.spawn(origin, false);
        NuclearTestHost.tick(25);
        // Eight thousand millibuckets of water go in through the coolant port's west side.
        NuclearTestHost.fluids(FissionTestBuilder.coolantPortAt(origin), Direction.WEST).fill(new FluidStack(Fluids.WATER, 8000), IFluidHandler.FluidAction.EXECUTE);
        // One thousand millibuckets are drawn from the steam port's east side, which the last
        // goggle line is expected to report as a bleed.
        NuclearTestHost.fluids(FissionTestBuilder.steamPortAt(origin), Direction.EAST).drain(1000, IFluidHandler.FluidAction.EXECUTE);
        var port = (ReactorFluidPortBlockEntity) level.getBlockEntity(FissionTestBuilder.steamPortAt(origin));
        ReactorBlockEntity clientReactor = NuclearTestHost.onClient(new ReactorBlockEntity(reactor.getBlockPos(), reactor.getBlockState()),
                reactor.getUpdateTag(level.registryAccess()));
        clientReactor.getLevel().setBlock(reactor.getBlockPos(), reactor.getBlockState(), 3);
        clientReactor.getLevel().setBlockEntity(clientReactor);
        var client = new ReactorFluidPortBlockEntity(port.getBlockPos(), port.getBlockState());
        client.setLevel(clientReactor.getLevel());
        // The client port shares the client controller's level and gets the server port's tag.
        client.handleUpdateTag(port.getUpdateTag(level.registryAccess()), level.registryAccess());
        assertEquals("Bleed: bleeding hot water", NuclearTestHost.goggles(client).getLast().getString(),
                "the client's goggles see the core being bled");
    }

    @Test
    void panelCardSummarisesTheReactor() throws Exception {
        ReactorBlockEntity r = FissionReactorTest.spawn(NuclearTestHost.area(21), true);
        NuclearTestHost.tick(5);
        // The footer's translation key tells the two cards apart: the sneak hint on the summary
        // and the release hint on the detailed card.
        assertEquals("create_nuclearindustry.panel.hint.sneak", ((TranslatableContents) r.panelCard(Vec3.ZERO, false).footer.getContents()).getKey(),
                "looking at the controller shows the summary card");
        assertEquals("create_nuclearindustry.panel.hint.release", ((TranslatableContents) r.panelCard(Vec3.ZERO, true).footer.getContents()).getKey(),
                "and the detailed one when sneaking");
        // Only a text whose key ends in fuel_columns is looked for, so the rest of the detailed
        // card may change freely.
        assertTrue(r.panelCard(Vec3.ZERO, true).texts().stream().anyMatch(t -> t.getContents() instanceof TranslatableContents c
                && c.getKey().endsWith("fuel_columns")), "which lists the core's structure");
    }

    /**
     * The rod looks are read from the rod blocks' states alone, so the server must write fuel and
     * water into each state and clear them when the controller goes.
     */
    @Test
    void fuelChannelsShowTheirFuelAndWaterAndGoDarkWithoutTheController() throws Exception {
        BlockPos origin = NuclearTestHost.area(22);
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, true);
        NuclearTestHost.tick(100);
        ServerLevel level = NuclearTestHost.level();
        // Three fuel rods are sampled, at two heights in one column and in a second column.
        for (BlockPos rod : List.of(origin.offset(1, 1, 1), origin.offset(1, 3, 1), origin.offset(3, 2, 3))) {
            BlockState state = level.getBlockState(rod);
            assertTrue(state.is(AllNuclearBlocks.URANIUM_ROD.get()));
            RodVisuals.Look look = RodVisualSync.lookOf(state);
            assertTrue(look.fuel() > 0, "a loaded channel shows fuel at " + rod + ": " + look);
            assertTrue(look.coolant(), "and water, with " + r.getCoolantAmount() + " mB");
        }
        // Replacing the controller with air and updating neighbours removes the reactor the rods
        // belong to.
        level.setBlock(FissionTestBuilder.controllerAt(origin), Blocks.AIR.defaultBlockState(), 3);
        // Three ticks are enough for the channel to go dark.
        NuclearTestHost.tick(3);
        assertEquals(RodVisuals.Look.DARK, RodVisualSync.lookOf(level.getBlockState(origin.offset(1, 1, 1))),
                "without its controller a channel goes dark");
    }

    @Test
    void aViewportInTheWallKeepsTheReactorFormed() throws Exception {
        BlockPos origin = NuclearTestHost.area(23);
        // The viewport stands in the wall slot that withWallPart fills, in place of a casing.
        ReactorBlockEntity r = FissionReactorTest.withWallPart(origin,
                () -> ReactorVisualsRegistry.REACTOR_VIEWPORT.get().defaultBlockState());
        assertTrue(r.isFormed());
    }

    /**
     * Each dial change must raise the client sync count within two ticks, where any value above
     * the count before it passes.
     */
    @Test
    void aClientSeesTheRodTargetADialSetsAsAtOnceAsTheScramThresholdOne() {
        ReactorBlockEntity reactor = FissionReactorTest.spawn(NuclearTestHost.area(21200), false);
        // The count is read only after forty-five ticks, so the syncs from forming are already
        // behind it.
        NuclearTestHost.tick(45);
        int sent = reactor.clientSyncCount();
        // A desk's threshold dial reaches the clients at once.
        reactor.adjustAutoScramThreshold(100);
        NuclearTestHost.tick(2);
        assertTrue(reactor.clientSyncCount() > sent, "the new SCRAM threshold is sent");
        sent = reactor.clientSyncCount();
        // Its rod target dial: the rods stand where they are until a drive moves them.
        reactor.adjustRodTarget(-0.25f);
        NuclearTestHost.tick(2);
        assertTrue(reactor.clientSyncCount() > sent, "and so is the new rod target the look-at panel shows");
    }

    /**
     * Each loop's starting volume is read from a newly built ReactorLoopSound, and its reach is
     * worked out as the game does.
     */
    @Test
    void theReactorsLoopsStartLoudEnoughToBeHeardFromFortyEightBlocks() throws ReflectiveOperationException {
        ReactorBlockEntity reactor = FissionReactorTest.spawn(NuclearTestHost.area(25900), false);
        // The loops are started for a player within 48 blocks of the core; the game fixes a sound's
        // reach when it starts, at 16 blocks a unit of the volume it starts at (at least one).
        Class<?> kind = Class.forName("org.solbenex.create_nuclearindustry.reactor.visual.client.ReactorLoopSound$Kind");
        var make = Class.forName("org.solbenex.create_nuclearindustry.reactor.visual.client.ReactorLoopSound")
                .getDeclaredConstructor(kind, ReactorBlockEntity.class, BlockPos.class);
        make.setAccessible(true);
        for (Object each : kind.getEnumConstants()) {
            // Reach is sixteen blocks times the volume, never below sixteen: a starting volume of
            // 3 gives exactly 48, while 1 gives only 16 and fails.
            float reach = 16 * Math.max(1f, NuclearTestHost.volume((SoundInstance) make.newInstance(each, reactor,
                    reactor.getBlockPos())));
            assertTrue(reach >= 48, "the reactor's " + each + " reaches the 48 blocks it starts from, got " + reach);
        }
    }

    /**
     * A spectator's camera, not its body, decides whether the reactor's loops are tracked.
     */
    @Test
    void aSpectatorWatchingThroughAMobBesideAReactorHasItsLoopsKept() throws ReflectiveOperationException {
        BlockPos pos = NuclearTestHost.area(26603);
        ServerLevel level = NuclearTestHost.level();
        // A single controller block is enough here; no formed reactor is built.
        level.setBlock(pos, AllNuclearBlocks.REACTOR_CONTROLLER.get().defaultBlockState(), 3);
        ReactorBlockEntity reactor = (ReactorBlockEntity) level.getBlockEntity(pos);
        ReactorBlockEntity client = NuclearTestHost.onClient(new ReactorBlockEntity(pos, reactor.getBlockState()),
                reactor.getUpdateTag(level.registryAccess()));
        // STATES is the static map, read by reflection, in which ReactorClientEffects keeps the
        // loops it tracks for each reactor.
        Map<?, ?> states = NuclearTestHost.staticMap(ReactorClientEffects.class, "STATES");
        try {
            // The spectator's body stays 500 blocks away; the camera is a mob 10 blocks from the core.
            NuclearTestHost.spectating((ClientLevel) client.getLevel(), new Vec3(pos.getX() + 500, pos.getY(), pos.getZ()),
                    pos.getCenter().add(10, 0, 0), () -> {
                ReactorClientEffects.tick(client);
                assertTrue(states.containsKey(client), "the core's loops are looked after where the camera hears them");
            });
        } finally {
            // The map is static, so the entry is removed even when the check fails, keeping it out
            // of later tests.
            states.remove(client);
        }
    }

    /**
     * Checks that a hum is let go when the client leaves its level, then how each loop's volume,
     * pitch and wants follow the core's state through update tags.
     */
    @Test
    void aHumHeardInALevelTheClientHasLeftIsLetGo() throws ReflectiveOperationException {
        BlockPos origin = NuclearTestHost.area(29306);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = FissionReactorTest.spawn(origin, true);
        NuclearTestHost.tick(25);
        // These tags are taken before the run: one at rest, and one scrammed at rest, after which
        // the scram is released.
        var rest = reactor.getUpdateTag(level.registryAccess());
        reactor.setManualScram(true);
        var restScrammed = reactor.getUpdateTag(level.registryAccess());
        reactor.setManualScram(false);
        IFluidHandler in = NuclearTestHost.fluids(FissionTestBuilder.coolantPortAt(origin), Direction.WEST);
        FissionReactorTest.pullRods(origin);
        // For two hundred ticks, four hundred millibuckets of water go in every tick with the rods
        // out, bringing the core up to rated power.
        for (int t = 0; t < 200; t++) {
            in.fill(new FluidStack(Fluids.WATER, 400), IFluidHandler.FluidAction.EXECUTE);
            NuclearTestHost.tick(1);
        }
        var tag = reactor.getUpdateTag(level.registryAccess());
        // The same reactor seen in the level a player left and again in the level it came back to.
        ReactorBlockEntity[] seen = new ReactorBlockEntity[2];
        // Each copy gets the server's blocks around the reactor in its own level, then is given
        // the tag again once those blocks are in place.
        for (int i = 0; i < 2; i++) {
            seen[i] = NuclearTestHost.onClient(new ReactorBlockEntity(reactor.getBlockPos(), reactor.getBlockState()), tag);
            for (BlockPos p : BlockPos.betweenClosed(origin.offset(-2, -1, -2), origin.offset(8, 8, 8)))
                seen[i].getLevel().setBlock(p, level.getBlockState(p), 3);
            seen[i].handleUpdateTag(tag, level.registryAccess());
        }
        NuclearTestHost.leaving(ReactorClientEffects.class, "STATES", seen[0], seen[1], reactor.getBlockPos().getCenter(),
                ReactorClientEffects::tick);
        // The hum follows the core's power: at its loudest at rated power, and none from the formed core at rest.
        Class<?> kind = Class.forName("org.solbenex.create_nuclearindustry.reactor.visual.client.ReactorLoopSound$Kind");
        Class<?> loop = Class.forName("org.solbenex.create_nuclearindustry.reactor.visual.client.ReactorLoopSound");
        var make = loop.getDeclaredConstructor(kind, ReactorBlockEntity.class, BlockPos.class);
        var volume = loop.getDeclaredMethod("targetVolume");
        var pitch = loop.getDeclaredMethod("targetPitch");
        var wants = ReactorClientEffects.class.getDeclaredMethod("wants", ReactorBlockEntity.class, kind, BlockPos.class);
        make.setAccessible(true);
        volume.setAccessible(true);
        pitch.setAccessible(true);
        wants.setAccessible(true);
        // The test treats Kind's constants by index: 0 the hum, 1 the klaxon, 2 the
        // over-temperature alarm and 3 the steam hiss, so reordering Kind breaks these checks;
        // only the hiss is given a port position.
        Object hum = make.newInstance(kind.getEnumConstants()[0], seen[1], null);
        // At rated power the hum reaches the top of its range, volume 1.0 and pitch 1.2.
        assertEquals(1.0f, (float) volume.invoke(hum), 1e-4f, "the hum is at full volume at rated power");
        assertEquals(1.2f, (float) pitch.invoke(hum), 1e-4f, "and at its highest pitch");
        // The same hum object is reused: it reads the copy it was built with, so a new tag changes
        // its targets without rebuilding it.
        seen[1].handleUpdateTag(rest, level.registryAccess());
        assertEquals(false, wants.invoke(null, seen[1], kind.getEnumConstants()[0], null), "the core at rest makes no hum");
        // At rest its targets drop to the bottom of the range, 0.3 volume and 0.7 pitch, although
        // the core at rest is not meant to hum at all.
        assertEquals(0.3f, (float) volume.invoke(hum), 1e-3f, "and would hum at its quietest");
        assertEquals(0.7f, (float) pitch.invoke(hum), 1e-3f, "and lowest");
        BlockPos port = FissionTestBuilder.steamPortAt(origin);
        assertEquals(false, wants.invoke(null, seen[1], kind.getEnumConstants()[2], null), "nor an over-temperature alarm");
        assertEquals(false, wants.invoke(null, seen[1], kind.getEnumConstants()[3], port), "nor a hiss from its port with no steam");
        seen[1].handleUpdateTag(restScrammed, level.registryAccess());
        // A cold scram alone is not enough for the klaxon.
        assertEquals(false, wants.invoke(null, seen[1], kind.getEnumConstants()[1], null), "and scrammed cold it sounds no klaxon");
        // Scrammed three quarters of the way from its warning temperature to meltdown: the klaxon and the
        // over-temperature alarm sound, the alarm louder and higher; the heat soon boils the water, and its port hisses.
        reactor.setManualScram(true);
        // The argument is the gap between the simulator's core temperature and 2500; no tick runs
        // before the tag is taken.
        reactor.getPhysicsSimulator().applyExternalHeat(2500 - reactor.getPhysicsSimulator().getCoreTemperature());
        seen[1].handleUpdateTag(reactor.getUpdateTag(level.registryAccess()), level.registryAccess());
        Object alarm = make.newInstance(kind.getEnumConstants()[2], seen[1], null);
        assertEquals(true, wants.invoke(null, seen[1], kind.getEnumConstants()[1], null), "the core scrammed hot sounds the klaxon");
        assertEquals(true, wants.invoke(null, seen[1], kind.getEnumConstants()[2], null), "and the over-temperature alarm");
        // The alarm's targets, 0.9 volume and 1.1125 pitch, are checked at this single temperature
        // only.
        assertEquals(0.9f, (float) volume.invoke(alarm), 1e-4f, "the alarm at 0.9 of full volume");
        assertEquals(1.1125f, (float) pitch.invoke(alarm), 1e-4f, "and 1.1125 pitch");
        // Ten ticks give the heat time to boil the water, and the new tag is then handed to the
        // client copy.
        NuclearTestHost.tick(10);
        seen[1].handleUpdateTag(reactor.getUpdateTag(level.registryAccess()), level.registryAccess());
        Object hiss = make.newInstance(kind.getEnumConstants()[3], seen[1], port);
        assertEquals(true, wants.invoke(null, seen[1], kind.getEnumConstants()[3], port), "the steam port hisses");
        // The hiss at full flow is at its loudest, 0.7, and highest, 1.15.
        assertEquals(0.7f, (float) volume.invoke(hiss), 1e-4f, "at full flow, loudest");
        assertEquals(1.15f, (float) pitch.invoke(hiss), 1e-4f, "and highest");
    }
}
