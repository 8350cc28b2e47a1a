/*
 * Covers the holo table block and the tactical linker. These are the nine-piece table forming and
 * breaking, the linker's linking, clearing and range toggling, and the linker used on devices and
 * on twin silos. Direct commands cover designate, arm and disarm, and a player in adventure mode
 * is refused at the glass. The tests also check the table picture's threat flags once it is full,
 * the network the table passes to its silo, where the picture shows a track, and how a table piece
 * turns under rotation. Every case builds its own site, mostly with the table helper here, which
 * HoloDefenseTest and HoloEngageTest reuse along with click.
 */
package org.solbenex.create_nuclearindustry.missile;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryItem;
import org.solbenex.create_nuclearindustry.missile.holo.HoloCommandPayload;
import org.solbenex.create_nuclearindustry.missile.holo.HoloGrid;
import org.solbenex.create_nuclearindustry.missile.holo.HoloPart;
import org.solbenex.create_nuclearindustry.missile.holo.HoloRegistry;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTable;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableBlockEntity;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableMenu;
import org.solbenex.create_nuclearindustry.missile.link.TacticalDevice;
import org.solbenex.create_nuclearindustry.missile.link.TacticalLink;
import org.solbenex.create_nuclearindustry.missile.link.TacticalLinkerItem;
import org.solbenex.create_nuclearindustry.missile.orbit.GroundStationBlockEntity;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTracksPayload;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.radar.RadarBlockEntity;
import java.util.ArrayList;
import net.minecraft.world.level.block.Rotation;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableBlock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The holo table forms from nine pieces and breaks apart; the tactical linker links radar and silo, sneaking clears them; it commands its silo. */
class HoloTableTest {

    /** The nine pieces of a holo table around {@code centre}, fused into one table. */
    static HoloTableBlockEntity table(ServerLevel level, BlockPos centre) {
        // HoloGrid gives the x and z offset of each of the nine cells. One table piece is placed
        // in each cell around the centre.
        for (int i = 0; i < 9; i++)
            level.setBlock(centre.offset(HoloGrid.dx(i), 0, HoloGrid.dz(i)), HoloRegistry.TABLE.get().defaultBlockState(), 3);
        // Forming is started from the corner piece at (1, 0, 1), not the centre. The block entity
        // is still read from the centre, where the table's heart ends up.
        HoloTable.tryForm(level, centre.offset(1, 0, 1));
        return (HoloTableBlockEntity) level.getBlockEntity(centre);
    }

