/*
 * Tests servicing worn machines with the maintenance kit and the wear state behind it. A kit only
 * works on a stopped reactor, and wear must survive a reload without being applied or logged
 * twice. Wear must also reach the client, where goggles show it, and the wear switch controls how
 * often the relief valve sticks. The two static helpers here are also used by IncidentTest: one
 * spawns a formed reactor in an area slot, the other searches the server-wide incident log.
 */
package org.solbenex.create_nuclearindustry.maintenance;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.commands.StructurePreset;
import org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentLog;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentType;
import org.solbenex.create_nuclearindustry.reactor.FissionReactorTest;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;

import static org.junit.jupiter.api.Assertions.*;

/** Servicing worn machines with the maintenance kit, and the wear behind it. */
class MaintenanceTest {

    /**
     * Spawns a reactor at the slot's area and pulls the rods only when rods is false. It then
     * ticks ten times and fails the test if the structure did not form. Pass true for a reactor
     * that can be stopped for an outage.
     */
    static ReactorBlockEntity reactor(int slot, boolean rods) {
        BlockPos origin = NuclearTestHost.area(slot);
        ReactorBlockEntity reactor = FissionReactorTest.spawn(origin, false);
        if (!rods) FissionReactorTest.pullRods(origin);
        NuclearTestHost.tick(10);
        assertTrue(reactor.isFormed(), "the reactor forms");
        return reactor;
    }

    /**
     * Matches type and exact position in the server-wide log, so it also sees entries left by
     * other tests at other positions.
     */
    static boolean logged(BlockPos pos, IncidentType type) {
        return IncidentLog.get(NuclearTestHost.level().getServer()).incidents().stream()
                .anyMatch(i -> i.type() == type && i.pos().equals(pos));
    }

