/*
 * Drives reactor accidents in the shared test world and checks what they leave behind. The cases
 * are a core melted into corium, a rebuilt core melting again, the slag and legacy-explosion
 * variants, hydrogen made by hot cladding and its ignition in a sealed building, and corium
 * pouring onto a core catcher. The last is steam flashing off a dry molten core. The private melt
 * helper triggers most of them: it overheats the core, sets its fission products and ticks so the
 * controller reacts. Tests that change static PwrConfig fields restore them in finally blocks,
 * because every test shares one configuration.
 */
package org.solbenex.create_nuclearindustry.reactor;

import java.util.List;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentLog;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentType;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.display.ReactorReadout;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.accident.CoriumBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.accident.CoriumModel;
import org.solbenex.create_nuclearindustry.reactor.pwr.accident.ReactorBuilding;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.radiation.contamination.ContaminationData;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Accidents: hot cladding makes hydrogen; a core past its meltdown temperature melts into corium, which melts down to a core catcher; water on a molten dry core flashes off. */
class MeltdownTest {

    @Test
    void anOverheatedCoreMeltsItsRodsIntoCorium() throws Exception {
        // Each test passes a different number to area, so its structures do not overlap those of
        // other tests in the shared level.
        BlockPos origin = NuclearTestHost.area(28);
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, true);
        melt(r);
        var level = NuclearTestHost.level();
        // Offset (1,1,1) is a rod cell inside the casing; (2,2,0) lies on the outer face at z 0,
        // which must still be casing after the melt.
        assertTrue(level.getBlockState(origin.offset(1, 1, 1)).is(PwrRegistry.CORIUM.get()), "a fuel rod became corium");
        assertTrue(level.getBlockState(origin.offset(2, 2, 0)).is(AllNuclearBlocks.REACTOR_CASING.get()), "the shell stands");
        assertEquals(0, r.getPhysicsSimulator().getLoadedAssemblyCount(), "the fuel is lost");
        assertTrue(r.isScramRequested(), "a melted core is scrammed");
        // The incident is matched on three fields at once: its type, the controller's position and
        // an INES level of exactly 7.
        assertTrue(IncidentLog.get(level.getServer()).incidents().stream().anyMatch(i -> i.type() == IncidentType.MELTDOWN
                && i.pos().equals(r.getBlockPos()) && i.ines() == 7), "the log holds the meltdown, at 7 with no containment");
        // Twenty-five more ticks give the controller time to find its rods gone and stop being
        // formed.
        NuclearTestHost.tick(25);
        assertFalse(r.isFormed(), "and no longer a working reactor");
    }

    @Test
    void aCoreRebuiltAndRefuelledAfterAMeltdownMeltsAgain() throws Exception {
        BlockPos origin = NuclearTestHost.area(713);
        var level = NuclearTestHost.level();
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, true);
        melt(r);
        // The operator clears the corium, puts new fuel channels in and lets the core cool.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(1, 1, 1), origin.offset(3, 3, 3))) {
            if (level.getBlockState(pos).is(PwrRegistry.CORIUM.get())) {
                level.setBlock(pos, AllNuclearBlocks.URANIUM_ROD.get().defaultBlockState(), 3);
            }
        }
        // Both thermal temperatures go back to 20 and the fission products to zero. The rebuilt
        // core then starts cold, with none of the old heat that could melt it again before
        // refuelling.
        r.getPhysicsSimulator().core().thermal().restore(20.0, 20.0);
        r.getPhysicsSimulator().setFissionProducts(0.0, 0.0, 0.0);
        // Formation is requested directly, with null for its argument, so the rebuilt structure is
        // a reactor again before the fuel goes in.
        r.attemptFormation(null);
        // Six assemblies go into slot 0; the assertion after five ticks expects all six loaded
        // into the simulator.
        r.getFuelInventory().setStackInSlot(0, new ItemStack(AllNuclearItems.URANIUM_REACTOR_FUEL.get(), 6));
        NuclearTestHost.tick(5);
        assertEquals(6, r.getPhysicsSimulator().getLoadedAssemblyCount(), "the rebuilt core takes its new fuel in the outage");
        melt(r);
        assertTrue(level.getBlockState(origin.offset(1, 1, 1)).is(PwrRegistry.CORIUM.get()), "overheated again, it melts again");
        assertEquals(0, r.getPhysicsSimulator().getLoadedAssemblyCount(), "and its fuel is lost");
    }

    @Test
    void withCoriumOffTheRodsTurnToSlagAndTheLegacyMeltdownBlowsTheCoreOut() throws Exception {
        var level = NuclearTestHost.level();
        // The flag's starting value is saved here so the finally block can put it back;
        // legacyMeltdown is simply cleared there.
        boolean corium = PwrConfig.corium;
        try {
            PwrConfig.corium = false;
            BlockPos slag = NuclearTestHost.area(700);
            // With corium off, melting must freeze the rod cell in place as solidified corium
            // instead of turning it into flowing corium.
            melt(FissionReactorTest.spawn(slag, true));
            assertTrue(level.getBlockState(slag.offset(1, 1, 1)).is(PwrRegistry.SOLIDIFIED_CORIUM.get()), "the rod froze to slag where it stood");

            PwrConfig.corium = true;
            // legacyMeltdown wins over corium being on: the rod cell and the shell face at (2,2,0)
            // both end up as air.
            PwrConfig.legacyMeltdown = true;
            BlockPos blown = NuclearTestHost.area(701);
            melt(FissionReactorTest.spawn(blown, true));
            assertTrue(level.getBlockState(blown.offset(1, 1, 1)).isAir(), "no corium: the rod is blown away");
            assertTrue(level.getBlockState(blown.offset(2, 2, 0)).isAir(), "and the shell with it");
            var events = ContaminationData.get(level).events();
            // The newest contamination event is the meltdown's fallout; a radius above 16 is where
            // the test draws the line against any filtered release.
            assertTrue(events.get(events.size() - 1).radius() > 16, "the fallout is wider than any filtered release");
        } finally {
            PwrConfig.corium = corium;
            PwrConfig.legacyMeltdown = false;
        }
    }

    @Test
    void aMeltdownSetsOffTheHydrogenGatheredInItsBuilding() throws Exception {
        var level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(562);
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, true);
        // Builds a hollow stone box from (-3,-1,-3) to (7,7,7) around the reactor. A cell is set
        // only when one of its coordinates sits on a face, so the inside stays air and can seal as
        // a building.
        for (int x = -3; x <= 7; x++) {
            for (int y = -1; y <= 7; y++) {
                for (int z = -3; z <= 7; z++) {
                    if (x == -3 || x == 7 || y == -1 || y == 7 || z == -3 || z == 7) {
                        level.setBlock(origin.offset(x, y, z), Blocks.STONE.defaultBlockState(), 3);
                    }
                }
            }
        }
        // Five ticks let the reactor's accident model find the new room before any hydrogen is
        // released.
        NuclearTestHost.tick(5);
        double chance = PwrConfig.hydrogenIgnitionChance;
        var near = NuclearTestHost.player(origin.offset(6, 0, 6));
        var witness = NuclearTestHost.loggedIn("witness", origin.offset(-6, 0, -6));
        try {
            // With the ignition chance at 0, the gathered hydrogen can only go off through the
            // meltdown itself, never from a random spark while it builds up.
            PwrConfig.hydrogenIgnitionChance = 0.0;
            var building = r.getAccidents().building();
            // A first release of 1.0 mol at 293.15 K. The sealed check comes right after it, and
            // only then is the room's totalMoles read for the measured release.
            r.getAccidents().releaseHydrogen(level, 1.0, 293.15);
            assertTrue(building.sealed(), "the stone room around the reactor holds the hydrogen");
            // Five percent of the room's moles are added as hydrogen. With no spark chance, two
            // ticks must pass without an explosion.
            r.getAccidents().releaseHydrogen(level, building.model().totalMoles() * 0.05, 293.15);
            NuclearTestHost.tick(2);
            assertEquals(0, building.explosions(), "5% of hydrogen waits for a spark");
            melt(r);
            assertEquals(1, building.explosions(), "the meltdown sets it off");
            assertTrue(near.receivedMessages.stream().anyMatch(m -> m.getContents() instanceof TranslatableContents t
                    && t.getKey().equals("create_nuclearindustry.reactor.message.building_explosion")), "and players near are told");
            assertTrue(NuclearTestHost.granted(witness, "meltdown")
                    && NuclearTestHost.granted(witness, "hydrogen_explosion"), "a player near witnesses the meltdown and the explosion");
        } finally {
            PwrConfig.hydrogenIgnitionChance = chance;
            near.discard();
            // Logged-in test players are taken off the server's player list; otherwise they would
            // still be there for later tests on the same server.
            witness.getServer().getPlayerList().remove(witness);
        }
    }

    @Test
    void aMonitorSetInTheHallTakesItsHydrogenReadingOver() throws Exception {
        var level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(9792);
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, true);
        // The same hollow stone shell as the previous test, written as one pass over the whole box
        // that keeps only cells on a face.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-3, -1, -3), origin.offset(7, 7, 7))) {
            if (pos.getX() == origin.getX() - 3 || pos.getX() == origin.getX() + 7 || pos.getY() == origin.getY() - 1
                    || pos.getY() == origin.getY() + 7 || pos.getZ() == origin.getZ() - 3 || pos.getZ() == origin.getZ() + 7) {
                level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
            }
        }
        NuclearTestHost.tick(5);
        var building = r.getAccidents().building();
        r.getAccidents().releaseHydrogen(level, 1.0, 293.15);
        // Three percent of the room's moles as hydrogen; a reading above 0.02 afterwards shows it
        // stayed in the closed hall.
        r.getAccidents().releaseHydrogen(level, building.model().totalMoles() * 0.03, 293.15);
        NuclearTestHost.tick(2);
        assertTrue(r.getBuildingHydrogen() > 0.02, "the closed hall holds the hydrogen: " + r.getBuildingHydrogen());
        // The readout is the fraction times 100 with one decimal and a percent sign, so 0.031
        // reads "3.1%". Locale.ROOT keeps the decimal mark a dot whatever the machine's locale.
        assertEquals(String.format(Locale.ROOT, "%.1f%%", r.getBuildingHydrogen() * 100), ReactorReadout.BUILDING_HYDROGEN.read(r).getString(),
                "a Display Link reads the hall's hydrogen");
        // The operator sets a Containment Monitor in the hall, which seals as a containment around the reactor.
        BlockPos plate = origin.offset(-2, 0, -2);
        level.setBlock(plate, PwrRegistry.CONTAINMENT_MONITOR.get().defaultBlockState(), 3);
        // A hundred and twenty ticks give the monitor time to survey the hall and seal it.
        NuclearTestHost.tick(120);
        var monitor = (ContainmentMonitorBlockEntity) level.getBlockEntity(plate);
        assertTrue(monitor.sealed() && r.plantReadings().containmentPressure() > 0, "the reactor reads the containment now");
        // One full survey interval of the reactor building later, the building's own hydrogen
        // reading is 0, though the monitor still holds the gas.
        NuclearTestHost.tick(ReactorBuilding.SURVEY_INTERVAL);
        assertEquals(0.0, r.getBuildingHydrogen(), "and no building hydrogen beside the monitor's " + monitor.getHydrogen());
    }

    private static void melt(ReactorBlockEntity r) {
        // Adds 4200 of heat at once and sets the fission products to 0, 0 and 60, then ticks five
        // times so the controller acts on the overheated core. Every melting test goes through
        // here, so changing these figures changes all of them.
        r.getPhysicsSimulator().applyExternalHeat(4200.0);
        r.getPhysicsSimulator().setFissionProducts(0.0, 0.0, 60.0);
        NuclearTestHost.tick(5);
    }

    @Test
    void hotCladdingInSteamMakesHydrogen() throws Exception {
        ReactorBlockEntity r = FissionReactorTest.spawn(NuclearTestHost.area(505), false);
        // Eight thousand mB of water gives the hot cladding steam to react with.
        r.fillCoolant(new FluidStack(Fluids.WATER, 8000), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(2);
        assertEquals(0, r.getAccidents().hydrogenMade(), "cool cladding makes none");
        // Heat 400 past the oxidation temperature puts the cladding well inside the range where it
        // reacts.
        r.getPhysicsSimulator().applyExternalHeat(PwrConfig.oxidationTemperature + 400.0);
        NuclearTestHost.tick(5);
        assertTrue(r.getAccidents().hydrogenMade() > 0, "zirconium past its oxidation point reacts with the steam");
        // The same core whose oxidation gives off no heat ends up cooler.
        double hot = r.getCoreTemperature(), heat = PwrConfig.oxidationHeat;
        // A second reactor in its own area gets the same water and the same heat, but with
        // oxidationHeat at 0. Any gap in temperature then comes from the oxidation.
        ReactorBlockEntity cold = FissionReactorTest.spawn(NuclearTestHost.area(35300), false);
        cold.fillCoolant(new FluidStack(Fluids.WATER, 8000), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(2);
        try {
            PwrConfig.oxidationHeat = 0.0;
            cold.getPhysicsSimulator().applyExternalHeat(PwrConfig.oxidationTemperature + 400.0);
            NuclearTestHost.tick(5);
        } finally {
            PwrConfig.oxidationHeat = heat;
        }
        // The 0.1 margin keeps a rounding-sized difference from passing as heat from the
        // oxidation.
        assertTrue(hot > cold.getCoreTemperature() + 0.1, "the oxidation heats the core: " + hot + " against " + cold.getCoreTemperature());
    }

    @Test
    void coriumMeltsThroughTheFloorAndFreezesOnACoreCatcher() {
        var level = NuclearTestHost.level();
        // The pour sits two blocks above the area origin so that a core catcher and one stone
        // block fit under it: catcher, stone, then corium.
        BlockPos pour = NuclearTestHost.area(503).above(2);
        level.setBlock(pour.below(2), PwrRegistry.CORE_CATCHER.get().defaultBlockState(), 3);
        level.setBlock(pour.below(), Blocks.STONE.defaultBlockState(), 3);
        // The corium block starts at MAX_ENERGY, the most its model allows, to melt through the
        // single stone block.
        level.setBlock(pour, CoriumBlock.withEnergy(CoriumModel.MAX_ENERGY), 3);
        var witness = NuclearTestHost.loggedIn("witness", pour.offset(-4, 0, -4));
        try {
            // Two hundred ticks for the corium to melt the stone, sink into its place and freeze
            // on the catcher below.
            NuclearTestHost.tick(200);
            assertTrue(NuclearTestHost.granted(witness, "corium_caught"), "a player near sees the catcher freeze it");
        } finally {
            witness.getServer().getPlayerList().remove(witness);
        }
        assertTrue(level.getBlockState(pour).isAir(), "the pour left its place");
        assertTrue(level.getBlockState(pour.below()).is(PwrRegistry.SOLIDIFIED_CORIUM.get()), "it melted the stone and froze there");
        assertTrue(level.getBlockState(pour.below(2)).is(PwrRegistry.CORE_CATCHER.get()), "the catcher held");
    }

    @Test
    void waterPouredOnAMoltenDryCoreFlashesOffAndQuenchesIt() throws Exception {
        ReactorBlockEntity r = FissionReactorTest.spawn(NuclearTestHost.area(52), false);
        // The core has no coolant. It is heated 400 past the steam-explosion temperature and given
        // fission products so it is still past that point after five ticks.
        r.getPhysicsSimulator().applyExternalHeat(PwrConfig.steamExplosionTemperature + 400.0);
        r.getPhysicsSimulator().setFissionProducts(0.0, 0.0, 30.0);
        NuclearTestHost.tick(5);
        double hot = r.getCoreTemperature();
        assertTrue(hot > PwrConfig.steamExplosionTemperature, "the dry core is past the steam-explosion point");
        // Four thousand mB of water go onto the dry core; three ticks later none of it may be left
        // as coolant.
        r.fillCoolant(new FluidStack(Fluids.WATER, 4000), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(3);
        assertEquals(0, r.getCoolantAmount(), "the water flashed off at once");
        // Quenching here means the core ends at least 300 below the temperature read before the
        // water went in.
        assertTrue(r.getCoreTemperature() < hot - 300.0, "quenching the core: " + hot + " -> " + r.getCoreTemperature());
    }

    @Test
    void theWitherAndTheDragonCannotBreakTheUnbreakableBlocks() {
        // Only starts the host, so the blocks and tags below are registered before they are read.
        NuclearTestHost.level();
        // Corium and the creative generator are unbreakable (hardness -1): the game spares such blocks from the wither
        // and the dragon by tag alone.
        for (var block : List.of(PwrRegistry.CORIUM.get(), org.solbenex.create_nuclearindustry.energy.EnergyRegistry.CREATIVE_RF_GENERATOR.get())) {
            for (String tag : new String[]{"wither_immune", "dragon_immune"}) {
                // Builds the vanilla tag keys minecraft:wither_immune and minecraft:dragon_immune
                // and checks that each block's default state carries both.
                assertTrue(block.defaultBlockState().is(net.minecraft.tags.BlockTags.create(
                        net.minecraft.resources.ResourceLocation.withDefaultNamespace(tag))), block + " is in #minecraft:" + tag);
            }
        }
    }
}