    /** {@code player} uses {@code stack} on the top of block {@code at}. */
    static void click(Player player, ItemStack stack, BlockPos at) {
        // The hit is on the top face at the block's centre, with the item in the player's main
        // hand.
        stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false)));
    }

    @Test
    void ninePiecesFuseAndOneTakenOutBreaksTheTable() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos centre = NuclearTestHost.area(316).offset(2, 1, 10);
        table(level, centre);
        assertTrue(HoloTable.intact(level, centre));
        assertTrue(level.getBlockEntity(centre) instanceof HoloTableBlockEntity, "with its heart in the centre");
        // The piece at (-1, 0, -1) from the centre is the NW part once formed.
        assertEquals(HoloPart.NW, HoloTable.part(level.getBlockState(centre.offset(-1, 0, -1))));
        // Taking out the east piece leaves a gap, which must unform every piece, the centre
        // included, back to SINGLE.
        level.setBlock(centre.east(), Blocks.AIR.defaultBlockState(), 3);
        assertFalse(HoloTable.intact(level, centre));
        assertEquals(HoloPart.SINGLE, HoloTable.part(level.getBlockState(centre.offset(-1, 0, -1))), "the rest come loose");
        assertEquals(HoloPart.SINGLE, HoloTable.part(level.getBlockState(centre)), "the centre too");
    }

    @Test
    void theTacticalLinkerLinksRadarAndSiloToTheTable() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(317);
        BlockPos centre = o.offset(2, 1, 10);
        HoloTableBlockEntity table = table(level, centre);
        BlockPos radar = o.offset(11, 1, 11), controller = o.offset(11, 1, 8);
        level.setBlock(radar, RadarRegistry.RADAR.get().defaultBlockState(), 3);
        level.setBlock(controller, SiloRegistry.CONTROLLER.get().defaultBlockState(), 3);
        ItemStack linker = new ItemStack(SiloRegistry.TACTICAL_LINKER.get());
        Player player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "linker-test"));
        player.setPos(Vec3.atCenterOf(centre.above()));
        player.setItemInHand(InteractionHand.MAIN_HAND, linker);

        // The first click stores the radar in the linker, and the click on the table links it. The
        // controller is then linked the same way.
        click(player, linker, radar);
        assertEquals(TacticalLink.Kind.RADAR, TacticalLinkerItem.getLink(linker).kind(), "the linker stores the radar");
        click(player, linker, centre);
        click(player, linker, controller);
        click(player, linker, centre);
        assertEquals(1, table.radars().size());
        assertEquals(1, table.silos().size());
        // Sneaking, a click on the table clears all its links. Using the linker in the air while
        // sneaking clears the source it carries.
        player.setShiftKeyDown(true);
        click(player, linker, centre);
        assertTrue(table.links().isEmpty(), "sneaking on the table clears its links");
        linker.use(level, player, InteractionHand.MAIN_HAND);
        assertNull(TacticalLinkerItem.getLink(linker), "sneak-use in the air clears the stored source");
        player.setShiftKeyDown(false);
    }

    @Test
    void theTacticalLinkerTogglesOffALinkNoLongerInRange() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(7040);
        BlockPos centre = o.offset(2, 1, 10), radar = o.offset(11, 1, 11);
        HoloTableBlockEntity table = table(level, centre);
        level.setBlock(radar, RadarRegistry.RADAR.get().defaultBlockState(), 3);
        GlobalPos link = GlobalPos.of(level.dimension(), radar);
        assertEquals(TacticalDevice.Result.ADDED, table.toggleLink(link));
        ItemStack linker = new ItemStack(SiloRegistry.TACTICAL_LINKER.get());
        // The linker is set up already holding the linked radar, as if it had just been used on
        // it.
        linker.set(AllNuclearDataComponents.TACTICAL_LINK.get(), new TacticalLink(link, TacticalLink.Kind.RADAR));
        Player player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "linker-unlink"));
        player.setPos(Vec3.atCenterOf(centre.above()));
        player.setItemInHand(InteractionHand.MAIN_HAND, linker);
        double range = MissileConfig.tacticalLinkRange;
        try {
            MissileConfig.tacticalLinkRange = 1; // the radar, once linked, is now past the table's reach
            // The range is 1 and the radar is farther away, yet this click must remove the radar
            // rather than refuse it as out of reach.
            click(player, linker, centre);
            assertTrue(table.radars().isEmpty(), "a click with the linked radar toggles it off");
        } finally {
            MissileConfig.tacticalLinkRange = range;
        }
    }

    @Test
    void theTacticalLinkerClickedOnARadarControllerStationOrBatteryIsUsedOnIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(930);
        BlockPos radar = o.offset(2, 1, 2), controller = o.offset(5, 1, 2), station = o.offset(8, 1, 2), battery = o.offset(2, 1, 6);
        level.setBlock(radar, RadarRegistry.RADAR.get().defaultBlockState(), 3);
        level.setBlock(controller, SiloRegistry.CONTROLLER.get().defaultBlockState(), 3);
        level.setBlock(station, OrbitRegistry.GROUND_STATION.get().defaultBlockState(), 3);
        InterceptorBatteryItem.build(level, battery, Direction.NORTH);
        Player player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "linker-click"));
        player.setPos(Vec3.atCenterOf(radar.above()));
        // The last spot is one block off the battery's master on every axis, a block the test
        // expects to take the linker's click as well. A fresh linker is put in hand for every
        // click.
        for (BlockPos at : List.of(radar, controller, station, battery, battery.offset(1, 1, 1))) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SiloRegistry.TACTICAL_LINKER.get()));
            assertTrue(NuclearTestHost.click(player, at), "the linker is used on " + level.getBlockState(at).getBlock());
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllNuclearItems.CONTROL_ROOM_LINKER.get()));
        assertTrue(NuclearTestHost.click(player, radar), "so is the control room linker on the radar, for a monitor");
    }

    @Test
    void theTacticalLinkerOnARocketStoresTheSiloItStandsIn() {
        ServerLevel level = NuclearTestHost.level();
        // Two silos with floors 4 blocks apart, which their messages describe as sharing a wall.
        // Two ticks follow before the linker is used.
        BlockPos o = NuclearTestHost.loadedArea(8390);
        BlockPos westFloor = o.offset(6, 1, 6), eastFloor = westFloor.east(4);
        SiloControllerEntity west = SiloData.silo(level, westFloor, true);
        SiloControllerEntity east = SiloData.silo(level, eastFloor, true);
        NuclearTestHost.tick(2);
        Player player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "linker-twin"));
        player.setPos(Vec3.atCenterOf(eastFloor.above(8)));
        for (SiloControllerEntity silo : List.of(west, east)) {
            ItemStack linker = new ItemStack(SiloRegistry.TACTICAL_LINKER.get());
            player.setItemInHand(InteractionHand.MAIN_HAND, linker);
            // The click lands two blocks above each silo's floor. The stored link must point at
            // that silo's own controller, not its neighbour's.
            click(player, linker, silo.floor().above(2));
            assertEquals(silo.getBlockPos(), TacticalLinkerItem.getLink(linker).target().pos(),
                    "a tank of the silo sharing its wall with another stores its own launch controller");
        }
    }

    @Test
    void theTableDesignatesArmsAndDisarmsItsLinkedSilo() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(344);
        SiloControllerEntity site = SiloData.silo(level, o.offset(6, 1, 6), true);
        BlockPos centre = o.offset(2, 1, 10);
        HoloTableBlockEntity table = table(level, centre);
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "holo-operator"));
        player.moveTo(centre.getX() + 0.5, centre.getY() + 1, centre.getZ() + 2.5);
        player.containerMenu = new HoloTableMenu(1, player.getInventory(), centre);
        // The silo is set as the table's target, and ten ticks run before the commands.
        table.setTarget(GlobalPos.of(level.dimension(), site.getBlockPos()));
        NuclearTestHost.tick(10);
        // The strike point is 150 blocks east of the silo floor. The payload sends its x and z
        // with argument 1, and the silo must then hold those coordinates as an airburst.
        BlockPos target = site.floor().east(150);
        assertEquals(HoloCommandPayload.Command.OK, HoloCommandPayload.execute(player, new HoloCommandPayload(centre, (byte) 1,
                site.getBlockPos(), target.getX(), target.getZ(), 1, null, List.of())), "DESIGNATE");
        assertEquals(target.getX(), site.target().getX());
        assertEquals(target.getZ(), site.target().getZ());
        assertTrue(site.airburst(), "as an airburst");
        // 25 ticks run before ARM. Arming must leave the countdown below zero, so nothing
        // launches, and DISARM must leave the silo out of ARMED.
        NuclearTestHost.tick(25);
        assertEquals(HoloCommandPayload.Command.OK, HoloCommandPayload.execute(player, new HoloCommandPayload(centre, (byte) 2,
                site.getBlockPos(), 0, 0, 0, null, List.of())), "ARM");
        assertEquals(SiloControllerEntity.State.ARMED, site.state(), site.error());
        assertTrue(site.countdown() < 0, "arming does not launch");
        assertEquals(HoloCommandPayload.Command.OK, HoloCommandPayload.execute(player, new HoloCommandPayload(centre, (byte) 3,
                site.getBlockPos(), 0, 0, 0, null, List.of())), "DISARM");
        assertTrue(site.state() != SiloControllerEntity.State.ARMED);
    }

    @Test
    void aPlayerWhoMayNotUseTheTableCannotDesignateOnItsGlass() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(5500);
        SiloControllerEntity site = SiloData.silo(level, o.offset(6, 1, 6), true);
        BlockPos centre = o.offset(2, 1, 10);
        HoloTableBlockEntity table = table(level, centre);
        table.setTarget(GlobalPos.of(level.dimension(), site.getBlockPos()));
        NuclearTestHost.tick(10);
        ServerPlayer player = NuclearTestHost.player(centre.south(2));
        player.setGameMode(GameType.ADVENTURE);
        player.setShiftKeyDown(true);
        BlockPos target = site.floor().east(150);
        var projection = table.picture().projection();
        // The glass hit is computed through the picture's projection. The target's x and z offsets
        // from the centre become a point on the table, 0.85 above the centre block.
        BlockHitResult glass = new BlockHitResult(new Vec3(centre.getX() + projection.x(target.getX() - centre.getX()),
                centre.getY() + 0.85, centre.getZ() + projection.z(target.getZ() - centre.getZ())), Direction.UP, centre, false);
        // A mark, then the same spot again to confirm it: the strike a sneak-click designates.
        level.getBlockState(centre).useWithoutItem(level, player, glass);
        level.getBlockState(centre).useWithoutItem(level, player, glass);
        // Two sneak clicks would mark and confirm a strike, but an adventure-mode player must
        // leave the silo with no target.
        assertNull(site.target(), "a player in adventure mode, who may not open the table, cannot aim its silo from the glass");
        player.discard();
    }

    @Test
    void aFullPictureStillShowsAsThreatsTheTracksASecondRadarFindsThreatening() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(21300);
        BlockPos centre = o.offset(2, 1, 10);
        HoloTableBlockEntity table = table(level, centre);
        RadarBlockEntity far = RadarTest.radar(level, o.offset(11, 1, 11)), near = RadarTest.radar(level, o.offset(11, 1, 14));
        table.toggleLink(GlobalPos.of(level.dimension(), far.getBlockPos()));
        table.toggleLink(GlobalPos.of(level.dimension(), near.getBlockPos()));
        double base = MissileConfig.radarBaseRange, earth = MissileConfig.radarEarthRadius;
        List<Flight> flights = new ArrayList<>();
        try {
            MissileConfig.radarBaseRange = 0;
            MissileConfig.radarEarthRadius = 0;
            // More flights than the picture holds, all coming down in one place.
            for (int i = 0; i < 34; i++) {
                Vec3 start = new Vec3(o.getX() + 200, o.getY() + 100, o.getZ() + i);
                flights.add(FlightTracker.get(level).launch(level, MissileDesign.LEGACY_PAD, start, Vec3.ZERO,
                        start.add(1000, -start.y + level.getMinBuildHeight(), 0), BlockPos.containing(start), Warhead.INERT, null));
            }
            // Both radars first get a zone far from the flights. After one run, the near radar's
            // zone is moved onto its first track's impact with radius 300, while the far radar
            // keeps the distant zone and finds no threats.
            far.setZone(o.getX() + 5000, o.getZ() - 5000, 50);
            near.setZone(o.getX() + 5000, o.getZ() - 5000, 50);
            RadarTest.run(25, far, near);
            var impact = near.tracks().get(0).impact();
            near.setZone((int) impact.x(), (int) impact.z(), 300);
            RadarTest.run(25, far, near);
            assertTrue(near.threats().size() > 32, "the second radar finds them all threatening");
            assertTrue(far.threats().isEmpty(), "the first radar finds none threatening");
            List<HoloTracksPayload.Track> shown = table.picture().tracks();
            // The picture caps at 32 tracks. Every one shown must still carry the threat flag from
            // the near radar, though the far radar, also linked, reports none.
            assertEquals(32, shown.size());
            assertTrue(shown.stream().allMatch(HoloTracksPayload.Track::threat),
                    "a track another radar finds threatening shows as a threat, also once the picture is full");
        } finally {
            MissileConfig.radarBaseRange = base;
            MissileConfig.radarEarthRadius = earth;
            for (Flight flight : flights) FlightTracker.get(level).remove(level, flight);
        }
    }

    @Test
    void aSiloUnlinkedFromTheTableLeavesTheTablesSatelliteNetwork() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(21201);
        BlockPos centre = o.offset(2, 1, 10), stationPos = o.offset(11, 1, 14), controller = o.offset(11, 1, 8);
        HoloTableBlockEntity table = table(level, centre);
        level.setBlock(stationPos, OrbitRegistry.GROUND_STATION.get().defaultBlockState(), 3);
        level.setBlock(controller, SiloRegistry.CONTROLLER.get().defaultBlockState(), 3);
        var station = (GroundStationBlockEntity) level.getBlockEntity(stationPos);
        var silo = (SiloControllerEntity) level.getBlockEntity(controller);
        // The station's code is set as "hs-1a". After 25 ticks the silo must carry "HS1A", and
        // after being unlinked and another 25 ticks, an empty network.
        station.setCode("hs-1a");
        for (BlockPos p : List.of(stationPos, controller))
            assertEquals(TacticalDevice.Result.ADDED, table.toggleLink(GlobalPos.of(level.dimension(), p)));
        for (int t = 0; t < 25; t++) {
            station.setSpeed((float) MissileConfig.minimumRpm);
            NuclearTestHost.tick(1);
        }
        assertEquals("HS1A", silo.network(), "the table stamps its network on its silo");
        assertEquals(TacticalDevice.Result.REMOVED, table.toggleLink(GlobalPos.of(level.dimension(), controller)));
        for (int t = 0; t < 25; t++) {
            station.setSpeed((float) MissileConfig.minimumRpm);
            NuclearTestHost.tick(1);
        }
        assertEquals("", silo.network(), "a silo no table commands is on no table's network");
    }

    @Test
    void aTrackIsShownWhereItIsAtThePicturesSampleNotWhereTheRadarLastSweptIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(22500);
        BlockPos centre = o.offset(2, 1, 10);
        HoloTableBlockEntity table = table(level, centre);
        RadarBlockEntity radar = RadarTest.radar(level, o.offset(11, 1, 11));
        table.toggleLink(GlobalPos.of(level.dimension(), radar.getBlockPos()));
        double base = MissileConfig.radarBaseRange, earth = MissileConfig.radarEarthRadius;
        Flight flight = null;
        try {
            MissileConfig.radarBaseRange = 0;
            MissileConfig.radarEarthRadius = 0;
            Vec3 start = new Vec3(o.getX() + 200, o.getY() + 100, o.getZ());
            flight = FlightTracker.get(level).launch(level, MissileDesign.LEGACY_PAD, start, Vec3.ZERO,
                    start.add(1000, -start.y + level.getMinBuildHeight(), 0), BlockPos.containing(start), Warhead.INERT, null);
            // Ten seconds on the missile has turned over and flies off at speed.
            RadarTest.run(200, radar);
            // The radar sweeps once a second: the picture is taken 15 ticks after its last sweep.
            while (level.getGameTime() % 20 != 15) RadarTest.run(1, radar);
            Vec3 real = flight.position();
            HoloTracksPayload picture = table.picture();
            UUID id = flight.id();
            HoloTracksPayload.Track shown = picture.tracks().stream().filter(t -> t.id().equals(id)).findFirst().orElseThrow();
            double cx = centre.getX() + 0.5, cz = centre.getZ() + 0.5;
            // The shown track is carried forward by the picture's age, current time minus sample,
            // under the picture's gravity. Its horizontal offset from the real position is
            // measured relative to the centre block's middle, so it lies in table-relative
            // coordinates.
            double[] at = shown.at(level.getGameTime() - picture.sample(), picture.gravity());
            double off = Math.hypot(at[0] + cx - real.x, at[2] + cz - real.z);
            // The horizontal distance flown in those 15 ticks. The shown position must be within a
            // quarter of it, and the ETA must be the swept ETA less 15.
            double flown = Math.hypot(flight.velocity().x, flight.velocity().z) * 15;
            assertTrue(flown > 10, "the missile flies far in the 15 ticks since the sweep (" + flown + ")");
            assertTrue(off < flown / 4, "the table shows the missile where it is at the picture's sample, "
                    + off + " blocks off, not where the radar swept it " + flown + " blocks back");
            var swept = radar.tracks().stream().filter(t -> t.id().equals(id)).findFirst().orElseThrow();
            assertEquals(swept.eta() - 15, shown.eta(), "and its impact time counts down from the picture's sample");
        } finally {
            MissileConfig.radarBaseRange = base;
            MissileConfig.radarEarthRadius = earth;
            if (flight != null) FlightTracker.get(level).remove(level, flight);
        }
    }

    @Test
    void aTableSetDownTurnedByAContraptionStaysWhole() {
        NuclearTestHost.level();
        // A bearing, or a train set down at a station facing another way, turns each block's state as it turns the
        // blocks: the north-west piece of a table turned a quarter clockwise stands north-east of the centre.
        var piece = HoloRegistry.TABLE.get().defaultBlockState().setValue(HoloTableBlock.PART, HoloPart.NW);
        // Turned a quarter clockwise, the NW piece must report NE, while the centre piece stays
        // CENTER.
        assertEquals(HoloPart.NE, piece.rotate(Rotation.CLOCKWISE_90).getValue(HoloTableBlock.PART), "the piece names its new place");
        assertEquals(HoloPart.CENTER, piece.setValue(HoloTableBlock.PART, HoloPart.CENTER).rotate(Rotation.CLOCKWISE_90)
                .getValue(HoloTableBlock.PART), "the centre stays the centre");
    }
}
