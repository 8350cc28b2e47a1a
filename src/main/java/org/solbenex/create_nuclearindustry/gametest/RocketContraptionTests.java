/*
 * Game tests for blocks fastened to a silo rocket with Create's super glue, checking that the scan
 * captures them, charges their mass to a stage and widens the radius. They also check refusals,
 * saving the flight's cargo, stage filtering, falling debris and the puppet entity that draws a
 * flight. The silo helper builds an aimed silo, glue spawns one glue entity over a block box, and
 * cargoFlight turns the assembled rocket into a tracked flight. Flights live in the level-wide
 * FlightTracker, so each test that launches one removes it again.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.ContraptionCollider;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.RocketShape;
import org.solbenex.create_nuclearindustry.missile.physics.RocketAttitude;
import org.solbenex.create_nuclearindustry.missile.rocket.RocketContraption;
import org.solbenex.create_nuclearindustry.missile.rocket.RocketContraptionEntity;
import org.solbenex.create_nuclearindustry.missile.rocket.RocketDebrisEntity;
import org.solbenex.create_nuclearindustry.missile.rocket.RocketRegistry;
import org.solbenex.create_nuclearindustry.missile.rocket.RocketScan;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionEntity;
import org.solbenex.create_nuclearindustry.missile.silo.RocketValidator;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;

/**
 * A fin glued to the rocket flies with it: the silo captures it, its mass loads
 * its stage, it widens the rocket, and it comes off as the stage burns.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class RocketContraptionTests {

    /**
     * All tests share this batch name, so the framework runs them together as one group.
     */
    private static final String BATCH = "rocket_contraption";

    /**
     * Builds and aims the silo described by spec with a fresh survival mock player, returning its
     * controller for the tests to poll for state and error.
     */
    private static SiloControllerEntity silo(GameTestHelper helper, SiloTestBuilder spec) {
        return SiloTests.aimed(helper, spec, helper.makeMockPlayer(GameType.SURVIVAL));
    }

    /** Glues every block of the region between two positions to one glue entity. */
    private static void glue(GameTestHelper helper, BlockPos from, BlockPos to) {
        // Both corners are converted to absolute positions first, because the glue entity's box is
        // in world coordinates.
        BlockPos a = helper.absolutePos(from);
        BlockPos b = helper.absolutePos(to);
        // Taking min and max makes corner order irrelevant, and the +1 on the far side makes the
        // box cover whole blocks: corners (5,3,5) and (6,3,5) give the box 5..7, 3..4, 5..6, which
        // spans exactly two blocks.
        AABB area = new AABB(
                Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()) + 1, Math.max(a.getY(), b.getY()) + 1, Math.max(a.getZ(), b.getZ()) + 1);
        helper.getLevel().addFreshEntity(new SuperGlueEntity(helper.getLevel(), area));
    }

    /**
     * Validates the rocket standing one block above the floor, scans it into a contraption,
     * serializes that contraption as cargo and launches a modular flight carrying it. Each
     * helper.assertTrue throws on failure, so later steps only run on a valid rocket.
     */
    private static Flight cargoFlight(GameTestHelper helper, SiloTestBuilder spec) {
        ServerLevel level = helper.getLevel();
        RocketValidator.Result rocket =
                RocketValidator.validate(level, helper.absolutePos(SiloTestBuilder.FLOOR).above());
        helper.assertTrue(rocket.valid(), "the rocket is valid, got " + rocket.error());

        RocketScan scan = RocketScan.scan(level, helper.absolutePos(SiloTestBuilder.FLOOR), rocket.rocket());
        helper.assertTrue(scan.valid() && scan.contraption() != null, "it assembles, got " + scan.error());

        // The same false flag is passed to Contraption.fromNBT when the cargo is read back in the
        // save test.
        CompoundTag cargo = scan.contraption().writeNBT(level.registryAccess(), false);
        // Launch is the bottom centre of the block above the floor, and the target lies 300 blocks
        // along +x at the same height.
        Vec3 launch = Vec3.atBottomCenterOf(helper.absolutePos(SiloTestBuilder.FLOOR).above());
        Vec3 target = launch.add(300, 0, 0);

        return FlightTracker.get(level).launchModular(level, UUID.randomUUID(),
                rocket.rocket().design(), launch, target, BlockPos.containing(target),
                rocket.rocket().warhead(), null, scan.shape(rocket.rocket()), cargo,
                (float) RocketAttitude.heading(1, 0));
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aFinGluedToTheRocketIsCapturedAndWeighs(GameTestHelper helper) {
        // Two tanks; the fin sits one block east of the column, two blocks up, beside the section
        // at that height.
        SiloControllerEntity silo = silo(helper, new SiloTestBuilder().tanks(2));
        BlockPos fin = SiloTestBuilder.FLOOR.offset(1, 2, 0);
        helper.setBlock(fin, Blocks.IRON_BLOCK);
        glue(helper, SiloTestBuilder.FLOOR.above(2), fin);

        // succeedWhen reruns this check every tick until it passes or the test times out, so the
        // silo may first report other states.
        helper.succeedWhen(() -> {
            helper.assertTrue(silo.state() == SiloControllerEntity.State.READY,
                    "a fin glued to a tank flies with it, got " + silo.state() + " " + silo.error());
            RocketScan scan = silo.lastScan();
            helper.assertTrue(scan != null && scan.captured().contains(helper.absolutePos(fin)), "the fin is captured");
            // Index 0 is the first stage; one glued block should add exactly one configured block
            // mass there, compared with a small tolerance because the values are doubles.
            helper.assertTrue(Math.abs(scan.extraMass()[0] - MissileConfig.extraBlockMass) < 1e-9,
                    "and weighs on the first stage, got " + scan.extraMass()[0]);
            // The fin stands one block off the column axis, so the outline radius has to grow to
            // at least 1.5.
            helper.assertTrue(scan.radius() >= 1.5f, "it widens the rocket, got " + scan.radius());
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aRocketGluedToItsSiloIsRefused(GameTestHelper helper) {
        SiloControllerEntity silo = silo(helper, new SiloTestBuilder().tanks(2));
        // The glue box runs from the column to two blocks east, covering the column block, the fin
        // and the block the test treats as the silo wall.
        BlockPos fin = SiloTestBuilder.FLOOR.offset(1, 2, 0);
        helper.setBlock(fin, Blocks.IRON_BLOCK);
        /* Glue crossing the ring too: this one is stuck to the wall. */
        glue(helper, SiloTestBuilder.FLOOR.above(2), SiloTestBuilder.FLOOR.offset(2, 2, 0));

        helper.succeedWhen(() -> {
            helper.assertTrue("glued_to_silo".equals(silo.error()),
                    "glue to the wall keeps it on the ground, got " + silo.error());
            // The error position must name the wall block at offset (2,2,0), not the fin.
            helper.assertTrue(silo.errorPos().equals(
                    helper.absolutePos(SiloTestBuilder.FLOOR.offset(2, 2, 0))),
                    "pointing at the wall, got " + silo.errorPos());
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aCarriedChestMustBeEmpty(GameTestHelper helper) {
        SiloControllerEntity silo = silo(helper, new SiloTestBuilder().tanks(2));
        // A barrel one block west, three blocks up, glued to the column block at that height.
        BlockPos chest = SiloTestBuilder.FLOOR.offset(-1, 3, 0);
        helper.setBlock(chest, Blocks.BARREL);
        glue(helper, chest, SiloTestBuilder.FLOOR.above(3));
        // The pattern match only fills slot 0 with dirt if the block entity is a Container; one
        // item is enough to make the cargo non-empty.
        if (helper.getLevel().getBlockEntity(helper.absolutePos(chest)) instanceof Container barrel) {
            barrel.setItem(0, new ItemStack(Blocks.DIRT));
        }

        helper.succeedWhen(() -> helper.assertTrue("cargo_not_empty".equals(silo.error()),
                "a loaded barrel cannot fly, got " + silo.error()));
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void theCargoSurvivesASaveAndItsStagesFilter(GameTestHelper helper) {
        // One tank and two stages; the fin is glued on the +z side of the first section.
        SiloTestBuilder spec = new SiloTestBuilder().tanks(1).stages(2);
        silo(helper, spec);
        BlockPos fin = SiloTestBuilder.FLOOR.offset(0, 1, 1);
        helper.setBlock(fin, Blocks.IRON_BLOCK);
        glue(helper, SiloTestBuilder.FLOOR.above(1), fin);

        // runAfterDelay runs this body once, five ticks in, with no retry, so the body ends by
        // calling succeed itself.
        helper.runAfterDelay(5, () -> {
            ServerLevel level = helper.getLevel();
            Flight flight = cargoFlight(helper, spec);
            helper.assertTrue(flight != null && flight.cargo() != null, "the flight carries the contraption");
            if (flight == null) return;

            FlightTracker tracker = FlightTracker.get(level);
            // The tracker is written to a fresh tag and loaded into a separate map keyed by flight
            // id, so the copy checked below comes only from the saved data.
            CompoundTag saved = tracker.save(new CompoundTag(), level.registryAccess());
            Flight back = FlightTracker.load(saved, level.registryAccess()).get(flight.id());
            // The live flight is removed before any further assertion can throw, so a failure does
            // not leave it tracked in the level.
            tracker.remove(level, flight);

            helper.assertTrue(back != null && back.cargo() != null, "the cargo is saved with the flight");
            if (back == null || back.cargo() == null) return;

            Contraption read = Contraption.fromNBT(level, back.cargo(), false);
            helper.assertTrue(read instanceof RocketContraption,
                    "and reads back as a rocket, got " + read);
            if (!(read instanceof RocketContraption rocket)) return;

            // Seven blocks: engine, tank and fin in the first stage (three), plus the four blocks
            // of the later stages.
            helper.assertTrue(rocket.blocks().size() == 7,
                    "seven blocks, got " + rocket.blocks().size());
            /* The stage map survives the round trip: the fin still belongs to the first stage. */
            helper.assertTrue(rocket.stageOf(BlockPos.ZERO.offset(0, 1, 1), -1) == 0,
                    "the fin falls with the first stage");

            /* Filtering by stage keeps only the blocks of the matching stages. */
            RocketContraption upper = rocket.filtered(stage -> stage >= 1, level.registryAccess(), level);
            // Of the four upper blocks, two are the payload kept by stage >= 2, which leaves two
            // for stage 1.
            RocketContraption first = rocket.filtered(stage -> stage == 0, level.registryAccess(), level);
            RocketContraption payload = rocket.filtered(stage -> stage >= 2, level.registryAccess(), level);
            helper.assertTrue(upper.blocks().size() == 4, "without the first stage four blocks are left, got " + upper.blocks().size());
            helper.assertTrue(first.blocks().size() == 3, "the first stage is engine, tank and fin, got " + first.blocks().size());
            helper.assertTrue(payload.blocks().size() == 2, "the payload is guidance and warhead, got " + payload.blocks().size());

            // Height 6 is the seven blocks minus the fin, which stands beside the column rather
            // than on it.
            RocketShape shape = back.shape();
            helper.assertTrue(shape.stages().size() == 2 && shape.height() == 6,
                    "its shape has both stages, got " + shape);
            helper.succeed();
        });
    }

    /**
     * The longer timeout gives the dropped stage time to fall and be removed.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 300)
    public static void aFallingStageTouchesNothing(GameTestHelper helper) {
        SiloTestBuilder spec = new SiloTestBuilder().tanks(1).stages(2);
        silo(helper, spec);

        Map<BlockPos, BlockState> before = new HashMap<>();
        // One-element arrays let the delayed lambda store the debris and flight while the
        // succeedWhen lambda reads them; captured locals must be effectively final.
        RocketDebrisEntity[] debris = {null};
        Flight[] flight = {null};
        helper.runAfterDelay(5, () -> {
            flight[0] = cargoFlight(helper, spec);
            if (flight[0] == null) return;

            /* Clear the rocket out of the silo, then snapshot the area so any later block change shows up. */
            for (int y = 1; y <= spec.height(); y++) {
                BlockEntity be = helper.getLevel().getBlockEntity(helper.absolutePos(SiloTestBuilder.FLOOR.above(y)));
                if (be instanceof RocketSectionEntity section) section.consume();
                helper.setBlock(SiloTestBuilder.FLOOR.above(y), Blocks.AIR);
            }
            // The snapshot covers the 13x13x13 box from (0,0,0) to (12,12,12). immutable() is
            // needed because betweenClosed hands out a reused mutable position.
            BlockPos.betweenClosed(helper.absolutePos(new BlockPos(0, 0, 0)),
                    helper.absolutePos(new BlockPos(12, 12, 12)))
                    .forEach(p -> before.put(p.immutable(), helper.getLevel().getBlockState(p)));

            /* Drop the first stage from above the floor. */
            Vec3 dropAt = Vec3.atBottomCenterOf(helper.absolutePos(SiloTestBuilder.FLOOR.above(4)));
            // Stage 0 is spawned four blocks above the floor, moving down at 0.2 blocks per tick.
            debris[0] = RocketDebrisEntity.create(helper.getLevel(), flight[0], 0, dropAt, new Vec3(0, -0.2, 0));
            helper.assertTrue(debris[0] != null, "the first stage can fall away");
            if (debris[0] != null) helper.getLevel().addFreshEntity(debris[0]);
            helper.assertTrue(debris[0] != null && !debris[0].shouldBeSaved(), "a falling stage is never saved");
            helper.assertTrue(debris[0] != null && !debris[0].collisionEnabled(), "nor shoves anyone it falls past");
        });

        // Passes only once the debris entity is removed. Block states are compared by identity,
        // since Minecraft keeps one shared instance per state.
        helper.succeedWhen(() -> {
            helper.assertTrue(debris[0] != null && debris[0].isRemoved(), "the stage is still falling");
            for (Map.Entry<BlockPos, BlockState> entry : before.entrySet()) {
                helper.assertTrue(helper.getLevel().getBlockState(entry.getKey()) == entry.getValue(),
                        "nothing changed at " + entry.getKey());
            }
            // No item entities may lie within 10 blocks of the floor, so the stage left no drops.
            helper.assertTrue(helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                    new AABB(helper.absolutePos(SiloTestBuilder.FLOOR)).inflate(10)).isEmpty(),
                    "and nothing dropped");
            // The flight is removed only once every check has passed; earlier attempts throw
            // before reaching this line.
            if (flight[0] != null) FlightTracker.get(helper.getLevel()).remove(helper.getLevel(), flight[0]);
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void thePuppetShedsItsStagesAndIsNeverSaved(GameTestHelper helper) {
        SiloTestBuilder spec = new SiloTestBuilder().tanks(1).stages(2);
        silo(helper, spec);

        helper.runAfterDelay(5, () -> {
            ServerLevel level = helper.getLevel();
            Flight flight = cargoFlight(helper, spec);
            if (flight == null) return;

            // Both the entity instance and its registered type refuse serialization, so neither
            // the puppet nor any of its kind reaches a save.
            RocketContraptionEntity puppet = RocketContraptionEntity.create(level, flight);
            helper.assertTrue(puppet != null, "a puppet is made from the cargo");
            if (puppet == null) return;
            helper.assertTrue(!puppet.shouldBeSaved()
                            && !RocketRegistry.ROCKET.get().canSerialize(),
                    "a puppet is never saved");
            helper.assertTrue(puppet.isReadyForRender(), "it is ready to draw from its first packet");
            /* Collision stays off so a flying rocket never shoves a player. */
            helper.assertTrue(!puppet.collisionEnabled(),
                    "nothing collides with a flying rocket, so it never shoves a player");

            /* The local point at the middle of the tail block maps onto the flight position. */
            Vec3 tail = puppet.toGlobalVector(new Vec3(0.5, 1, 0.5), 1f);
            helper.assertTrue(tail.distanceTo(flight.position()) < 1e-3,
                    "its tail sits on the flight, off by " + tail.distanceTo(flight.position()));

            /* Burn the first stage, then let the puppet follow: it drops back to four blocks. */
            int guard = 0;
            while (flight.flight().stage() == 0 && !flight.flight().burnedOut() && guard++ < 2000) {
                flight.flight().step(MissileConfig.flightParams());
            }
            // follow syncs the puppet to the advanced flight. Only non-air blocks are counted, and
            // four are expected: seven minus the three first-stage blocks.
            puppet.follow(flight);
            long shown = puppet.getContraption().getBlocks().entrySet().stream()
                    .filter(e -> !e.getValue().state().isAir()).count();
            helper.assertTrue(shown == 4, "once the first stage drops four blocks are shown, got " + shown);

            /* The puppet's world-to-local conversion must agree with Create's own. */
            Vec3 world = flight.position().add(3, 2, -1);
            Vec3 local = puppet.toLocalVector(world, 1f);
            Vec3 expected = ContraptionCollider.worldToLocalPos(world, puppet);
            helper.assertTrue(local.distanceTo(expected) < 1e-3,
                    "Create's rotation state turns the same way, off by " + local.distanceTo(expected));

            FlightTracker.get(level).remove(level, flight);
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 400)
    public static void aSiloLaunchCarriesItsContraption(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The same player both aims and arms the silo, so it is kept in a local.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        SiloTestBuilder spec = new SiloTestBuilder().tanks(2);
        SiloControllerEntity silo = SiloTests.aimed(helper, spec, player);
        /* A fin glued to the bottom section; it should leave the silo with the rocket. */
        BlockPos fin = SiloTestBuilder.FLOOR.offset(-1, 1, 0);
        helper.setBlock(fin, Blocks.IRON_BLOCK);
        glue(helper, fin, SiloTestBuilder.FLOOR.above(1));
        BlockPos target = SiloTests.target(helper);

        // After ten ticks the silo is armed, then a redstone block north of the controller powers
        // it.
        helper.runAfterDelay(10, () -> {
            silo.arm(player);
            helper.setBlock(SiloTestBuilder.CONTROLLER.north(), Blocks.REDSTONE_BLOCK);
        });

        helper.succeedWhen(() -> {
            // The launched flight is found by its target block among every flight the tracker
            // holds.
            Flight flight = FlightTracker.get(level).flights().stream()
                    .filter(f -> f.target().equals(target)).findFirst().orElse(null);
            helper.assertTrue(flight != null, "the silo launches, state " + silo.state() + " " + silo.error());
            // If flight is null, the assertion above throws first. Otherwise the flight is removed
            // before the cargo checks, so it is not left tracked.
            FlightTracker.get(level).remove(level, flight);
            helper.assertTrue(flight.cargo() != null, "carrying the contraption it was assembled into");
            // The fin's original position must now be air, showing it was carried off with the
            // rocket.
            helper.assertTrue(helper.getBlockState(fin).isAir(), "the glued fin went with it");
            helper.assertTrue(flight.shape().radius() >= 1.5f, "and widens its outline");
            // No glue entity may remain within four blocks of the floor, so the glue went with the
            // contraption.
            helper.assertTrue(level.getEntitiesOfClass(SuperGlueEntity.class,
                    new AABB(helper.absolutePos(SiloTestBuilder.FLOOR)).inflate(4)).isEmpty(),
                    "its glue went too");
            // Runs only after every assertion has passed, removing the redstone block placed north
            // of the controller.
            helper.setBlock(SiloTestBuilder.CONTROLLER.north(), Blocks.AIR);
        });
    }
}
