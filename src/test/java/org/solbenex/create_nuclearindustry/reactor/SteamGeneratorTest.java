/*
 * Drives steam generators spawned by StructurePreset.STEAM_GENERATOR and checks boiling, heat
 * accounting, running dry, tube wear and rupture, incident logging, and what the goggles show on
 * the server and the client. Tests fill the controller's tanks directly or through port fluid
 * handlers found from the preset's feet position, advance the shared level with
 * NuclearTestHost.tick, and read totals, wear and goggle lines back. Client tests build a second
 * controller at the same position and feed it the server's update tag, so the check is on what
 * that tag carries. Each test spawns in its own area, and the private helpers pick goggle lines by
 * key suffix.
 */
package org.solbenex.create_nuclearindustry.reactor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.commands.StructurePreset;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.gametest.SteamGeneratorTestBuilder;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentLog;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentType;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorPortBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorPortRole;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The steam generator as the spawn command builds it: hot primary boils feedwater, and without water it runs dry. */
class SteamGeneratorTest {

    @Test
    void steamGeneratorBoilsFeedwaterWithHotPrimary() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(26);
        StructurePreset.Spawned s = StructurePreset.STEAM_GENERATOR.spawn(level, origin, false);
        assertTrue(StructurePreset.formed(level, s.controller()), "the steam generator forms");
        // feet, one block in from the origin on x and z, is the point SteamGeneratorTestBuilder
        // locates each port from.
        BlockPos feet = origin.offset(1, 0, 1);
        NuclearTestHost.tick(5);
        // fill returns the amount accepted, so asserting 8000 and 16000 proves each port took all
        // of it rather than a part.
        assertEquals(8000, NuclearTestHost.fluids(SteamGeneratorTestBuilder.primaryIn(feet), Direction.UP).fill(
                new FluidStack(AllNuclearFluids.HOT_PRIMARY_COOLANT.get(), 8000), IFluidHandler.FluidAction.EXECUTE));
        assertEquals(16000, NuclearTestHost.fluids(SteamGeneratorTestBuilder.feedIn(feet), Direction.UP).fill(
                new FluidStack(Fluids.WATER, 16000), IFluidHandler.FluidAction.EXECUTE));
        NuclearTestHost.tick(60);
        var sg = (SteamGeneratorControllerBlockEntity) level.getBlockEntity(s.controller());
        assertTrue(sg.getTotalSteam() > 100, "it makes steam, made " + sg.getTotalSteam());
        // SIMULATE only asks what draining 100 mB would give and leaves the tank as it is; isSteam
        // then checks that result from the port at height 4.
        assertTrue(NuclearFluidHelper.isSteam(NuclearTestHost.fluids(SteamGeneratorTestBuilder.steamOut(feet, 4), Direction.UP)
                .drain(100, IFluidHandler.FluidAction.SIMULATE)), "steam comes out of the steam port");
    }

    @Test
    void itsHeatReadsInTheMegawattsThePrimaryItCoolsCarries() {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.STEAM_GENERATOR.spawn(level, NuclearTestHost.area(23900), false);
        var sg = (SteamGeneratorControllerBlockEntity) level.getBlockEntity(s.controller());
        NuclearTestHost.tick(5);
        sg.getHotTank().fill(new FluidStack(AllNuclearFluids.HOT_PRIMARY_COOLANT.get(), 8000), IFluidHandler.FluidAction.EXECUTE);
        sg.getFeedTank().fill(new FluidStack(Fluids.WATER, 8000), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(10);
        // Ten ticks of boiling run first; then the cooled total is measured across exactly one
        // tick.
        long before = sg.getTotalCooled();
        NuclearTestHost.tick(1);
        // A mB of primary carries what boils a mB in the core, as the reactor hands it its heat.
        double mw = (sg.getTotalCooled() - before)
                * org.solbenex.create_nuclearindustry.reactor.physics.ReactorPhysicsSimulator.boilHeatPerMb() * 20.0;
        float shown = sg.plantSample().value(4);
        // Requiring mw above zero means a generator that cooled nothing fails rather than passing
        // on zero against zero.
        assertTrue(mw > 0 && Math.abs(shown - mw) < mw * 0.1, "heat reads " + shown + " MW, the primary carries " + mw + " MW");
    }

    @Test
    void withoutFeedwaterItBoilsWhatItHasThenRunsDry() {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.STEAM_GENERATOR.spawn(level, NuclearTestHost.area(48), false);
        var sg = (SteamGeneratorControllerBlockEntity) level.getBlockEntity(s.controller());
        NuclearTestHost.tick(5);
        sg.getHotTank().fill(new FluidStack(AllNuclearFluids.HOT_PRIMARY_COOLANT.get(), 8000), IFluidHandler.FluidAction.EXECUTE);
        sg.getFeedTank().fill(new FluidStack(Fluids.WATER, 300), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(145);
        // There is 300 mB of feed and 145 ticks to boil it: some steam must be made, and never
        // more than the 300 mB that went in.
        assertTrue(sg.getTotalSteam() > 0 && sg.getTotalSteam() <= 300, "it boils what water it has, made " + sg.getTotalSteam());
        // The cooled total is taken once the water is gone. It must not move in 50 more ticks
        // while hot primary is still in the tank, so cooling stops for lack of water, not of
        // primary.
        long cooled = sg.getTotalCooled();
        NuclearTestHost.tick(50);
        assertEquals(cooled, sg.getTotalCooled(), "dry tubes stop cooling the primary");
        assertTrue(sg.getHotTank().getFluidAmount() > 0, "hot primary is left in the tubes");
        assertTrue(sg.isDry(), "it reports itself dry");
    }

    @Test
    void heavyWaterFedOntoLightSteamIsNotBoiledAway() {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.STEAM_GENERATOR.spawn(level, NuclearTestHost.area(8802), false);
        var sg = (SteamGeneratorControllerBlockEntity) level.getBlockEntity(s.controller());
        NuclearTestHost.tick(5);
        // Light steam is still in the steam tank when the feed is changed over to heavy water.
        sg.getSteamTank().fill(new FluidStack(AllNuclearFluids.STEAM.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
        sg.getHotTank().fill(new FluidStack(AllNuclearFluids.HOT_PRIMARY_COOLANT.get(), 8000), IFluidHandler.FluidAction.EXECUTE);
        sg.getFeedTank().fill(new FluidStack(AllNuclearFluids.HEAVY_WATER.get(), 4000), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(60);
        // Both figures are measured from the starting 4000 and 1000 mB, so heavy water that left
        // the feed tank without landing in the steam tank would make them differ.
        int boiledAway = 4000 - sg.getFeedTank().getFluidAmount();
        int steamGained = sg.getSteamTank().getFluidAmount() - 1000;
        assertEquals(boiledAway, steamGained, "every mB of feedwater that leaves is in the steam tank");
    }

    @Test
    void tubesBoilingDryWearFourTimesFaster() {
        // 600 and 490 mB lie either side of the 500 mB the two bundles need to be wet; the check
        // accepts drying wear above 3.5 times the wet wear.
        double wet = tubeWear(56, 600);
        double drying = tubeWear(57, 490);
        assertTrue(wet > 0 && drying > 3.5 * wet, "wet tubes wore " + wet + ", drying tubes " + drying);
    }

    /** The tube wear of a spawned generator run 100 ticks on hot primary with its feed held at {@code feed} mB. */
    private static double tubeWear(int area, int feed) {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.STEAM_GENERATOR.spawn(level, NuclearTestHost.area(area), false);
        var sg = (SteamGeneratorControllerBlockEntity) level.getBlockEntity(s.controller());
        NuclearTestHost.tick(5);
        // All four tanks are reset before every tick, so each of the 100 ticks boils under the
        // same conditions: 4000 mB of hot primary, empty outlet and steam tanks, and the feed held
        // at feed.
        for (int t = 0; t < 100; t++) {
            sg.getHotTank().setFluid(new FluidStack(AllNuclearFluids.HOT_PRIMARY_COOLANT.get(), 4000));
            sg.tankFor(SteamGeneratorPortRole.PRIMARY_OUT).setFluid(FluidStack.EMPTY);
            sg.getFeedTank().setFluid(new FluidStack(Fluids.WATER, feed));
            sg.getSteamTank().setFluid(FluidStack.EMPTY);
            NuclearTestHost.tick(1);
        }
        // One minus health is the wear reported after the run; for example, a health of 0.98 gives
        // 0.02.
        return 1.0 - sg.tubeWear().health();
    }

    @Test
    void aTubeThatBurstsFromWearIsLoggedAsATubeRupture() {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.STEAM_GENERATOR.spawn(level, NuclearTestHost.area(5720), false);
        var sg = (SteamGeneratorControllerBlockEntity) level.getBlockEntity(s.controller());
        NuclearTestHost.tick(5);
        // Loading a tag whose Tube entry is 0.0 into the wear tracker starts the bundle fully worn
        // without boiling it first.
        net.minecraft.nbt.CompoundTag worn = new net.minecraft.nbt.CompoundTag();
        worn.putDouble("Tube", 0.0);
        sg.tubeWear().load(worn, "Tube");
        // A worn-out bundle fails a roll now and then (0.4% a second); boil until it does.
        for (int t = 0; t < 100_000 && !sg.tubeWear().failed(); t++) {
            sg.getHotTank().setFluid(new FluidStack(AllNuclearFluids.HOT_PRIMARY_COOLANT.get(), 4000));
            sg.tankFor(SteamGeneratorPortRole.PRIMARY_OUT).setFluid(FluidStack.EMPTY);
            sg.getFeedTank().setFluid(new FluidStack(Fluids.WATER, 4000));
            sg.getSteamTank().setFluid(FluidStack.EMPTY);
            sg.tick();
        }
        assertTrue(sg.tubeWear().failed(), "the worn tubes burst");
        // The log is read from the server and matched on both type and this controller's position,
        // so a rupture logged by another generator in the shared level does not count.
        assertTrue(IncidentLog.get(level.getServer()).incidents().stream().anyMatch(i -> i.type() == IncidentType.SG_TUBE_RUPTURE
                && i.pos().equals(s.controller())), "the incident log has the tube rupture");
    }

    @Test
    void aClientSeesTheFormedSteamGeneratorThroughItsGoggles() {
        ServerLevel level = NuclearTestHost.level();
        // A logged-in player four blocks off on x and z is present before the spawn, and is
        // removed from the player list in finally so later tests do not meet it.
        var near = NuclearTestHost.loggedIn("builder", NuclearTestHost.area(887).offset(-4, 0, -4));
        StructurePreset.Spawned s;
        try {
            s = StructurePreset.STEAM_GENERATOR.spawn(level, NuclearTestHost.area(887), false);
            NuclearTestHost.tick(5);
            assertTrue(NuclearTestHost.granted(near, "steam_generator"), "a player near sees it form");
        } finally {
            near.getServer().getPlayerList().remove(near);
        }
        var sg = (SteamGeneratorControllerBlockEntity) level.getBlockEntity(s.controller());
        sg.getFeedTank().fill(new FluidStack(Fluids.WATER, sg.getFeedTank().getCapacity()), IFluidHandler.FluidAction.EXECUTE);
        // A fresh controller at the same position and state acts as the client; onClient hands it
        // the server's update tag, so its goggles show only what that tag carried.
        var client = new SteamGeneratorControllerBlockEntity(s.controller(), sg.getBlockState());
        NuclearTestHost.onClient(client, sg.getUpdateTag(level.registryAccess()));
        List<Component> goggles = NuclearTestHost.goggles(client);
        List<Object[]> size = goggles.stream().map(Component::getContents)
                .filter(c -> c instanceof TranslatableContents t && t.getKey().endsWith("goggles.size"))
                .map(c -> ((TranslatableContents) c).getArgs()).toList();
        // Exactly one size line means the client shows the formed state. The feed line's first two
        // arguments must match once the tank has been filled to its capacity.
        assertEquals(1, size.size(), "the client's goggles show the formed generator, not " + goggles);
        Object[] feed = goggles.stream().map(Component::getContents)
                .filter(c -> c instanceof TranslatableContents t && t.getKey().endsWith("goggles.feed"))
                .map(c -> ((TranslatableContents) c).getArgs()).findFirst().orElseThrow();
        assertEquals(feed[0], feed[1], "a full feed tank reads full on the client");
    }

    @Test
    void aClientSeesWhyTheSteamGeneratorDidNotForm() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(881);
        StructurePreset.Spawned s = StructurePreset.STEAM_GENERATOR.spawn(level, origin, false);
        var sg = (SteamGeneratorControllerBlockEntity) level.getBlockEntity(s.controller());
        NuclearTestHost.tick(5);
        // Removing the feed inlet breaks the casing. After five ticks, the server's second goggle
        // line must carry the error.casing key, and the client's second line the same contents.
        level.removeBlock(SteamGeneratorTestBuilder.feedIn(origin.offset(1, 0, 1)), false);
        NuclearTestHost.tick(5);
        List<Component> server = NuclearTestHost.goggles(sg);
        var client = new SteamGeneratorControllerBlockEntity(s.controller(), sg.getBlockState());
        NuclearTestHost.onClient(client, sg.getUpdateTag(level.registryAccess()));
        List<Component> goggles = NuclearTestHost.goggles(client);
        assertTrue(((TranslatableContents) server.get(1).getContents()).getKey().endsWith("error.casing"), "" + server);
        assertEquals(server.get(1).getContents(), goggles.get(1).getContents(), "the client tells the same reason");
    }

    @Test
    void aBurstTubeShowsAsATubeRuptureOnTheClientsGoggles() {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.STEAM_GENERATOR.spawn(level, NuclearTestHost.area(877), false);
        var sg = (SteamGeneratorControllerBlockEntity) level.getBlockEntity(s.controller());
        NuclearTestHost.tick(5);
        // rupture is called directly and the update tag is taken right after with no tick between,
        // so the rupture must be in the tag at once.
        sg.rupture();
        var client = new SteamGeneratorControllerBlockEntity(s.controller(), sg.getBlockState());
        NuclearTestHost.onClient(client, sg.getUpdateTag(level.registryAccess()));
        List<Component> goggles = NuclearTestHost.goggles(client);
        assertTrue(goggles.stream().anyMatch(c -> c.getContents() instanceof TranslatableContents t
                && t.getKey().equals("create_nuclearindustry.steam_generator.goggles.rupture")),
                "the goggles tell of the tube rupture: " + goggles);
    }

    @Test
    void aBurstGeneratorWhoseSteamIsDrawnOffReadsTheEmptyTanksPressure() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(9521);
        StructurePreset.Spawned s = StructurePreset.STEAM_GENERATOR.spawn(level, origin, false);
        var sg = (SteamGeneratorControllerBlockEntity) level.getBlockEntity(s.controller());
        BlockPos feet = origin.offset(1, 0, 1);
        NuclearTestHost.tick(5);
        sg.getFeedTank().fill(new FluidStack(Fluids.WATER, sg.getFeedTank().getCapacity()), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(2);
        // Argument 1 of the steam line is read while there is feedwater but no hot primary, giving
        // the empty-tank reading the end of the test compares against.
        Object empty = steamLine(sg)[1];
        sg.getHotTank().fill(new FluidStack(AllNuclearFluids.HOT_PRIMARY_COOLANT.get(), 8000), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(200);
        Object running = steamLine(sg)[1];
        assertTrue(!running.equals(empty), "the steam it made raised the pressure from " + empty + " to " + running);
        sg.rupture();
        NuclearTestHost.tick(2);
        // A turbine on the steam port draws the steam tank dry.
        IFluidHandler steamOut = NuclearTestHost.fluids(SteamGeneratorTestBuilder.steamOut(feet, 4), Direction.UP);
        // Asking to drain a whole tank's capacity through the steam port empties it, however much
        // it held.
        steamOut.drain(sg.getSteamTank().getCapacity(), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(2);
        assertEquals(0, sg.getSteamTank().getFluidAmount(), "the steam was drawn off");
        assertEquals(empty, steamLine(sg)[1], "the burst generator's empty steam tank reads the empty tank's pressure");
    }

    @Test
    void aBurstGeneratorWhoseFeedIsToppedUpNoLongerReadsItsTubesDrying() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(14002);
        StructurePreset.Spawned s = StructurePreset.STEAM_GENERATOR.spawn(level, origin, false);
        var sg = (SteamGeneratorControllerBlockEntity) level.getBlockEntity(s.controller());
        NuclearTestHost.tick(5);
        // A little feedwater wets only some of the tubes.
        sg.getFeedTank().fill(new FluidStack(Fluids.WATER, 100), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(2);
        // The tubes are first seen drying on a little feed. rupture comes between the two checks,
        // so the second check covers a burst generator whose feed changes after it burst.
        assertTrue(dryingShown(sg), "the goggles tell the tubes are drying out");
        sg.rupture();
        NuclearTestHost.tick(2);
        sg.getFeedTank().fill(new FluidStack(Fluids.WATER, sg.getFeedTank().getCapacity()), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(2);
        assertTrue(!dryingShown(sg), "with the feed topped up, the burst generator's tubes are wet: " + NuclearTestHost.goggles(sg));
    }

    @Test
    void tubesJustShortOfWetReadBelowFullyWet() {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.STEAM_GENERATOR.spawn(level, NuclearTestHost.area(31206), false);
        var sg = (SteamGeneratorControllerBlockEntity) level.getBlockEntity(s.controller());
        NuclearTestHost.tick(5);
        // Its two tube bundles need 500 mB to be wet; 498 leaves them drying, wearing four times as fast.
        sg.getFeedTank().fill(new FluidStack(Fluids.WATER, 498), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(2);
        Object[] drying = NuclearTestHost.goggles(sg).stream().map(Component::getContents)
                .filter(c -> c instanceof TranslatableContents t && t.getKey().endsWith("goggles.drying"))
                .map(c -> ((TranslatableContents) c).getArgs()).findFirst().orElseThrow();
        // 498 of 500 is 99.6%, so the expected "99" means the figure is not rounded up to 100. It
        // is compared as a string because the argument's type is not fixed here.
        assertEquals("99", String.valueOf(drying[0]), "tubes drying out do not read 100% wet");
    }

    private static boolean dryingShown(SteamGeneratorControllerBlockEntity sg) {
        // True when any goggle line's translation key ends in goggles.drying, whatever its
        // arguments.
        return NuclearTestHost.goggles(sg).stream().map(Component::getContents)
                .anyMatch(c -> c instanceof TranslatableContents t && t.getKey().endsWith("goggles.drying"));
    }

    private static Object[] steamLine(SteamGeneratorControllerBlockEntity sg) {
        // Returns the arguments of the first goggle line whose key ends in goggles.steam;
        // orElseThrow fails the calling test if that line is missing.
        return NuclearTestHost.goggles(sg).stream().map(Component::getContents)
                .filter(c -> c instanceof TranslatableContents t && t.getKey().endsWith("goggles.steam"))
                .map(c -> ((TranslatableContents) c).getArgs()).findFirst().orElseThrow();
    }

    @Test
    void aBurstSteamGeneratorReloadedReadsAsItsTwinDoes() {
        ServerLevel level = NuclearTestHost.level();
        var twins = new SteamGeneratorControllerBlockEntity[2];
        for (int i = 0; i < 2; i++) {
            // Areas 1420 and 1421 hold two identical generators, which get the same fill and the
            // same 20 ticks.
            BlockPos at = StructurePreset.STEAM_GENERATOR.spawn(level, NuclearTestHost.area(1420 + i), false).controller();
            twins[i] = (SteamGeneratorControllerBlockEntity) level.getBlockEntity(at);
        }
        NuclearTestHost.tick(5);
        for (var sg : twins) {
            sg.getHotTank().fill(new FluidStack(AllNuclearFluids.HOT_PRIMARY_COOLANT.get(), 8000), IFluidHandler.FluidAction.EXECUTE);
            sg.getFeedTank().fill(new FluidStack(Fluids.WATER, 8000), IFluidHandler.FluidAction.EXECUTE);
        }
        NuclearTestHost.tick(20);
        for (var sg : twins) sg.rupture();
        // Only the second twin is reloaded after both burst, so any rupture state lost through
        // saving and loading shows as a difference from the first.
        twins[1] = NuclearTestHost.reload(twins[1]);
        NuclearTestHost.tick(2);
        // Each twin is read through a fresh client copy and compared as rendered strings, so keys
        // and arguments must both agree.
        List<List<String>> seen = java.util.Arrays.stream(twins).map(sg -> NuclearTestHost.goggles(NuclearTestHost.onClient(
                new SteamGeneratorControllerBlockEntity(sg.getBlockPos(), sg.getBlockState()), sg.getUpdateTag(level.registryAccess())))
                .stream().map(Component::getString).toList()).toList();
        assertEquals(seen.get(0), seen.get(1), "the reloaded burst generator reads as its twin");
    }

    @Test
    void aBurstTubeAlertsTheOperatorToATubeRuptureNotADryGenerator() {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.STEAM_GENERATOR.spawn(level, NuclearTestHost.area(878), false);
        var sg = (SteamGeneratorControllerBlockEntity) level.getBlockEntity(s.controller());
        var player = NuclearTestHost.player(s.controller().above());
        try {
            // attemptFormation runs with the player first. The alert checked is the last message
            // the player received once rupture has run, and the rupture key is looked for among
            // its siblings, not in the message itself.
            sg.attemptFormation(player);
            sg.rupture();
            Component alert = player.receivedMessages.get(player.receivedMessages.size() - 1);
            List<String> keys = alert.getSiblings().stream().map(Component::getContents)
                    .filter(c -> c instanceof TranslatableContents).map(c -> ((TranslatableContents) c).getKey()).toList();
            assertTrue(keys.contains("create_nuclearindustry.steam_generator.goggles.rupture"), "the alert names the rupture: " + keys);
        } finally {
            player.discard();
        }
    }

    @Test
    void wrenchingAPortTellsTheWrencherItsNewRole() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.area(880);
        // A lone port with no generator around it is enough: wrenching its top face changes its
        // ROLE property, and the new role is read back from the block state before the messages
        // are searched.
        level.setBlock(at, PwrRegistry.STEAM_GENERATOR_PORT.get().defaultBlockState(), 3);
        var player = NuclearTestHost.player(at.above());
        try {
            PwrRegistry.STEAM_GENERATOR_PORT.get().onWrenched(level.getBlockState(at), new UseOnContext(player,
                    InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false)));
            SteamGeneratorPortRole role = level.getBlockState(at).getValue(SteamGeneratorPortBlock.ROLE);
            // The message must use the port_role key, and its first argument must itself be a
            // translatable component keyed by that role's translationKey.
            assertTrue(player.receivedMessages.stream().anyMatch(m -> m.getContents() instanceof TranslatableContents t
                    && t.getKey().equals("create_nuclearindustry.steam_generator.port_role")
                    && t.getArgs()[0] instanceof Component r && r.getContents() instanceof TranslatableContents n
                    && n.getKey().equals(role.translationKey())), "the wrencher reads " + player.receivedMessages);
        } finally {
            player.discard();
        }
    }
}