    @Test
    void theKitFreesAJammedRodDuringAnOutage() {
        ReactorBlockEntity reactor = reactor(150, true);
        // Jams rod channel 0 directly; the assertions that follow show this also fails the drive
        // and logs the incident.
        reactor.forceStuckRod(0);
        assertTrue(reactor.getMaintenance().rodDrives().failed(), "the drive jams");
        assertTrue(logged(reactor.getBlockPos(), IncidentType.STUCK_ROD), "and the log has it");
        BlockPos wall = NuclearTestHost.area(150).offset(2, 2, 0);
        // The player stands two blocks north of the wall block, and the hit is on that block's
        // north face.
        ServerPlayer player = NuclearTestHost.player(wall.north(2));
        ItemStack kit = new ItemStack(MaintenanceRegistry.MAINTENANCE_KIT.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, kit);
        // Calling useOn directly bypasses the host's click path, so this tests the kit's own
        // handling.
        kit.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(wall), Direction.NORTH, wall, false)));
        // A negative stuckChannel means no rod is left jammed.
        assertTrue(reactor.getMaintenance().stuckChannel() < 0 && !reactor.getMaintenance().rodDrives().failed(),
                "cold with its rods in, the kit frees the rod");
        player.discard();
    }

    @Test
    void aRodJammedOutIsFreedOnceEveryRodIsDrivenBackIn() {
        BlockPos origin = NuclearTestHost.area(740);
        ReactorBlockEntity reactor = reactor(740, true);
        BlockState[] column = new BlockState[4];
        // Saves the four blocks of a rod column before the rods are pulled, so putting them back
        // later drives that column in again.
        for (int y = 0; y < 4; y++) column[y] = NuclearTestHost.level().getBlockState(origin.offset(1, y + 1, 3));
        FissionReactorTest.pullRods(origin);
        NuclearTestHost.tick(10);
        // The rod jams while pulled out, and only afterwards is its column put back in.
        reactor.forceStuckRod(0);
        for (int y = 0; y < 4; y++) NuclearTestHost.level().setBlock(origin.offset(1, y + 1, 3), column[y], 3);
        NuclearTestHost.tick(10);
        assertEquals(MaintenanceKitItem.Outcome.MENDED,
                MaintenanceKitItem.service(NuclearTestHost.level(), origin.offset(2, 2, 0), 0.5),
                "cold with every rod driven back in, the kit frees the rod that jammed out");
    }

    @Test
    void aReactorReloadedDuringItsOutageDoesNotTakeItsScramAgain() {
        ReactorBlockEntity reactor = reactor(1380, true);
        reactor.setManualScram(true);
        NuclearTestHost.tick(5);
        double health = reactor.getMaintenance().rodDrives().health();
        // Records rod-drive health after the scram has already shocked the drives, so any drop
        // after the reload would be a second shock on load.
        ReactorBlockEntity copy = NuclearTestHost.reload(reactor);
        NuclearTestHost.tick(5);
        assertEquals(health, copy.getMaintenance().rodDrives().health(), 1e-9,
                "the SCRAM held through the reload shocks the rod drives once, not again on load");
    }

    @Test
    void aReliefValveStuckThroughAReloadIsLoggedOnce() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(1381);
        // Readings whose only true flag makes the relief valve read as stuck.
        var stuck = new ReactorMaintenance.Readings(0, false, false, 0, true, new double[0]);
        ReactorMaintenance before = new ReactorMaintenance();
        before.tick(level, pos, stuck, message -> {});
        ReactorMaintenance after = new ReactorMaintenance();
        // The second instance starts from the first one's saved state, so it must know the valve
        // incident is already open.
        after.load(before.save());
        after.tick(level, pos, stuck, message -> {});
        assertEquals(1, IncidentLog.get(level.getServer()).incidents().stream()
                .filter(i -> i.type() == IncidentType.RELIEF_VALVE_STUCK && i.pos().equals(pos)).count(),
                "the valve still stuck after the reload is the same incident");
    }

    @Test
    void aClientsGogglesOnTheReactorShowHowWornItsPartsAre() {
        ReactorBlockEntity reactor = reactor(960, true);
        reactor.forceStuckRod(0);
        // A client-side copy is built only from the update tag, so this checks that wear is sent
        // to clients.
        ReactorBlockEntity client = NuclearTestHost.onClient(new ReactorBlockEntity(reactor.getBlockPos(),
                reactor.getBlockState()), reactor.getUpdateTag(NuclearTestHost.level().registryAccess()));
        // Keeps the goggle lines keyed KEY + "part". Argument 1 of each is a translatable
        // condition, and its key is collected.
        var parts = NuclearTestHost.goggles(client).stream().map(c -> c.getContents())
                .filter(c -> c instanceof TranslatableContents t && t.getKey().equals(ReactorMaintenance.KEY + "part"))
                .map(c -> ((TranslatableContents) ((Component) ((TranslatableContents) c).getArgs()[1]).getContents()).getKey())
                .toList();
        // Exactly two parts are listed, and the drive comes before the valve.
        assertEquals(2, parts.size(), "the rod drives and the relief valve: " + parts);
        assertTrue(parts.get(0).endsWith("condition.failed"), "the jammed drive reads failed: " + parts);
    }

    @Test
    void theKitWillNotServiceAReactorThatIsNotStopped() {
        // False pulls the rods, so the reactor is running and not in an outage.
        ReactorBlockEntity reactor = reactor(151, false);
        assertFalse(reactor.inOutage(), "with its rods out it is not in an outage");
        assertEquals(MaintenanceKitItem.Outcome.NOT_STOPPED,
                MaintenanceKitItem.service(NuclearTestHost.level(), NuclearTestHost.area(151).offset(2, 2, 0), 0.5));
        // This block, 20 blocks into the area, has no machine, which gives a separate outcome from
        // NOT_STOPPED.
        assertEquals(MaintenanceKitItem.Outcome.NO_MACHINE,
                MaintenanceKitItem.service(NuclearTestHost.level(), NuclearTestHost.area(151).offset(20, 2, 20), 0.5));
    }

    @Test
    void theKitServicesATrippedTurbinesBlades() {
        ServerLevel level = NuclearTestHost.level();
        var spawned = StructurePreset.TURBINE.spawn(level, NuclearTestHost.area(156), false);
        NuclearTestHost.tick(5);
        AbstractTurbineControllerBlockEntity turbine = (AbstractTurbineControllerBlockEntity) level.getBlockEntity(spawned.controller());
        assertTrue(turbine.getStructure().isPresent(), "the turbine forms: " + turbine.getValidationMessage());
        turbine.trip();
        assertTrue(logged(turbine.getBlockPos(), IncidentType.TURBINE_TRIP), "the trip is logged");
        // A kit strength of 1.0 is used here, whereas the reactor tests use 0.5.
        assertEquals(MaintenanceKitItem.Outcome.MENDED, MaintenanceKitItem.service(level, turbine.getBlockPos(), 1.0),
                "the kit services its blades");
    }

    @Test
    void aWornReliefValveSticksMoreOftenUnlessWearIsOff() {
        ReactorMaintenance maintenance = new ReactorMaintenance();
        assertEquals(1.0, maintenance.reliefStickScale());
        // Each lift wears the valve, and after five lifts the stick chance has more than tripled.
        for (int i = 0; i < 5; i++) maintenance.onReliefLift();
        assertTrue(maintenance.reliefStickScale() > 3.0, "five lifts later: " + maintenance.reliefStickScale());
        boolean saved = MaintenanceConfig.wear;
        try {
            MaintenanceConfig.wear = false;
            // Turning wear off returns the scale to 1.0 even though the valve's wear is still
            // stored.
            assertEquals(1.0, maintenance.reliefStickScale(), "with wear off it never matters");
        } finally {
            MaintenanceConfig.wear = saved;
        }
    }
}
