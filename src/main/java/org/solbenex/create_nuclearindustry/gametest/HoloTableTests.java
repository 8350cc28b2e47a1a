/*
 * Game tests for the holographic table block entity. Each test forms a table from nine pieces
 * through the table helper, then adds radars or silo controllers as it needs them. It drives the
 * table through setTarget or toggleLink, designate, click, or HoloCommandPayload.execute, and
 * checks the links, the picture, the selection and the silo state that result. Tests that read a
 * silo's reach wait ten ticks and call validate first. Tests that need radar tracks set the static
 * MissileConfig radar range fields to zero, then restore them and remove their flights in a
 * finally block, so later tests in the batch see the normal settings.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.explosive.NuclearDetonationEvent;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.holo.HoloCommandPayload;
import org.solbenex.create_nuclearindustry.missile.holo.HoloGrid;
import org.solbenex.create_nuclearindustry.missile.holo.HoloPart;
import org.solbenex.create_nuclearindustry.missile.holo.HoloRegistry;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTable;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableBlockEntity;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTracksPayload;
import org.solbenex.create_nuclearindustry.missile.link.TacticalDevice;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.radar.RadarBlockEntity;
import org.solbenex.create_nuclearindustry.missile.radar.RadarNetwork;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/**
 * Game tests for the holographic table: forming it from pieces, linking radars and silos, designating
 * targets, the picture sent to clients, clicks on the glass and commands sent to linked silos.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class HoloTableTests {
    /**
     * Every test in this class names this batch. The only shared state they change is the static
     * MissileConfig fields, and the two tests that change them restore them before they return.
     */
    private static final String BATCH = "holo_table";

    /** Centre of the templated room, with the area around it clear for table and controllers. */
    static final BlockPos CENTRE = new BlockPos(2, 1, 10);

    // === placement and forming ===

    /**
     * Nine pieces laid on the floor become one table, and taking any piece out brings the rest down.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void nineLoosePiecesFuseAndBreakApart(GameTestHelper h) {
        // The table helper places the nine pieces and returns the block entity at CENTRE, or null
        // if the table did not form; the next assertions check both outcomes.
        HoloTableBlockEntity table = table(h);
        ServerLevel level = h.getLevel();
        // HoloTable's static checks take absolute world positions, so the test-relative CENTRE is
        // converted once here and reused.
        BlockPos abs = h.absolutePos(CENTRE);
        h.assertTrue(HoloTable.intact(level, abs), "nine pieces in a square make a table");
        h.assertTrue(table != null, "with its heart in the centre");
        // In world coordinates west is negative x and north is negative z, so offset (-1, 0, -1)
        // is the north-west corner piece.
        h.assertTrue(HoloTable.part(level.getBlockState(abs.offset(-1, 0, -1))) == HoloPart.NW,
                "each piece knows its place");

        // Break one piece.
        h.setBlock(CENTRE.offset(1, 0, 0), Blocks.AIR);
        // The piece just removed was the east-edge piece at CENTRE plus one in x; intact is
        // checked again at the heart's position.
        h.assertTrue(!HoloTable.intact(level, abs), "a piece taken out breaks the table");
        // The north-west corner does not touch the removed piece, so its return to SINGLE shows
        // that the whole table comes apart, not only the pieces next to the gap.
        h.assertTrue(HoloTable.part(level.getBlockState(abs.offset(-1, 0, -1))) == HoloPart.SINGLE,
                "and the rest come loose");
        // Once the table breaks, the block at CENTRE no longer carries the heart's block entity,
        // so any reference held to the old table must not be used after this point.
        h.assertTrue(!(level.getBlockEntity(abs) instanceof HoloTableBlockEntity),
                "its heart is gone");
        h.succeed();
    }

    // === linking ===

    /**
     * Linking adds radars and a silo, and a radar linked again comes off. The table keeps at most four
     * radars, ignores anything else and clears every link when unlinked.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void theLinkerAddsAndRemovesRadarsAndTheSilo(GameTestHelper h) {
        // A full silo with two tanks is built first, so its controller is a valid silo target when
        // it is linked later in this test.
        SiloControllerEntity controller = new SiloTestBuilder().tanks(2).build(h);
        HoloTableBlockEntity table = table(h);
        ServerLevel level = h.getLevel();

        // Five radars are placed, one more than the table keeps, so the fifth link attempt
        // exercises the limit.
        List<GlobalPos> radars = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // i % 2 picks one of two columns and i / 2 picks the row, so the five radars land at
            // (10,9), (11,9), (10,10), (11,10) and (10,11), all clear of the table.
            BlockPos rel = new BlockPos(10 + i % 2, 1, 9 + i / 2);
            h.setBlock(rel, RadarRegistry.RADAR.get());
            radars.add(GlobalPos.of(level.dimension(), h.absolutePos(rel)));
        }
        // setTarget toggles a radar's link. The first four link, and the fifth is turned away
        // because the table is full.
        for (GlobalPos radar : radars) table.setTarget(radar);
        h.assertTrue(table.radars().size() == 4,
                "at most four radars, got " + table.radars().size());

        // One leaves the network the moment it is linked again.
        table.setTarget(radars.get(0));
        // The first radar was linked, so linking it again removes it and leaves three. The check
        // at the next step depends on that count of three.
        h.assertTrue(!table.radars().contains(radars.get(0)),
                "a radar linked again is taken off");

        // A silo controller becomes the table's silo.
        GlobalPos site = GlobalPos.of(level.dimension(), controller.getBlockPos());
        // A controller position goes into the silo slot rather than the radar list, so the radar
        // count stays at three.
        table.setTarget(site);
        h.assertTrue(site.equals(table.silo()), "a silo controller becomes its silo");

        // Anything else clicked at the table is ignored rather than linked.
        table.setTarget(GlobalPos.of(level.dimension(), h.absolutePos(new BlockPos(0, 0, 0))));
        // The structure's origin block is neither a radar nor a controller, so the silo and the
        // three radars must both be unchanged.
        h.assertTrue(site.equals(table.silo()) && table.radars().size() == 3,
                "anything else is ignored");

        // Unlinking clears everything at once.
        table.setTarget(null);
        // A null target clears the silo and every radar in one call.
        h.assertTrue(table.silo() == null && table.radars().isEmpty(),
                "unlinking clears everything");
        h.succeed();
    }

    /**
     * A radar picked with the linker can be linked into the table through one of its corner pieces.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void linkingThroughCornerPiece(GameTestHelper h) {
        // Only a table and a lone radar are needed here; no silo is built.
        HoloTableBlockEntity table = table(h);
        ServerLevel level = h.getLevel();
        BlockPos radarRel = new BlockPos(10, 1, 10);
        h.setBlock(radarRel, RadarRegistry.RADAR.get());

        // A mock survival player holds the linker, so the item's normal use path runs with a real
        // hand and gamemode.
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        // The same ItemStack instance is used for both steps, so whatever the first use records on
        // it is still there when the table is clicked.
        ItemStack linker = new ItemStack(SiloRegistry.TACTICAL_LINKER.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, linker);

        // Pick the radar first, as a player does, then come back to the table.
        BlockPos radar = h.absolutePos(radarRel);
        // The first use is on the radar block itself, with a hit at its centre on the top face, as
        // a player's click would produce.
        linker.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(radar), Direction.UP, radar, false)));

        // And into the table through a corner piece.
        BlockPos corner = h.absolutePos(CENTRE.offset(1, 0, -1));
        // CENTRE.offset(1, 0, -1) is the north-east corner, one block east and one north of the
        // heart, so the click deliberately misses the block that holds the table's state.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(corner), Direction.UP, corner, false);
        // The block state's useItemOn is called directly on the corner piece. The assertion below
        // passes only if the click on a corner reaches the table at CENTRE.
        level.getBlockState(corner).useItemOn(linker, level, player, InteractionHand.MAIN_HAND, hit);

        // The radar is matched as a GlobalPos, so the dimension must match as well as the
        // position.
        h.assertTrue(table.radars().contains(GlobalPos.of(level.dimension(), radar)),
                "the radar is linked through a corner piece");
        h.succeed();
    }

    // === designating ===

    /**
     * Designating gives a distinct refusal for each reason - no silo, a silo in another dimension, a
     * player too far from the table, a target beyond the rocket's reach or off the table's map - and
     * aims the silo once a target is reachable.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 200)
    public static void designatingChecksEverythingThenAimsTheSilo(GameTestHelper h) {
        // A real two-tank silo is built so that its reach can exceed a kilometre; a bare
        // controller would not give the reach checks below anything to compare against.
        SiloControllerEntity controller = new SiloTestBuilder().tanks(2).build(h);
        HoloTableBlockEntity table = table(h);
        ServerLevel level = h.getLevel();
        // The near player stands just beside the table, within reach of it.
        FakePlayer near = player(h, CENTRE);
        // The far player starts at the same place as the near one and is then moved 40 blocks east
        // on the next line, so distance is the only thing that differs between them.
        FakePlayer far = player(h, CENTRE.offset(0, 0, 0));
        far.moveTo(far.getX() + 40, far.getY(), far.getZ());
        // The floor of the built silo is the reference point for every target below. For example,
        // target is the block 150 east of it.
        BlockPos floor = h.absolutePos(SiloTestBuilder.FLOOR);

        // The checks run ten ticks after setup, and the controller is validated before its reach
        // is read.
        h.runAfterDelay(10, () -> {
            controller.validate();
            h.assertTrue(controller.reach() > 1000,
                    "the silo's rocket reaches over a kilometre, got " + controller.reach());

            BlockPos target = floor.east(150);
            // The controller has been built but not yet linked to the table, so this first
            // designation must report NO_SILO.
            var none = table.designate(near, target.getX(), target.getZ(), false);
            h.assertTrue(none == HoloTableBlockEntity.Designation.NO_SILO, "no silo linked");

            // Wrong dimension.
            table.linkSiloUnchecked(GlobalPos.of(Level.NETHER, controller.getBlockPos()));
            // The link stored by linkSiloUnchecked carries the NETHER key at the controller's
            // position, so the silo's dimension differs from the table's level and the result is
            // OTHER_DIMENSION.
            var otherDim = table.designate(near, target.getX(), target.getZ(), false);
            h.assertTrue(otherDim == HoloTableBlockEntity.Designation.OTHER_DIMENSION,
                    "a silo in another dimension");

            // The nether link is cleared first; then the real controller is linked in the test
            // level's own dimension through the normal path.
            table.setTarget(null);
            table.setTarget(GlobalPos.of(level.dimension(), controller.getBlockPos()));

            // The target is the same reachable point used later, so the only cause of refusal is
            // the player's 40-block distance from the table.
            var tooFar = table.designate(far, target.getX(), target.getZ(), false);
            h.assertTrue(tooFar == HoloTableBlockEntity.Designation.TOO_FAR,
                    "a player away from the table");

            // Far across the map: beyond what this silo can hit.
            var farOut = table.designate(near, floor.getX() + 6000, floor.getZ(), false);
            // 6000 blocks east is past this rocket's reach but still on the table's map. Together
            // with the next case it shows that the two limits give different answers.
            h.assertTrue(farOut == HoloTableBlockEntity.Designation.OUT_OF_REACH,
                    "beyond the rocket's reach");

            // Beyond what this table can see, which is different again.
            var offTable = table.designate(near, floor.getX() + 20_000, floor.getZ(), false);
            // 20 000 blocks east is off the table's map altogether, which is reported as OFF_TABLE
            // rather than OUT_OF_REACH.
            h.assertTrue(offTable == HoloTableBlockEntity.Designation.OFF_TABLE,
                    "beyond the table's map");

            // A reachable target goes through and aims the silo.
            var ok = table.designate(near, target.getX(), target.getZ() + 3, true);
            // The z offset of 3 keeps this target apart from the x-only targets above, so the
            // check on the aimed position proves both coordinates were passed through.
            h.assertTrue(ok == HoloTableBlockEntity.Designation.OK,
                    "a reachable target is taken, got " + ok);
            // The controller's target is read back to show that an OK designation aims the linked
            // silo and is not just a verdict.
            BlockPos aimed = controller.target();
            h.assertTrue(aimed != null
                            && aimed.getX() == target.getX() && aimed.getZ() == target.getZ() + 3,
                    "and the silo is aimed there, got " + aimed);
            // The table supplies only x and z, so the y of the aimed block must come from the
            // ground at that spot; it cannot be below the level's minimum build height.
            h.assertTrue(aimed != null && aimed.getY() >= level.getMinBuildHeight(),
                    "at the height of the ground there");
            h.succeed();
        });
    }

    // === picture ===

    /**
     * The picture stays bounded however many missiles fly: forty flights give at most 32 tracks, each
     * with a short history, and the encoded payload stays well under the limit.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
    public static void thePictureStaysSmallWhateverFlies(GameTestHelper h) {
        // One radar is linked, so every track in the picture comes from that radar.
        HoloTableBlockEntity table = table(h);
        ServerLevel level = h.getLevel();
        BlockPos radarRel = new BlockPos(10, 1, 10);
        h.setBlock(radarRel, RadarRegistry.RADAR.get());
        // The radar's block entity is kept so it can be spun up and refreshed inside the delayed
        // check.
        var radar = (RadarBlockEntity) h.getBlockEntity(radarRel);
        // The radar is linked by its absolute position, the same position it was placed at.
        table.setTarget(GlobalPos.of(level.dimension(), h.absolutePos(radarRel)));

        BlockPos radarAbs = h.absolutePos(radarRel);
        List<Flight> flights = new ArrayList<>();
        // Forty inert flights, more than the 32-track cap, are spread out so each starts at a
        // distinct point. For example, i = 39 starts 590 blocks east, 100 up and 273 south of the
        // radar, and flies toward a point 800 east and 100 lower.
        for (int i = 0; i < 40; i++) {
            Vec3 from = new Vec3(radarAbs.getX() + 200 + i * 10, radarAbs.getY() + 100, radarAbs.getZ() + i * 7);
            // Each flight is aimed at the radar's own position with an INERT warhead and no owner;
            // all of them are removed in the finally block.
            flights.add(FlightTracker.get(level).launch(level, MissileDesign.LEGACY_PAD,
                    from, Vec3.ZERO, from.add(800, -100, 0), radarAbs, Warhead.INERT, null));
        }

        // The picture is taken two ticks after launch.
        h.runAfterDelay(2, () -> {
            // The current range settings are saved so the finally block can put them back; they
            // are static, so leaving them at zero would change every later test.
            double range = MissileConfig.radarBaseRange;
            double earth = MissileConfig.radarEarthRadius;
            HoloTracksPayload picture;
            int bytes;
            try {
                // Override the radar range settings for the test and spin the radar up.
                MissileConfig.radarBaseRange = 0;
                // Both range fields are set to zero before the network is refreshed, so the
                // refresh below sees the new values.
                MissileConfig.radarEarthRadius = 0;
                // Setting the radar to the configured minimum speed is what lets it count as
                // running for the refresh.
                radar.setSpeed((float) MissileConfig.minimumRpm);
                // The network is refreshed before the radar itself, so the radar's own refresh
                // sees the network's current state.
                RadarNetwork.refresh(level);
                radar.refresh();
                // The picture is taken while the overrides are still in force, inside the try
                // block.
                picture = table.picture();

                // Round-trip the picture through the network codec.
                RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
                // The picture is encoded with the same codec used on the wire.
                HoloTracksPayload.CODEC.encode(buf, picture);
                // The byte count is read before decoding, because decode advances the reader index
                // and would leave readableBytes at or near zero.
                bytes = buf.readableBytes();
                // Decoding the same buffer checks that the encoded form can be read back with the
                // same number of tracks.
                HoloTracksPayload back = HoloTracksPayload.CODEC.decode(buf);
                h.assertTrue(back.tracks().size() == picture.tracks().size(),
                        "the picture survives the network");
            } finally {
                // The settings are restored in finally, so an assertion failure inside the try
                // still leaves the config as it was found.
                MissileConfig.radarBaseRange = range;
                MissileConfig.radarEarthRadius = earth;
                // Every launched flight is removed here, so the tracker does not carry forty
                // flights into later tests.
                flights.forEach(f -> FlightTracker.get(level).remove(level, f));
            }
            // Forty flights were launched, but exactly 32 tracks are expected, so the cap is
            // applied when the picture is built.
            h.assertTrue(picture.tracks().size() == 32,
                    "at most 32 tracks, got " + picture.tracks().size());
            // Each track's history array is capped at 72 entries, which bounds the payload no
            // matter how long a missile flies.
            h.assertTrue(picture.tracks().stream().allMatch(t -> t.history().length <= 72),
                    "each with a short history");
            // The limit here is 32 KiB, measured on the same bytes that would be sent.
            h.assertTrue(bytes < 32 * 1024, "well under the payload limit, got " + bytes + " bytes");
            h.succeed();
        });
    }

    // === helpers ===

    /**
     * Places nine pieces around the centre of the room, forms the table and returns its heart.
     */
    static HoloTableBlockEntity table(GameTestHelper h) {
        // HoloGrid.dx and dz map each of the nine indices to an offset in the three-by-three
        // square around CENTRE.
        for (int i = 0; i < 9; i++) {
            h.setBlock(CENTRE.offset(HoloGrid.dx(i), 0, HoloGrid.dz(i)), HoloRegistry.TABLE.get());
        }
        // Forming is triggered from the south-east corner piece, one block east and one south of
        // CENTRE, so the helper also shows that forming from a corner puts the heart at the
        // centre.
        HoloTable.tryForm(h.getLevel(), h.absolutePos(CENTRE.offset(1, 0, 1)));
        return (HoloTableBlockEntity) h.getBlockEntity(CENTRE);
    }

    /** A fake player standing just beside the given position. */
    static FakePlayer player(GameTestHelper h, BlockPos table) {
        // Each call builds a fake player with a fresh random UUID, so two calls in one test give
        // two distinct players.
        FakePlayer player = net.neoforged.neoforge.common.util.FakePlayerFactory.get(h.getLevel(),
                new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "holo_test"));
        BlockPos at = h.absolutePos(table);
        // The player stands half a block in from the west edge of the given block, one block up,
        // and 2.5 blocks south of it, close enough to use the table.
        player.moveTo(at.getX() + 0.5, at.getY() + 1, at.getZ() + 2.5);
        return player;
    }

    // === clicking ===

    /** A click on a missile's mark pins it, and a second click on it lets it go. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
    public static void aClickOnAMissilePinsIt(GameTestHelper h) {
        // One radar and one flight are set up, so the picture should hold exactly one track to
        // click.
        HoloTableBlockEntity table = table(h);
        ServerLevel level = h.getLevel();
        BlockPos radarRel = new BlockPos(10, 1, 10);
        h.setBlock(radarRel, RadarRegistry.RADAR.get());
        var radar = (RadarBlockEntity) h.getBlockEntity(radarRel);
        table.setTarget(GlobalPos.of(level.dimension(), h.absolutePos(radarRel)));

        BlockPos radarAbs = h.absolutePos(radarRel);
        // The flight starts 300 blocks east of the radar and 100 blocks up, within what the radar
        // picks up once its range settings are overridden below.
        Vec3 from = new Vec3(radarAbs.getX() + 300, radarAbs.getY() + 100, radarAbs.getZ());
        // The flight is inert and has no owner; it is removed in the finally block.
        Flight flight = FlightTracker.get(level).launch(level, MissileDesign.LEGACY_PAD,
                from, Vec3.ZERO, from.add(600, -100, 0), radarAbs, Warhead.INERT, null);
        // The player stands beside the table; the ray is cast from its eye.
        FakePlayer player = player(h, CENTRE);

        // The clicks happen two ticks after launch.
        h.runAfterDelay(2, () -> {
            // The static range settings are saved here and restored in finally.
            double range = MissileConfig.radarBaseRange;
            double earth = MissileConfig.radarEarthRadius;
            int tracks;
            HoloTableBlockEntity.Click first;
            boolean pinned;
            HoloTableBlockEntity.Click second;
            try {
                // Override the radar range settings for the test and spin the radar up.
                MissileConfig.radarBaseRange = 0;
                MissileConfig.radarEarthRadius = 0;
                // The radar must be turning at the minimum speed before the refresh, or it would
                // not report the flight.
                radar.setSpeed((float) MissileConfig.minimumRpm);
                RadarNetwork.refresh(level);
                radar.refresh();
                // This picture fixes both the track count and the mark positions the ray is aimed
                // at.
                HoloTracksPayload picture = table.picture();
                tracks = picture.tracks().size();

                // Aim from the eye at the missile's mark, through the middle of the glass.
                double[] marks = picture.marks(picture.projection(), 0.0);
                // The first three values of marks are read as the table-local x, y and z of the
                // first mark. With fewer than three there is no mark, and the target falls back to
                // the world origin.
                Vec3 target = marks.length < 3 ? Vec3.ZERO : world(table, marks[0], marks[1], marks[2]);
                // The ray starts at the player's eye and points at the mark.
                Vec3 eye = player.getEyePosition();
                // The hit point is the middle of the glass at local height 0.85, the same glass
                // height the other click tests use.
                Vec3 hit = world(table, 0.5, 0.85F, 0.5);
                // This is a plain click (not sneaking) along the eye-to-mark ray, which is
                // expected to select the track rather than open the screen.
                first = table.click(player, hit, eye, target.subtract(eye), false);
                // Pinned requires three things together: the picture has a track, the table's
                // selection is that track's id, and a freshly built picture's board reports a
                // selection.
                pinned = picture.tracks().size() > 0
                        && picture.tracks().get(0).id().equals(table.selected())
                        && table.picture().board().selected() != null;
                // The identical ray is sent again, so the only difference from the first click is
                // the existing selection.
                second = table.click(player, hit, eye, target.subtract(eye), false);
            } finally {
                // The settings are restored and the flight removed in finally, before any
                // assertion outside the try can fail.
                MissileConfig.radarBaseRange = range;
                MissileConfig.radarEarthRadius = earth;
                FlightTracker.get(level).remove(level, flight);
            }
            // One flight gives one track; any other count means the radar settings or refresh did
            // not take effect.
            h.assertTrue(tracks == 1, "the radar tracks the flight, got " + tracks + " tracks");
            h.assertTrue(first == HoloTableBlockEntity.Click.SELECTED && pinned,
                    "a click on its mark pins it, got " + first);
            // The second click returns RELEASED and also clears the table's selection to null.
            h.assertTrue(second == HoloTableBlockEntity.Click.RELEASED && table.selected() == null,
                    "a second click lets it go, got " + second);
            h.succeed();
        });
    }

    /**
     * A click on the frame rim steps the view outward through every view and then back to automatic
     * framing; a click on the bare glass opens the screen.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aClickOnTheFrameStepsTheZoom(GameTestHelper h) {
        // No silo or radar is needed, because zoom and opening the screen work on the bare table.
        HoloTableBlockEntity table = table(h);
        FakePlayer player = player(h, CENTRE);

        // Local x -0.95 sits 0.05 inside the west edge of the three-by-three top, whose local x
        // runs from -1 to 2 around the heart block. A height of 0.9125 puts the point on the rim
        // rather than the glass.
        Vec3 rim = world(table, -0.95, 0.9125, 0.5);
        Vec3 glass = new Vec3(0, -1, 0);
        // The eye is one block above the rim and the ray points straight down, so the hit does not
        // depend on where the player stands.
        var first = table.click(player, rim, rim.add(0, 1, 0), glass, false);
        // Zoom index 0 is automatic framing; one rim click moves to index 1, which shows VIEWS[0].
        h.assertTrue(first == HoloTableBlockEntity.Click.ZOOM && table.zoom() == 1,
                "the rim steps from automatic to the first view, got " + first);
        h.assertTrue(table.picture().board().view() == org.solbenex.create_nuclearindustry.missile.holo.HoloView.VIEWS[0],
                "which the picture shows");

        // After VIEWS.length more clicks from index 1, the zoom wraps to 0, so the index cycles
        // through VIEWS.length + 1 states. For example, with three views it goes 1, 2, 3, 0.
        for (int i = 0; i < org.solbenex.create_nuclearindustry.missile.holo.HoloView.VIEWS.length; i++)
            table.click(player, rim, rim.add(0, 1, 0), glass, false);
        h.assertTrue(table.zoom() == 0, "and round again to automatic, got " + table.zoom());

        // On the bare glass the same click opens the screen instead.
        Vec3 hit = world(table, 0.5, 0.85F, 0.5);
        // The same straight-down plain click, now on the middle of the glass, returns OPEN instead
        // of changing the zoom.
        var picked = table.click(player, hit, hit.add(0, 1, 0), glass, false);
        h.assertTrue(picked == HoloTableBlockEntity.Click.OPEN, "bare glass opens the screen");
        h.succeed();
    }

    /**
     * Two sneaking clicks on the same spot: the first marks a target, the second aims the silo there.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 200)
    public static void twoSneakingClicksSendTheSilo(GameTestHelper h) {
        // A real silo is built, so a target 150 blocks out is within its reach.
        SiloControllerEntity controller = new SiloTestBuilder().tanks(2).build(h);
        HoloTableBlockEntity table = table(h);
        ServerLevel level = h.getLevel();
        FakePlayer player = player(h, CENTRE);
        // The silo floor anchors the chosen target, 150 blocks east and 20 blocks south of it.
        BlockPos floor = h.absolutePos(SiloTestBuilder.FLOOR);
        // sneakAt works in block offsets from the heart, so the heart's absolute position is kept
        // for that conversion.
        BlockPos centre = table.getBlockPos();

        // The clicks happen after ten ticks, with the controller validated and linked first.
        h.runAfterDelay(10, () -> {
            controller.validate();
            table.setTarget(GlobalPos.of(level.dimension(), controller.getBlockPos()));
            // dx and dz are the target's offset from the heart block. sneakAt turns them into a
            // point on the glass through the current projection.
            int dx = floor.getX() + 150 - centre.getX();
            int dz = floor.getZ() + 20 - centre.getZ();

            // The first sneaking click only records a pending mark on the table.
            var first = sneakAt(table, player, dx, dz);
            // The pending mark's result is expected to be 0 for a target the silo can take. The
            // beyond-reach test shows that the same field carries a Designation ordinal.
            var pending = table.mark();
            h.assertTrue(first == HoloTableBlockEntity.Click.MARKED
                            && pending != null && pending.result() == 0,
                    "a sneaking click marks a target the silo can take, got " + first + " " + pending);
            // Either the controller has no target or it does not point at the marked x, which
            // shows that marking alone sends nothing to the silo.
            h.assertTrue(controller.target() == null
                            || controller.target().getX() != floor.getX() + 150,
                    "marking alone does not aim the silo");

            // The second sneaking click on the same offsets hits the same mark and confirms it.
            var second = sneakAt(table, player, dx, dz);
            BlockPos aimed = controller.target();
            h.assertTrue(second == HoloTableBlockEntity.Click.CONFIRMED,
                    "a second click on the mark confirms it, got " + second);
            h.assertTrue(aimed != null
                            && aimed.getX() == floor.getX() + 150 && aimed.getZ() == floor.getZ() + 20,
                    "and the silo is aimed there, got " + aimed);
            // After confirmation the pending mark is cleared, so a third click would start a new
            // mark.
            h.assertTrue(table.mark() == null, "the mark is spent");
            h.succeed();
        });
    }

    /**
     * A mark beyond the rocket's reach shows so, confirming it is refused and the silo keeps its target.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 200)
    public static void aTargetBeyondReachIsRefused(GameTestHelper h) {
        // A real silo is built so there is a finite reach to exceed.
        SiloControllerEntity controller = new SiloTestBuilder().tanks(2).build(h);
        HoloTableBlockEntity table = table(h);
        ServerLevel level = h.getLevel();
        FakePlayer player = player(h, CENTRE);
        h.runAfterDelay(10, () -> {
            controller.validate();
            table.setTarget(GlobalPos.of(level.dimension(), controller.getBlockPos()));
            // The controller's current target is saved, which may be null, so the refusal can be
            // shown to leave it unchanged.
            BlockPos before = controller.target();

            // Zoom the picture out far enough to hit something the rocket cannot take.
            Vec3 rim = world(table, -0.95, 0.9125, 0.5);
            // Starting from zoom 0, VIEWS.length rim clicks land on index VIEWS.length, which is
            // the last and widest view; one more click would wrap to automatic framing.
            for (int i = 0; i < org.solbenex.create_nuclearindustry.missile.holo.HoloView.VIEWS.length; i++)
                table.click(player, rim, rim.add(0, 1, 0), new Vec3(0, -1, 0), false);
            h.assertTrue(table.picture().board().view()
                            == org.solbenex.create_nuclearindustry.missile.holo.HoloView.VIEWS[
                            org.solbenex.create_nuclearindustry.missile.holo.HoloView.VIEWS.length - 1],
                    "zoomed out to the widest view");

            int dx = 7000; // still on the widest map, well past the rocket's reach
            // At the default view a 7000-block offset would be off the glass. The widest view set
            // up above keeps it on the map, so the check for reach is what decides the result.
            var first = sneakAt(table, player, dx, 0);
            var mark = table.mark();
            // The mark stores the Designation's ordinal, so OUT_OF_REACH is compared through
            // ordinal() rather than as an enum value.
            h.assertTrue(first == HoloTableBlockEntity.Click.MARKED
                            && mark != null && mark.result()
                            == HoloTableBlockEntity.Designation.OUT_OF_REACH.ordinal(),
                    "the mark shows it beyond reach, got " + mark);

            // Confirming the same mark returns REFUSED, and lastDesignation keeps the reason.
            var second = sneakAt(table, player, dx, 0);
            h.assertTrue(second == HoloTableBlockEntity.Click.REFUSED
                            && table.lastDesignation() == HoloTableBlockEntity.Designation.OUT_OF_REACH,
                    "confirming it is refused, got " + second);
            // Objects.equals lets the comparison hold when the controller had no target before,
            // with both sides null.
            h.assertTrue(java.util.Objects.equals(before, controller.target()),
                    "and the silo keeps its target");
            h.succeed();
        });
    }

    /**
     * A player twelve blocks from the table can neither change the zoom nor mark a target.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aPlayerAwayFromTheTableCannotUseIt(GameTestHelper h) {
        // No silo is linked, so the only thing that can stop the clicks is distance.
        HoloTableBlockEntity table = table(h);
        FakePlayer far = player(h, CENTRE);
        // Moving 12 blocks east puts the player out of reach of the table; the click ray is still
        // aimed exactly at the rim.
        far.moveTo(far.getX() + 12, far.getY(), far.getZ());
        Vec3 rim = world(table, -0.95, 0.9125, 0.5);
        // The ray goes from the far player's eye to the rim point, so the hit itself is valid and
        // only the distance differs from the zoom test.
        var click = table.click(far, rim, far.getEyePosition(), rim.subtract(far.getEyePosition()), false);
        // Zoom stays at 0, so the refused click changed nothing.
        h.assertTrue(click == HoloTableBlockEntity.Click.TOO_FAR && table.zoom() == 0,
                "nothing changes from 12 blocks away, got " + click);
        // A sneaking click from the same spot is refused the same way and leaves no pending mark.
        h.assertTrue(sneakAt(table, far, 10, 10) == HoloTableBlockEntity.Click.TOO_FAR
                        && table.mark() == null,
                "nor can they mark a target");
        h.succeed();
    }

    /**
     * Converts a table-local point to world coordinates by adding the heart block's position. For
     * example, with the heart at (10, 60, 20), the local point (0.5, 0.85, 0.5) becomes (10.5,
     * 60.85, 20.5).
     */
    private static net.minecraft.world.phys.Vec3 world(
            HoloTableBlockEntity table, double lx, double ly, double lz) {
        BlockPos o = table.getBlockPos();
        return new net.minecraft.world.phys.Vec3(o.getX() + lx, o.getY() + ly, o.getZ() + lz);
    }

    /**
     * Turns a block offset from the heart into a point on the glass at height 0.85, using a
     * freshly built picture so the current zoom's projection applies. It then sends a sneaking
     * click along the ray from the player's eye to that point.
     */
    private static HoloTableBlockEntity.Click sneakAt(HoloTableBlockEntity table, FakePlayer player,
                                                      int dx, int dz) {
        var projection = table.picture().projection();
        Vec3 hit = world(table, projection.x(dx), 0.85F, projection.z(dz));
        return table.click(player, hit, player.getEyePosition(), hit.subtract(player.getEyePosition()), true);
    }

    // === silo marks ===

    /**
     * A click on a silo's mark on the glass selects that controller.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aClickOnASiloSelectsThatController(GameTestHelper h) {
        // Two bare controllers are linked through toggleLink, which gives the picture two silo
        // rows to pick between.
        HoloTableBlockEntity table = table(h);
        var sites = controllers(h, table, 2);
        FakePlayer player = player(h, CENTRE);
        var picture = table.picture();
        // The second row is clicked, not the first, so a result that always picked the first row
        // would fail the check.
        HoloTracksPayload.Silo second = picture.silos().get(1);
        var projection = picture.projection();
        // Slightly above the glass, where the silo marks are drawn.
        Vec3 silo = world(table, projection.x(second.dx() + 0.5), 0.85F + 0.03, projection.z(second.dz() + 0.5));
        // The ray drops straight down from one block above the mark, landing at the half-block
        // centre of that silo's cell just above the glass.
        var result = table.click(player, silo, silo.add(0, 1, 0), new Vec3(0, -1, 0), false);
        // The table's selected silo must be the second controller's position.
        h.assertTrue(result == HoloTableBlockEntity.Click.SILO_SELECTED
                        && table.silo() != null && table.silo().pos().equals(sites.get(1).getBlockPos()),
                "clicking a silo mark selects that controller");
        h.succeed();
    }

    // === multiple silos ===

    private static List<SiloControllerEntity> controllers(
            GameTestHelper h, HoloTableBlockEntity table, int count) {
        // Controllers are placed six to a row at y 2: i % 6 is the column and i / 6 the row, so
        // the 17th (i = 16) lands at (13, 2, 11). Each is a lone controller block with no silo
        // built around it.
        List<SiloControllerEntity> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            BlockPos rel = new BlockPos(9 + i % 6, 2, 9 + i / 6);
            h.setBlock(rel, SiloRegistry.CONTROLLER.get());
            SiloControllerEntity controller = (SiloControllerEntity) h.getBlockEntity(rel);
            h.assertTrue(controller != null, "launch controller exists");
            table.toggleLink(GlobalPos.of(h.getLevel().dimension(), controller.getBlockPos()));
            result.add(controller);
        }
        return result;
    }

    /**
     * Builds a player beside the table with a HoloTableMenu open for this table's position. The
     * menu test shows that a command is refused without such a menu.
     */
    private static FakePlayer operator(GameTestHelper h, HoloTableBlockEntity table) {
        FakePlayer player = player(h, CENTRE);
        player.containerMenu = new org.solbenex.create_nuclearindustry.missile.holo.HoloTableMenu(
                1, player.getInventory(), table.getBlockPos());
        return player;
    }

    /**
     * Builds a HoloCommandPayload aimed at this table and runs execute on the server directly,
     * without encoding it. As these tests use them, action 0 selects a silo, 1 designates, 2 arms,
     * 3 disarms, 4 fires a salvo over the listed sites, and 5 aborts a flight.
     */
    private static HoloCommandPayload.Command command(FakePlayer player, HoloTableBlockEntity table,
                                                      byte action, BlockPos site, int x, int z,
                                                      int salvo, java.util.UUID flight,
                                                      List<BlockPos> sites) {
        return HoloCommandPayload.execute(player, new HoloCommandPayload(table.getBlockPos(),
                action, site, x, z, salvo, flight, sites));
    }

    /**
     * Builds a second working silo seven blocks east of the first one made by SiloTestBuilder. It
     * copies every block, carries rocket-section data across by save and load, clears the column
     * above the copy's floor, and sets the copy's motor running. It returns the copy's controller.
     */
    private static SiloControllerEntity secondSite(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        // Copies the silo built by SiloTestBuilder (x 4 to 8, z 3 to 8, y 0 to 7) seven blocks
        // east. Block states copy through setBlockAndUpdate, but each rocket section's saved data
        // must be copied across separately.
        for (int x = 4; x <= 8; x++) for (int z = 3; z <= 8; z++) for (int y = 0; y <= 7; y++) {
            BlockPos from = h.absolutePos(new BlockPos(x, y, z));
            BlockPos to = from.east(7);
            level.setBlockAndUpdate(to, level.getBlockState(from));
            // A rocket section's data lives in its block entity, so a fresh block entity at the
            // copy has none until the source's saved tag is loaded into it.
            if (level.getBlockEntity(from) instanceof RocketSectionEntity source
                    && level.getBlockEntity(to) instanceof RocketSectionEntity copy)
                copy.loadWithComponents(source.saveWithoutMetadata(level.registryAccess()),
                        level.registryAccess());
        }
        // The 3x3 column from seven blocks above the copy's floor up to the build limit is set to
        // air, so nothing stands over the copied shaft.
        BlockPos floor = h.absolutePos(SiloTestBuilder.FLOOR.east(7));
        for (int y = floor.getY() + 7; y < level.getMaxBuildHeight(); y++)
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++)
                level.setBlockAndUpdate(new BlockPos(floor.getX() + x, y, floor.getZ() + z),
                        Blocks.AIR.defaultBlockState());
        // The controller is looked up at the builder's controller position shifted seven east, the
        // same shift the copy used.
        SiloControllerEntity second = (SiloControllerEntity)
                h.getBlockEntity(SiloTestBuilder.CONTROLLER.east(7));
        h.assertTrue(second != null, "second controller exists");
        BlockEntity motor = level.getBlockEntity(h.absolutePos(SiloTestBuilder.MOTOR.east(7)));
        // The copy loop carries over only rocket-section data, so the copied motor's speed is set
        // directly on the next line to 64.
        h.assertTrue(motor instanceof CreativeMotorBlockEntity, "second site has its own motor");
        ((CreativeMotorBlockEntity) motor).generatedSpeed.setValue(64);
        return second;
    }

    /**
     * Links seventeen controllers and checks that the table keeps sixteen and refuses the
     * seventeenth with FULL.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void tableLinksSixteenSilosAndRefusesSeventeenth(GameTestHelper h) {
        HoloTableBlockEntity table = table(h);
        // The helper tries to link all seventeen, so the seventeenth was already refused once
        // inside it.
        List<SiloControllerEntity> sites = controllers(h, table, 17);
        h.assertTrue(table.silos().size() == 16, "sixteen silos fit");
        GlobalPos extra = GlobalPos.of(h.getLevel().dimension(), sites.get(16).getBlockPos());
        // Toggling the seventeenth again gives FULL, not an unlink, because it was never linked.
        h.assertTrue(table.toggleLink(extra) == TacticalDevice.Result.FULL,
                "seventeenth is refused");
        h.succeed();
    }

    /**
     * Loads a tag that has only the single-silo key and checks that it becomes a one-entry silo
     * list with that silo selected, then saved under the list key only.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void legacySingleSiloTagMigrates(GameTestHelper h) {
        HoloTableBlockEntity table = table(h);
        SiloControllerEntity site = controllers(h, table, 1).getFirst();
        GlobalPos legacy = GlobalPos.of(h.getLevel().dimension(), site.getBlockPos());
        CompoundTag old = new CompoundTag();
        // The GlobalPos is encoded into NBT with its own codec, so the tag has the same shape as a
        // stored GlobalPos; nothing is written if encoding fails.
        GlobalPos.CODEC.encodeStart(net.minecraft.nbt.NbtOps.INSTANCE, legacy)
                .result().ifPresent(t -> old.put("Silo", t));
        // Loading replaces the table's state with this tag alone, which holds only the Silo key.
        table.loadWithComponents(old, h.getLevel().registryAccess());
        h.assertTrue(table.silos().equals(List.of(legacy)) && legacy.equals(table.silo()),
                "old Silo tag becomes the selected row");
        CompoundTag saved = table.saveWithoutMetadata(h.getLevel().registryAccess());
        // The saved tag must hold the Silos list and no longer hold the Silo key, so a load after
        // save does not migrate again.
        h.assertTrue(saved.contains("Silos") && !saved.contains("Silo"),
                "saved using bounded list format");
        h.succeed();
    }

    // === selected-silo commands ===

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 200)
    public static void designateAimsOnlyTheChosenSilo(GameTestHelper h) {
        // Two working silos are linked. After a remote select and designate, only the second one's
        // target changes.
        SiloControllerEntity first = new SiloTestBuilder().tanks(2).build(h);
        SiloControllerEntity second = secondSite(h);
        HoloTableBlockEntity table = table(h);
        FakePlayer player = operator(h, table);
        table.setTarget(GlobalPos.of(h.getLevel().dimension(), first.getBlockPos()));
        table.setTarget(GlobalPos.of(h.getLevel().dimension(), second.getBlockPos()));
        h.runAfterDelay(10, () -> {
            first.validate();
            second.validate();
            // The first controller's target is saved before the commands, so the check can show it
            // is unchanged.
            BlockPos firstTarget = first.target();
            BlockPos target = second.floor().east(150);
            // Action 0 selects the second controller by its position; the other fields are unused
            // for it.
            h.assertTrue(command(player, table, (byte)0, second.getBlockPos(), 0, 0, 0, null, List.of())
                    == HoloCommandPayload.Command.OK, "second controller selected remotely");
            // The salvo field is 1 for this designate command, and the assertion below expects the
            // second controller's airburst flag set.
            h.assertTrue(command(player, table, (byte)1, second.getBlockPos(), target.getX(),
                    target.getZ(), 1, null, List.of()) == HoloCommandPayload.Command.OK,
                    "second controller accepts target");
            h.assertTrue(java.util.Objects.equals(firstTarget, first.target()),
                    "first controller keeps its target");
            h.assertTrue(second.target() != null && second.target().getX() == target.getX()
                            && second.airburst(), "selected controller receives airburst target");
            h.succeed();
        });
    }

    /**
     * Arms a configured silo from the table, then disarms it, checking that arming does not start
     * a countdown and disarming leaves no delay behind.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 200)
    public static void armAndDisarmRemotely(GameTestHelper h) {
        SiloControllerEntity site = new SiloTestBuilder().tanks(2).build(h);
        HoloTableBlockEntity table = table(h);
        FakePlayer player = operator(h, table);
        table.setTarget(GlobalPos.of(h.getLevel().dimension(), site.getBlockPos()));
        h.runAfterDelay(10, () -> {
            // The controller is given a target 150 blocks east before arming.
            site.configure(player, site.floor().east(150), false);
            h.assertTrue(command(player, table, (byte)2, site.getBlockPos(), 0, 0, 0, null, List.of())
                    == HoloCommandPayload.Command.OK, "remote arm succeeds");
            // A negative countdown means no launch count has started, even though the state is
            // ARMED.
            h.assertTrue(site.state() == SiloControllerEntity.State.ARMED && site.countdown() < 0,
                    "arming does not launch");
            h.assertTrue(command(player, table, (byte)3, site.getBlockPos(), 0, 0, 0, null, List.of())
                    == HoloCommandPayload.Command.OK, "remote disarm succeeds");
            // After disarming, the launch delay is back to zero, so a later arm does not inherit
            // an old delay.
            h.assertTrue(site.state() != SiloControllerEntity.State.ARMED
                    && site.launchDelay() == 0, "disarmed with no stale delay");
            h.succeed();
        });
    }

    /**
     * Fires a salvo at two silos aimed at different ranges. It checks that launch delays line up
     * the impacts, that a sequence gap of 20 ticks spaces them in list order, and that no
     * countdown starts.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 200)
    public static void salvoTimeOnTargetSetsDelays(GameTestHelper h) {
        SiloControllerEntity first = new SiloTestBuilder().tanks(2).build(h);
        SiloControllerEntity second = secondSite(h);
        HoloTableBlockEntity table = table(h);
        FakePlayer player = operator(h, table);
        table.setTarget(GlobalPos.of(h.getLevel().dimension(), first.getBlockPos()));
        table.setTarget(GlobalPos.of(h.getLevel().dimension(), second.getBlockPos()));
        h.runAfterDelay(10, () -> {
            // Targets 150 and 400 blocks out give the two rockets different flight times, so the
            // delays must differ.
            first.configure(player, first.floor().east(150), false);
            second.configure(player, second.floor().east(400), false);
            var sites = List.of(first.getBlockPos(), second.getBlockPos());
            // Action 4 ignores the single site field and uses the site list.
            h.assertTrue(command(player, table, (byte)4, BlockPos.ZERO, 0, 0, 0, null, sites)
                    == HoloCommandPayload.Command.OK, "salvo arms every controller");
            // Impact time is flight ticks plus launch delay. For example, if the first flies 100
            // ticks and the second 160, the first gets a delay of 60 so both land at tick 160.
            double firstImpact = first.flightTicks() + first.launchDelay();
            double secondImpact = second.flightTicks() + second.launchDelay();
            h.assertTrue(Math.abs(firstImpact - secondImpact) <= 1,
                    "simultaneous impacts within one tick, got " + firstImpact + " and " + secondImpact);
            h.assertTrue(first.launchDelay() != second.launchDelay(),
                    "different flight times receive different delays");
            h.assertTrue(first.countdown() < 0 && second.countdown() < 0
                            && first.state() == SiloControllerEntity.State.ARMED,
                    "salvo never starts a countdown");
            // The salvo field of 20 asks for a 20-tick gap between impacts, applied in the order
            // the sites are listed.
            h.assertTrue(command(player, table, (byte)4, BlockPos.ZERO, 0, 0, 20, null, sites)
                    == HoloCommandPayload.Command.OK, "sequence accepted");
            // The second site, listed second, is expected to land 20 ticks after the first, give
            // or take one tick.
            h.assertTrue(Math.abs(second.flightTicks() + second.launchDelay()
                            - (first.flightTicks() + first.launchDelay()) - 20) <= 1,
                    "sequence follows requested list order");
            h.succeed();
        });
    }

    /**
     * Starts a salvo in which one site is a bare controller. It checks that the salvo is refused
     * as a whole, both controllers end up disarmed with no delay, and the failed controller is
     * selected.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 200)
    public static void salvoIsAllOrNothing(GameTestHelper h) {
        SiloControllerEntity first = new SiloTestBuilder().tanks(2).build(h);
        HoloTableBlockEntity table = table(h);
        // This controller has no silo built around it, so it cannot take part in a salvo.
        SiloControllerEntity invalid = controllers(h, table, 1).getFirst();
        FakePlayer player = operator(h, table);
        table.setTarget(GlobalPos.of(h.getLevel().dimension(), first.getBlockPos()));
        h.runAfterDelay(10, () -> {
            first.configure(player, first.floor().east(150), false);
            // The working site is listed first, so it may already have been armed when the bare
            // controller fails.
            var result = command(player, table, (byte)4, BlockPos.ZERO, 0, 0, 0, null,
                    List.of(first.getBlockPos(), invalid.getBlockPos()));
            h.assertTrue(result != HoloCommandPayload.Command.OK,
                    "incomplete participant refuses the salvo");
            // The working site must end up neither armed nor counting down and with no delay, so
            // any arming done before the failure was undone.
            h.assertTrue(first.state() != SiloControllerEntity.State.ARMED
                            && first.countdown() < 0 && first.launchDelay() == 0,
                    "successful participant rolled back");
            h.assertTrue(invalid.state() != SiloControllerEntity.State.ARMED
                            && invalid.launchDelay() == 0, "failed participant is disarmed too");
            // The table's selection moves to the failing controller, so its error is the one on
            // show.
            h.assertTrue(table.silo() != null && table.silo().pos().equals(invalid.getBlockPos()),
                    "failure row selected to show controller error");
            h.succeed();
        });
    }

    /**
     * Aborts a fission-armed flight launched from a linked silo's floor and checks that it is
     * removed with no nuclear detonation event, and that a second abort returns GONE.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void abortOwnFlightRemovesItWithoutDetonation(GameTestHelper h) {
        HoloTableBlockEntity table = table(h);
        SiloControllerEntity site = controllers(h, table, 1).getFirst();
        FakePlayer player = operator(h, table);
        ServerLevel level = h.getLevel();
        FlightTracker tracker = FlightTracker.get(level);
        // The flight starts one block above the linked silo's floor. The picture matches it to
        // that silo by this launch origin, not by an owner UUID, which is null here.
        Vec3 from = Vec3.atBottomCenterOf(site.floor().above());
        Flight flight = tracker.launch(level, MissileDesign.LEGACY_PAD, from, Vec3.ZERO,
                from.add(300, 0, 0), site.floor().east(300), Warhead.fission(30, 40, 0, 0), null);
        // A one-element array lets the lambda count events; a local int could not be changed from
        // inside it.
        int[] detonations = {0};
        java.util.function.Consumer<NuclearDetonationEvent> listener = e -> detonations[0]++;
        // The listener is registered on the global event bus and removed in finally, so it does
        // not count events from other tests.
        NeoForge.EVENT_BUS.addListener(NuclearDetonationEvent.class, listener);
        try {
            // The picture's silo row must name this flight as that silo's own.
            h.assertTrue(table.picture().silo() != null
                            && flight.id().equals(table.picture().silo().flight()),
                    "picture identifies own flight by launch origin");
            // Action 5 uses only the flight UUID.
            h.assertTrue(command(player, table, (byte)5, BlockPos.ZERO, 0, 0, 0, flight.id(), List.of())
                    == HoloCommandPayload.Command.OK, "own missile may self-destruct");
            // The flight is gone from the tracker, and no NuclearDetonationEvent fired even though
            // the warhead was fission.
            h.assertTrue(tracker.get(flight.id()) == null && detonations[0] == 0,
                    "removed without detonating nuclear warhead");
            // The same abort again returns GONE because the flight no longer exists.
            h.assertTrue(command(player, table, (byte)5, BlockPos.ZERO, 0, 0, 0, flight.id(), List.of())
                    == HoloCommandPayload.Command.GONE, "abort is not replayed");
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
            // The flight is removed again in finally, which covers the case where an assertion
            // failed before the abort.
            tracker.remove(level, flight);
        }
        h.succeed();
    }

    /**
     * Launches a flight from 30 blocks above the table, owned by the operator's UUID, and checks
     * that the abort is refused as NOT_OWN and the flight stays.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void abortForeignFlightRefused(GameTestHelper h) {
        HoloTableBlockEntity table = table(h);
        controllers(h, table, 1);
        FakePlayer player = operator(h, table);
        ServerLevel level = h.getLevel();
        FlightTracker tracker = FlightTracker.get(level);
        // The launch point is 30 blocks above the table, not any linked silo's floor, so it does
        // not count as that silo's flight.
        Vec3 from = Vec3.atCenterOf(table.getBlockPos().above(30));
        // The flight carries the operator's own UUID, yet the abort below is still refused, so
        // owner id alone does not make a flight own.
        Flight flight = tracker.launch(level, MissileDesign.LEGACY_PAD, from, Vec3.ZERO,
                from.add(300, 0, 0), table.getBlockPos().east(300), Warhead.INERT, player.getUUID());
        try {
            h.assertTrue(command(player, table, (byte)5, BlockPos.ZERO, 0, 0, 0, flight.id(), List.of())
                    == HoloCommandPayload.Command.NOT_OWN,
                    "same player does not make a foreign launch origin own");
            h.assertTrue(tracker.get(flight.id()) != null, "foreign flight stays in flight");
        } finally {
            tracker.remove(level, flight);
        }
        h.succeed();
    }

    /**
     * Builds a picture with sixteen fully populated silo rows and one track and round-trips it
     * through the codec. It then saves and loads the table to check that the selection and links
     * persist.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void picturePayloadRoundTripsSixteenSilos(GameTestHelper h) {
        HoloTableBlockEntity table = table(h);
        List<SiloControllerEntity> sites = controllers(h, table, 16);
        // The last of sixteen is selected, which is index 15 with zero-based rows.
        table.selectSilo(sites.getLast().getBlockPos());
        var base = table.picture();
        // Each row is rebuilt with values that differ from the defaults and from row to row, so a
        // field dropped or swapped by the codec changes the equality check. For example, the
        // even-index flag alternates true and false.
        List<HoloTracksPayload.Silo> rows = base.silos().stream().map(row -> new HoloTracksPayload.Silo(
                row.index(), row.index() % 2 == 0, row.dx(), row.dz(), 1500 + row.index(),
                20 + row.index(), (byte)3, true, 500, 800, "target_reach", 47, 120,
                19.5F, UUID.randomUUID())).toList();
        // The track is built by hand with small distinct numbers and a three-float history, so it
        // is small and every field has a set value.
        var track = new HoloTracksPayload.Track(UUID.randomUUID(), "M1", (byte)1, false, true, 80,
                1, 90, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
                new float[] { 1, 2, 3 });
        // Everything except the tracks and silo rows comes from the real picture, so the board
        // carries the real selection of index 15.
        HoloTracksPayload picture = new HoloTracksPayload(base.centre(), base.sample(),
                base.gravity(), List.of(track), base.radars(), rows, base.board());
        var buf = new net.minecraft.network.RegistryFriendlyByteBuf(
                io.netty.buffer.Unpooled.buffer(), h.getLevel().registryAccess());
        try {
            HoloTracksPayload.CODEC.encode(buf, picture);
            HoloTracksPayload roundTrip = HoloTracksPayload.CODEC.decode(buf);
            // Equality on the whole row list compares every field of every silo row.
            h.assertTrue(roundTrip.silos().size() == 16 && roundTrip.silos().equals(picture.silos()),
                    "all silo fields round-trip");
            h.assertTrue(roundTrip.tracks().size() == 1 && roundTrip.tracks().getFirst().own(),
                    "own-flight tint survives transport");
            // The selection must survive in both the board and the picture's silo row.
            h.assertTrue(roundTrip.board().selectedSilo() == 15
                            && roundTrip.silo() != null && roundTrip.silo().index() == 15,
                    "selection survives transport");
            // An unread byte left after decode would mean the reader and writer disagree on the
            // layout.
            h.assertTrue(!buf.isReadable(), "bounded payload consumed exactly");
        } finally {
            // The pooled buffer is released in finally, even if an assertion throws.
            buf.release();
        }
        // Saving and loading the table itself checks that the selection and all sixteen links are
        // stored, separately from the network codec.
        CompoundTag saved = table.saveWithoutMetadata(h.getLevel().registryAccess());
        table.loadWithComponents(saved, h.getLevel().registryAccess());
        h.assertTrue(table.selectedSilo() == 15 && table.silos().size() == 16,
                "selection and links persist");
        h.succeed();
    }

    /**
     * Sends commands first from a player with no menu, which gives REFUSED, then from an operator
     * moved 30 blocks away, which gives TOO_FAR.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void commandRequiresTheMatchingOpenMenu(GameTestHelper h) {
        HoloTableBlockEntity table = table(h);
        SiloControllerEntity site = controllers(h, table, 1).getFirst();
        // This player has no HoloTableMenu open, so even a plain select command must be refused.
        FakePlayer player = player(h, CENTRE);
        h.assertTrue(command(player, table, (byte)0, site.getBlockPos(), 0, 0, 0, null, List.of())
                == HoloCommandPayload.Command.REFUSED, "no matching open menu means no command");
        player = operator(h, table);
        // With the matching menu open but 30 blocks east, the distance check still applies.
        player.moveTo(player.getX() + 30, player.getY(), player.getZ());
        h.assertTrue(command(player, table, (byte)2, site.getBlockPos(), 0, 0, 0, null, List.of())
                == HoloCommandPayload.Command.TOO_FAR, "menu does not bypass distance check");
        h.succeed();
    }

    /**
     * Hand-writes a picture header that claims seventeen silo rows with no row data after it, and
     * expects decode to throw IllegalArgumentException.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void pictureRejectsOversizedSiloList(GameTestHelper h) {
        var buf = new net.minecraft.network.RegistryFriendlyByteBuf(
                io.netty.buffer.Unpooled.buffer(), h.getLevel().registryAccess());
        boolean rejected = false;
        try {
            // These writes follow the picture's field order as the constructor above takes it:
            // centre, a long, a float, then the track and radar counts.
            buf.writeBlockPos(h.absolutePos(CENTRE));
            buf.writeLong(0L);
            buf.writeFloat(0.05F);
            buf.writeVarInt(0); // tracks
            buf.writeVarInt(0); // radars
            // The count 17 is one over the sixteen-silo limit, and no row data follows it. The
            // expected IllegalArgumentException can therefore only come from the count check,
            // before any row is read.
            buf.writeVarInt(17);
            try {
                // Only IllegalArgumentException counts as rejection; any other exception escapes
                // and fails the test.
                HoloTracksPayload.CODEC.decode(buf);
            } catch (IllegalArgumentException expected) {
                rejected = true;
            }
            h.assertTrue(rejected, "network reader rejects a seventeenth silo before reading entries");
        } finally {
            // The buffer is released in finally, whether decode threw or not.
            buf.release();
        }
        h.succeed();
    }
}
