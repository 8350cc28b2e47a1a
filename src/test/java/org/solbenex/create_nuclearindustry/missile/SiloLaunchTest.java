/*
 * Drives the silo controller end to end on a test server. Each test builds silos with SiloData in
 * its own area, aims them through the controller, and ticks the server, usually 25 ticks, so the
 * controller can validate before its state, error or reach is read. Launches are fired by placing
 * a redstone block just north of the controller, then polled tick by tick against FlightTracker,
 * which lists the missiles still in the air. Static MissileConfig fields and the flight config are
 * changed only inside try/finally or withConfig, so later tests see the saved values again.
 */
package org.solbenex.create_nuclearindustry.missile;

import com.mojang.authlib.GameProfile;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.holo.HoloCommandPayload;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableBlockEntity;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableMenu;
import org.solbenex.create_nuclearindustry.missile.item.TargetDesignatorItem;
import org.solbenex.create_nuclearindustry.missile.physics.MissileFlight;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A walled silo with a solid-fuel rocket validates, arms, launches on a rising redstone edge and its flight lands; faults and limits are reported; a designator aims it. */
class SiloLaunchTest {

    @Test
    void aCompleteSiloLaunchesOnARisingEdgeAndTheFlightLands() {
        ServerLevel level = NuclearTestHost.level();
        // f is the centre of the pit floor; the controller sits at f.north(2) and the redstone
        // block at f.north(3).
        BlockPos f = NuclearTestHost.area(310).offset(6, 1, 6);
        SiloControllerEntity controller = SiloData.silo(level, f, true);
        Player player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "silo-test"));
        BlockPos target = f.offset(150, 0, 0);
        controller.configure(player, target, false);
        // 25 ticks give the controller time to check the pit and the rocket; if it is not READY,
        // its error is the assertion message.
        NuclearTestHost.tick(25);
        assertEquals(SiloControllerEntity.State.READY, controller.state(), controller.error());
        // Engine, two tanks, guidance and warhead: five sections.
        assertEquals(5, controller.rocketHeight());

        BlockPos redstone = controller.getBlockPos().north();
        // The signal is already on before arming, so arming sees it high and must not launch.
        level.setBlock(redstone, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        controller.arm(player);
        NuclearTestHost.tick(5);
        assertEquals(SiloControllerEntity.State.ARMED, controller.state(), "a signal already on is no edge");
        // Dropping the signal and raising it again two ticks later makes the low-to-high edge that
        // fires the launch.
        level.setBlock(redstone, Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(2);
        level.setBlock(redstone, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);

        FlightTracker tracker = FlightTracker.get(level);
        Flight flight = null;
        // Polls for up to 300 ticks for a tracked flight to this target and stops as soon as one
        // appears, so a countdown of any length under that budget passes.
        for (int t = 0; t < 300 && flight == null; t++) {
            NuclearTestHost.tick(1);
            flight = tracker.flights().stream().filter(x -> x.target().equals(target)).findFirst().orElse(null);
        }
        assertNotNull(flight, "the silo launches, state " + controller.state() + " " + controller.error());
        assertEquals(SiloControllerEntity.State.LAUNCHED, controller.state());
        // Once the flight exists, heights 1 to 5 above the floor must all be air.
        for (int i = 1; i <= 5; i++) assertTrue(level.getBlockState(f.above(i)).isAir(), "the rocket left the silo");
        // The tracker drops a flight once it has landed, so get returning null within 1500 ticks
        // counts as the landing.
        for (int t = 0; t < 1500 && tracker.get(flight.id()) != null; t++) NuclearTestHost.tick(1);
        assertNull(tracker.get(flight.id()), "the flight lands");
        // Removes the redstone block so the area is left without a signal.
        level.setBlock(redstone, Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void aLaunchEndsTheSalvoDelayOfItsCountdown() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos f = NuclearTestHost.area(5900).offset(6, 1, 6);
        SiloControllerEntity controller = SiloData.silo(level, f, true);
        Player player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "silo-test"));
        controller.configure(player, f.offset(150, 0, 0), false);
        NuclearTestHost.tick(25);
        controller.arm(player);
        // The delay is set after arming, since arming starts with none.
        controller.setLaunchDelay(20);
        BlockPos redstone = controller.getBlockPos().north();
        // The block goes in after arming, so arming sees a low signal and this placement is a
        // rising edge.
        level.setBlock(redstone, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // Polls until LAUNCHED for up to 300 ticks, well past the 20 tick delay.
        for (int t = 0; t < 300 && controller.state() != SiloControllerEntity.State.LAUNCHED; t++) NuclearTestHost.tick(1);
        level.setBlock(redstone, Blocks.AIR.defaultBlockState(), 3);
        assertEquals(SiloControllerEntity.State.LAUNCHED, controller.state(), controller.error());
        // Arming always starts without a delay, so one left over would only be shown on the goggles, console and holo table.
        assertEquals(0, controller.launchDelay(), "the salvo delay belonged to the countdown that launched");
        FlightTracker tracker = FlightTracker.get(level);
        // Waits while a flight to the same target is still tracked, for up to 1500 ticks, so the
        // missile has landed before the test returns.
        for (int t = 0; t < 1500 && tracker.flights().stream().anyMatch(x -> x.target().equals(f.offset(150, 0, 0))); t++)
            NuclearTestHost.tick(1);
    }

    /** A silo aimed 150 blocks away whose 64 RPM network gives less stress than it needs. */
    private static SiloControllerEntity overstressed(int area) {
        ServerLevel level = NuclearTestHost.level();
        BlockPos f = NuclearTestHost.area(area).offset(6, 1, 6);
        SiloControllerEntity controller = SiloData.silo(level, f, true);
        controller.configure(FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "silo-test")), f.offset(150, 0, 0), false);
        // The network values are fed in before the 25 validation ticks, so the stress check runs
        // against them.
        controller.updateFromNetwork(256, 1024, 1);
        NuclearTestHost.tick(25);
        // Returns the controller in whatever state validation left it, for the caller to read its
        // error.
        return controller;
    }

    @Test
    void anAbortedCountdownEndsItsSalvoDelay() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos f = NuclearTestHost.area(13300).offset(6, 1, 6);
        SiloControllerEntity controller = SiloData.silo(level, f, true);
        Player player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "silo-test"));
        controller.configure(player, f.offset(150, 0, 0), false);
        NuclearTestHost.tick(25);
        controller.arm(player);
        // A 100 tick delay keeps the countdown running well past the two ticks below, so the abort
        // lands mid-countdown.
        controller.setLaunchDelay(100);
        BlockPos redstone = controller.getBlockPos().north();
        level.setBlock(redstone, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(2);
        // Two ticks after the edge, the silo is counting down and has not launched.
        assertEquals(SiloControllerEntity.State.COUNTDOWN, controller.state(), controller.error());
        // The shaft stops: the site loses its power and the countdown is aborted.
        controller.setSpeed(0);
        // Two ticks let the controller see the stopped shaft before its state is read.
        NuclearTestHost.tick(2);
        // The signal is removed before the assertions run, so it is gone even when one of them
        // fails.
        level.setBlock(redstone, Blocks.AIR.defaultBlockState(), 3);
        assertEquals(SiloControllerEntity.State.UNPREPARED, controller.state());
        // Arming always starts without a delay, so one left over would only be shown on the goggles, console and holo table.
        assertEquals(0, controller.launchDelay(), "the salvo delay belonged to the countdown that was aborted");
    }

    @Test
    void anOverstressedSiloNamesTheStressItNeedsAtItsSpeed() {
        SiloControllerEntity controller = overstressed(1241);
        assertEquals("overstressed", controller.error());
        // The message is the key and its argument joined by '|'; the argument is stressImpact
        // times the 64 RPM, rounded, so a stressImpact of 2.5 would read as 160.
        assertEquals("silo.create_nuclearindustry.error.overstressed_detail|" + Math.round(MissileConfig.stressImpact * 64),
                controller.errorMessage(), "the SU it needs at the 64 RPM it turns at");
        // The holo table's silo list reads a linked silo's fault as this key, without the controller's arguments.
        assertTrue(Language.getInstance().has("silo.create_nuclearindustry.error." + controller.error()), controller.error());
    }

    @Test
    void aBlockInsideTheHullIsReportedWhereItIs() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos f = NuclearTestHost.area(311).offset(6, 1, 6);
        SiloControllerEntity controller = SiloData.silo(level, f, true);
        controller.configure(FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "silo-test")), f.offset(150, 0, 0), false);
        // (1, 2, 1) is inside the 3x3 interior at the first tank's height, diagonal to the column,
        // so it touches neither wall nor rocket.
        level.setBlock(f.offset(1, 2, 1), Blocks.STONE.defaultBlockState(), 3);
        NuclearTestHost.tick(25);
        assertEquals("interior", controller.error());
        // errorPos points at the exact block in the way.
        assertEquals(f.offset(1, 2, 1), controller.errorPos());
        // f is the centre floor block under the engine, and removing it breaks the base.
        level.setBlock(f, Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(25);
        // The stone is still in the pit, yet the missing floor is reported in its place, with
        // state INCOMPLETE.
        assertEquals(SiloControllerEntity.State.INCOMPLETE, controller.state());
        assertEquals("base", controller.error());
        assertEquals(f, controller.errorPos());
    }

    @Test
    void aTargetPastTheRangeLimitIsRefusedAndADesignatorAimsTheSilo() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos f = NuclearTestHost.area(318).offset(6, 1, 6);
        SiloControllerEntity controller = SiloData.silo(level, f, true);
        Player player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "silo-test"));
        // The player stands just north of the controller, outside the pit.
        player.setPos(Vec3.atCenterOf(controller.getBlockPos().north()));
        ItemStack designator = new ItemStack(MissileRegistry.TARGET_DESIGNATOR.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, designator);
        BlockPos target = f.offset(400, 0, 0);
        // Using the designator on a block stores that block as its target; 400 blocks east lies
        // between the two range limits set below.
        designator.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(target), Direction.UP, target, false)));
        assertEquals(target, TargetDesignatorItem.getTarget(designator), "the designator stores the clicked block");
        player.setShiftKeyDown(true);
        // Sneak-use on no block flips the airburst flag; the sneak is cleared right after so the
        // next use is a plain one.
        designator.use(level, player, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        assertTrue(TargetDesignatorItem.isAirburst(designator), "sneak-use in the air switches to airburst");
        BlockPos c = controller.getBlockPos();
        // Using the item on the controller's block copies its stored target and airburst flag onto
        // the silo.
        level.getBlockState(c).useItemOn(designator, level, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(c), Direction.NORTH, c, false));
        assertEquals(target, controller.target(), "using it on the controller aims the silo");
        assertTrue(controller.airburst());

        // maxRange is a static field shared by every test, so its value is saved and restored in
        // finally even when an assertion fails.
        double saved = MissileConfig.maxRange;
        try {
            MissileConfig.maxRange = 200;
            // Range is checked during validation, so 25 ticks pass before the error is read.
            NuclearTestHost.tick(25);
            assertEquals("out_of_range", controller.error(), "400 blocks is past a 200 block limit");
            assertEquals(SiloControllerEntity.State.UNPREPARED, controller.state());
            MissileConfig.maxRange = 500;
            // checkLimits reads the limit at once, without waiting for validation, and at 500 the
            // 400 block target is not refused.
            assertEquals(LaunchRules.Refusal.NONE, controller.checkLimits(level));
        } finally {
            MissileConfig.maxRange = saved;
        }
    }

    @Test
    void aClientReadsTheReachOfTheRocketOnThePad() {
        ServerLevel level = NuclearTestHost.level();
        // Shares area 311 with the hull test, 24 blocks further east, clear of that pit.
        BlockPos f = NuclearTestHost.area(311).offset(30, 1, 6);
        SiloControllerEntity controller = SiloData.silo(level, f, true);
        // No target is configured, so the reach comes from the rocket alone.
        NuclearTestHost.tick(25);
        long reach = Math.round(controller.reach());
        assertTrue(reach > 0, "the rocket has a reach");
        // A second, empty entity at the same position plays the client side; all it knows comes
        // from the update tag loaded next.
        var client = new SiloControllerEntity(controller.getBlockPos(), controller.getBlockState());
        NuclearTestHost.onClient(client, controller.getUpdateTag(level.registryAccess()));
        List<Component> goggles = NuclearTestHost.goggles(client);
        // Only the line's ending is matched, with the reach in whole blocks as rounded above.
        assertTrue(goggles.stream().anyMatch(l -> l.getString().endsWith("Reach: " + reach + " blocks")),
                "the client reads the reach of " + reach + ": " + goggles);
    }

    @Test
    void aRocketWhoseFinsComeOffReachesAsFarAsOneBuiltWithout() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(9040);
        BlockPos f = o.offset(6, 1, 6);
        SiloControllerEntity site = SiloData.silo(level, f, true);
        // Eight fins round the engine, glued to it: they fly with the rocket and weigh it down.
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++)
                if (x != 0 || z != 0) level.setBlock(f.offset(x, 1, z), Blocks.IRON_BLOCK.defaultBlockState(), 3);
        // The glue box spans -1 to +2 in x and z and +1 to +2 in y around f, covering exactly the
        // engine layer, so the fins are glued to the engine.
        level.addFreshEntity(new SuperGlueEntity(level, new AABB(f.getX() - 1, f.getY() + 1, f.getZ() - 1, f.getX() + 2, f.getY() + 2, f.getZ() + 2)));
        // A second, fin-free silo 24 blocks east gives the reach of the same rocket without fins.
        SiloControllerEntity bare = SiloData.silo(level, o.offset(30, 1, 6), true);
        BlockPos centre = o.offset(2, 1, 10);
        HoloTableBlockEntity table = HoloTableTest.table(level, centre);
        // Links the table to the finned silo, which it later designates a target for.
        table.setTarget(GlobalPos.of(level.dimension(), site.getBlockPos()));
        NuclearTestHost.tick(25);
        double finned = site.reach(), plain = bare.reach();
        // The fins must cost more than 20 blocks of reach.
        assertTrue(finned > 0 && finned < plain - 20, "the fins cost range: " + finned + " against " + plain);

        // Removing the fin blocks must bring the reach back to the plain rocket's, compared in
        // whole blocks.
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++)
                if (x != 0 || z != 0) level.setBlock(f.offset(x, 1, z), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(25);
        assertEquals(Math.round(plain), Math.round(site.reach()), "the same rocket without its fins");
        // A strike past the finned reach but within the bare one, as the holo table designates it.
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "holo-fins"));
        // The player stands one block up and two south of the table's centre block, with its menu
        // open, as a player using the table would.
        player.moveTo(centre.getX() + 0.5, centre.getY() + 1, centre.getZ() + 2.5);
        player.containerMenu = new HoloTableMenu(1, player.getInventory(), centre);
        // Halfway between the two reaches: with 300 finned and 360 plain, the target would sit 330
        // blocks east of the floor, beyond the finned reach but within the bare one.
        BlockPos target = site.floor().east((int) ((finned + plain) / 2));
        // The command names the table, the silo to aim and the target's x and z; OK shows the silo
        // now accepts that distance.
        assertEquals(HoloCommandPayload.Command.OK, HoloCommandPayload.execute(player, new HoloCommandPayload(centre, HoloCommandPayload.DESIGNATE,
                site.getBlockPos(), target.getX(), target.getZ(), 0, null, List.of())), "the table designates a target the rocket reaches");
        assertEquals(target.getX(), site.target().getX());
    }

    @Test
    void aReloadedFlightConfigChangesTheSilosReach() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos f = NuclearTestHost.area(18300).offset(6, 1, 6);
        SiloControllerEntity controller = SiloData.silo(level, f, true);
        Player player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "silo-reach-test"));
        controller.configure(player, f.offset(150, 0, 0), false);
        NuclearTestHost.tick(25);
        assertEquals(SiloControllerEntity.State.READY, controller.state(), controller.error());
        // The reach under the running config, before the change.
        double before = controller.reach();
        // The world's file is edited while the server runs: a stronger gravity shortens every rocket's reach.
        NuclearTestHost.<Double, RuntimeException>withConfig("missile.flight.gravity", gravity -> gravity * 2, () -> {
            // The silo needs its 25 ticks to pick up the reloaded values.
            NuclearTestHost.tick(25);
            // The expected reach is computed directly from the silo's current design and the
            // reloaded flight parameters.
            double expected = MissileFlight.maxRange(controller.currentDesign(), MissileConfig.flightParams());
            assertTrue(expected < before - 1, "the stronger gravity shortens the reach");
            assertEquals(expected, controller.reach(), 1e-6, "the silo's reach follows the reloaded flight config");
        });
    }

    @Test
    void aRocketClonedFromAnotherStillFliesAfterTheOriginalLaunched() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos f = NuclearTestHost.area(26500).offset(6, 1, 6);
        BlockPos g = NuclearTestHost.area(26501).offset(6, 1, 6);
        // Two identical silos in separate areas; the second column is then overwritten with the
        // first one's saved data.
        SiloControllerEntity first = SiloData.silo(level, f, true);
        SiloControllerEntity copy = SiloData.silo(level, g, true);
        // The copy's column is cloned from the first one's, as /clone loads each block entity's saved data into the new block.
        for (int i = 1; i <= 5; i++)
            level.getBlockEntity(g.above(i)).loadCustomOnly(
                    level.getBlockEntity(f.above(i)).saveWithoutMetadata(level.registryAccess()), level.registryAccess());
        Player player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "silo-clone"));
        BlockPos target = f.offset(150, 0, 0);
        // Only the first silo is aimed and launched, and the copy is untouched until after.
        first.configure(player, target, false);
        NuclearTestHost.tick(25);
        BlockPos redstone = first.getBlockPos().north();
        first.arm(player);
        // Arming two ticks before the block goes in makes its placement a rising edge.
        NuclearTestHost.tick(2);
        level.setBlock(redstone, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        for (int t = 0; t < 300 && first.state() != SiloControllerEntity.State.LAUNCHED; t++) NuclearTestHost.tick(1);
        level.setBlock(redstone, Blocks.AIR.defaultBlockState(), 3);
        assertEquals(SiloControllerEntity.State.LAUNCHED, first.state(), first.error());

        // Aimed only after the first has flown, so the copy must still validate on its own blocks.
        copy.configure(player, g.offset(150, 0, 0), false);
        NuclearTestHost.tick(25);
        assertEquals(SiloControllerEntity.State.READY, copy.state(), "the clone is a rocket of its own, not the one that flew");
        assertEquals(5, copy.rocketHeight());
        // Every section of the copy, heights 1 to 5, is still on its pad.
        for (int i = 1; i <= 5; i++) assertTrue(!level.getBlockState(g.above(i)).isAir(), "the clone stays on its pad");
    }
}
