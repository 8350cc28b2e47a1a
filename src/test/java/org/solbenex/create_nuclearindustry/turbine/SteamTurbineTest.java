/*
 * Tests a turbine spawned from the structure preset, each in its own test area. Steam goes in
 * through fillSteam, the test host advances world ticks, and the test then checks the controller's
 * speed, its tanks, its Display Link text or what a client reads from it. The client tests swap
 * the server block entity for an anonymous subclass that stores its update tag in a one-slot array
 * instead of sending it. That tag is then loaded into a fresh block entity through
 * NuclearTestHost.onClient, and its goggles lines are read.
 */
package org.solbenex.create_nuclearindustry.turbine;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.commands.StructurePreset;
import org.solbenex.create_nuclearindustry.maintenance.Earthquakes;
import org.solbenex.create_nuclearindustry.reactor.blockentity.TurbineFluidPortBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.TurbineOutputBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The steam turbine as the spawn command builds it turns steam into rotation and condensate. */
class SteamTurbineTest {

    @Test
    void spawnedTurbineTurnsSteamIntoRotationAndCondensate() {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.TURBINE.spawn(level, NuclearTestHost.area(10), false);
        AbstractTurbineControllerBlockEntity t = (AbstractTurbineControllerBlockEntity) level.getBlockEntity(s.controller());
        // The validation message is part of the failure text, so a spawn that does not form
        // reports why.
        assertTrue(StructurePreset.formed(level, s.controller()), "the turbine forms: " + t.getValidationMessage());
        // Five ticks with no steam fed, so a speed of zero shows the rotor needs steam and does
        // not start on its own.
        NuclearTestHost.tick(5);
        assertEquals(0, t.getGeneratedSpeed(), "without steam the rotor stands still");
        // Fill and tick take turns, so every one of the 100 ticks finds fresh steam to expand and
        // condensate has time to build.
        for (int i = 0; i < 100; i++) {
            t.fillSteam(new FluidStack(AllNuclearFluids.STEAM.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
            NuclearTestHost.tick(1);
        }
        assertTrue(t.getGeneratedSpeed() != 0, "steam turns the rotor");
        assertTrue(t.getCondensateTank().getFluidAmount() > 0, "spent steam leaves as condensate");

        // A Display Link on the controller finds the turbine's source and reads the running turbine.
        List<DisplaySource> sources = DisplaySource.getAll(level, s.controller());
        assertTrue(sources.contains(AllNuclearDisplaySources.TURBINE.get()), "the controller is a Display Link source");
        // The context reads from the controller toward a target two blocks north; the stats give
        // five rows of thirty columns, room for all five lines.
        List<MutableComponent> lines = AllNuclearDisplaySources.TURBINE.get().provideText(
                new DisplayLinkContext(level, s.controller(), s.controller().north(2)), new DisplayTargetStats(5, 30, null));
        assertEquals(5, lines.size(), "a formed turbine shows speed, steam, capacity, tank and exhaust");
        // Index 1 is the steam line; its first translation argument is the number shown, unwrapped
        // as a Number so an int or a double reading both compare against zero.
        assertTrue(((Number) ((TranslatableContents) lines.get(1).getContents()).getArgs()[0]).doubleValue() > 0,
                "its steam line reads the steam it expands");
    }

    @Test
    void aTrickleOfSteamStillTurnsTheRotor() {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.TURBINE.spawn(level, NuclearTestHost.area(9161), false);
        AbstractTurbineControllerBlockEntity t = (AbstractTurbineControllerBlockEntity) level.getBlockEntity(s.controller());
        NuclearTestHost.tick(5);
        // A slow pump feeds 3 mB of steam a tick, which the turbine expands as it comes.
        for (int i = 0; i < 200; i++) {
            // Only 3 mB arrives each tick, so a use of exactly 3 after 200 ticks shows the turbine
            // expands what it gets and keeps no minimum draw.
            t.fillSteam(new FluidStack(AllNuclearFluids.STEAM.get(), 3), IFluidHandler.FluidAction.EXECUTE);
            NuclearTestHost.tick(1);
        }
        assertEquals(3, t.getCurrentUse(), "the turbine expands the steam it is fed");
        assertTrue(t.getGeneratedSpeed() != 0 && t.calculateAddedStressCapacity() > 0,
                "the steam it expands turns the rotor: " + t.getGeneratedSpeed());
    }

    @Test
    void aRunningTurbineKeepsTurningOverAReload() {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.TURBINE.spawn(level, NuclearTestHost.area(21900), false);
        AbstractTurbineControllerBlockEntity t = (AbstractTurbineControllerBlockEntity) level.getBlockEntity(s.controller());
        // No settling ticks before feeding; 40 ticks of steam are enough to get the rotor turning.
        for (int i = 0; i < 40; i++) {
            t.fillSteam(new FluidStack(AllNuclearFluids.STEAM.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
            NuclearTestHost.tick(1);
        }
        assertTrue(t.getSpeed() != 0, "steam turns the rotor");
        // As a chunk reload does, with a copy that notes each change of its speed.
        CompoundTag saved = t.saveWithFullMetadata(level.registryAccess());
        level.removeBlockEntity(s.controller());
        List<Float> speeds = new ArrayList<>();
        // The anonymous copy records its speed each time onSpeedChanged fires, so an empty list
        // proves loading restored the speed without any change notice.
        var copy = new TurbineOutputBlockEntity(s.controller(), t.getBlockState()) {
            @Override
            public void onSpeedChanged(float previousSpeed) {
                super.onSpeedChanged(previousSpeed);
                speeds.add(getSpeed());
            }
        };
        // Loading comes before setBlockEntity, so the saved speed is already in place when the
        // level takes the copy.
        copy.loadWithComponents(saved, level.registryAccess());
        level.setBlockEntity(copy);
        NuclearTestHost.tick(2);
        assertEquals(List.of(), speeds, "the reloaded turbine neither stops nor starts its shaft line again");
    }

    @Test
    void aClientSeesTheCondensateRiseThroughTheGoggles() {
        ServerLevel level = NuclearTestHost.level();
        // A one-element array lets the anonymous override write the last tag out of its closure.
        CompoundTag[] sent = new CompoundTag[1];
        TurbineOutputBlockEntity t = keepingWhatItSends(883, sent);
        NuclearTestHost.tick(5);
        // Feeding exactly the structure's throughput limit each tick runs it flat out, so
        // condensate builds fast.
        int limit = t.getStructure().orElseThrow().throughputLimit();
        for (int i = 0; i < 100; i++) {
            t.fillSteam(new FluidStack(AllNuclearFluids.STEAM.get(), limit), IFluidHandler.FluidAction.EXECUTE);
            NuclearTestHost.tick(1);
        }
        var client = new TurbineOutputBlockEntity(t.getBlockPos(), t.getBlockState());
        NuclearTestHost.onClient(client, sent[0]);
        List<Component> goggles = NuclearTestHost.goggles(client);
        int condensate = t.getCondensateTank().getFluidAmount();
        // Over 2000 mB makes the reading meaningful; the client only has to see more than half,
        // because the last sent tag may lag the server's tank.
        assertTrue(condensate > 2000 && client.getCondensateTank().getFluidAmount() > condensate / 2,
                "the client reads about the " + condensate + " mB of condensate: " + goggles);
    }

    @Test
    void aClientSeesTheBladesAnEarthquakeWoreWhileTheTurbineRunsSteadily() {
        ServerLevel level = NuclearTestHost.level();
        CompoundTag[] sent = new CompoundTag[1];
        TurbineOutputBlockEntity t = keepingWhatItSends(3304, sent);
        for (int i = 0; i < 400; i++) {
            // The quake strikes halfway through, three blocks east at strength 5.0, and steady
            // running follows for 200 more ticks.
            if (i == 200) Earthquakes.strike(level, t.getBlockPos().east(3), 5.0);
            t.fillSteam(new FluidStack(AllNuclearFluids.STEAM.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
            // Emptying condensate every tick keeps a full condensate tank from stopping the
            // turbine (see TurbineRulesTest).
            t.getCondensateTank().setFluid(FluidStack.EMPTY);
            NuclearTestHost.tick(1);
        }
        var client = new TurbineOutputBlockEntity(t.getBlockPos(), t.getBlockState());
        NuclearTestHost.onClient(client, sent[0]);
        // Health is compared at percent resolution, so a small drift after the last send does not
        // fail the check.
        assertEquals(Math.round(t.bladeWear().health() * 100), Math.round(client.bladeWear().health() * 100),
                "the client reads the blades the quake wore: " + NuclearTestHost.goggles(client));
    }

    @Test
    void aClientsGogglesSeeAPortLoseItsTurbineWhenTheControllerIsBroken() {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.TURBINE.spawn(level, NuclearTestHost.area(6600), false);
        BlockPos at = null;
        // Scans the whole spawned bounds; if several fluid ports exist, the last one found is
        // kept.
        for (BlockPos p : BlockPos.betweenClosed(s.bounds().minX(), s.bounds().minY(), s.bounds().minZ(),
                s.bounds().maxX(), s.bounds().maxY(), s.bounds().maxZ())) {
            if (level.getBlockEntity(p) instanceof TurbineFluidPortBlockEntity) at = p.immutable();
        }
        CompoundTag[] sent = new CompoundTag[1];
        // This port subclass stores its update tag each time it marks itself changed, so sent[0]
        // always holds the newest state.
        var port = new TurbineFluidPortBlockEntity(at, level.getBlockState(at)) {
            @Override
            public void setChanged() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        level.setBlockEntity(port);
        // 21 ticks give the port time to find its controller and record Linked.
        NuclearTestHost.tick(21);
        assertTrue(sent[0] != null && sent[0].getBoolean("Linked"), "the port finds its turbine");
        level.removeBlock(s.controller(), false);
        // A pipe beside the port reads what it holds, as it does every tick.
        NuclearTestHost.fluids(at, Direction.UP).getFluidInTank(0);
        // 41 ticks give the port time to notice the lost controller and mark itself changed again.
        NuclearTestHost.tick(41);
        var client = NuclearTestHost.onClient(new TurbineFluidPortBlockEntity(at, port.getBlockState()), sent[0]);
        // The status is the last goggles line, matched exactly, with its two-space indent.
        assertEquals("  Status: No turbine", NuclearTestHost.goggles(client).getLast().getString(),
                "the client's goggles see the turbine gone");
    }

    @Test
    void aClientComingIntoViewDrawsTheSteamAlreadyInTheTurbine() {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.TURBINE.spawn(level, NuclearTestHost.area(23101), false);
        AbstractTurbineControllerBlockEntity t = (AbstractTurbineControllerBlockEntity) level.getBlockEntity(s.controller());
        // Steam is put in before any tick, so the tag below already carries a filled tank.
        t.fillSteam(new FluidStack(AllNuclearFluids.STEAM.get(), 4000), IFluidHandler.FluidAction.EXECUTE);
        // A client loading the chunk gets the turbine with its steam; from its first tick it draws that fill, not a rise from empty.
        var client = NuclearTestHost.onClient(new TurbineOutputBlockEntity(t.getBlockPos(), t.getBlockState()),
                t.getUpdateTag(level.registryAccess()));
        // One client tick, after which the drawn level must already equal the fill.
        client.tick();
        float fill = (float) client.getSteamTank().getFluidAmount() / client.getSteamTank().getCapacity();
        assertTrue(fill > 0, "the client has the steam");
        // Value at partial tick 0 must match the tank fraction within 1e-6, so the chaser starts
        // at its target and does not rise from zero.
        assertEquals(fill, client.steamLevel.getValue(0f), 1e-6f, "the steam is drawn at its fill from the first frame");
    }

    /** A turbine spawned in the test area whose controller keeps in {@code sent} the update tag it last sent. */
    private static TurbineOutputBlockEntity keepingWhatItSends(int slot, CompoundTag[] sent) {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.TURBINE.spawn(level, NuclearTestHost.area(slot), false);
        // sendData is replaced with capturing the tag, so the test reads what a client would
        // receive.
        var t = new TurbineOutputBlockEntity(s.controller(), level.getBlockState(s.controller())) {
            @Override
            public void sendData() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        // Replaces the spawned controller at the same position, so this recording copy is the one
        // the level ticks.
        level.setBlockEntity(t);
        return t;
    }
}
