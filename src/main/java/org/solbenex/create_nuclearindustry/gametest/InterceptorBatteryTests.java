/*
 * Game tests for one battery: placing it from the item, breaking it, loading tubes through a part,
 * reload timing, power, redstone hold, and saving. The package-level helpers `battery`, `spin` and
 * `rounds` build a north-facing battery at MASTER, keep it turning, and make interceptor stacks;
 * the engage tests use them too. Most tests build the battery, act on it, and assert at once or
 * after a fixed delay. The save test compares a fresh entity loaded from the saved tag.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.missile.defense.DefenseConfig;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseSettings;
import org.solbenex.create_nuclearindustry.missile.defense.Doctrine;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementSource;
import org.solbenex.create_nuclearindustry.missile.defense.FireResult;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryEntity;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryItem;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

/**
 * The battery as one 2x2x2 object: placing, breaking, loading, power, redstone hold and saving.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class InterceptorBatteryTests {

    /**
     * Every test here shares this one batch.
     */
    static final String BATCH = "battery";
    /**
     * The master is the battery's lowest corner, so the whole battery fills offsets 0 to 1 from
     * here on every axis.
     */
    static final BlockPos MASTER = new BlockPos(3, 1, 3);
    static final float RPM = 64;

    /** Builds a whole battery facing north with its master at {@link #MASTER} and returns the master's block entity. */
    static InterceptorBatteryEntity battery(GameTestHelper h) {
        // Builds all eight blocks directly, without going through item placement.
        InterceptorBatteryItem.build(h.getLevel(), h.absolutePos(MASTER), Direction.NORTH);
        var b = (InterceptorBatteryEntity) h.getBlockEntity(MASTER);
        h.assertTrue(b != null, "the battery's master has its block entity");
        return b;
    }

    /**
     * Setting the speed now and again every tick means the battery is turning from the first check
     * and stays that way.
     */
    static void spin(GameTestHelper h, InterceptorBatteryEntity battery) {
        h.onEachTick(() -> battery.setSpeed(RPM));
        battery.setSpeed(RPM);
    }

    static ItemStack rounds(int count) {
        return new ItemStack(DefenseRegistry.INTERCEPTOR.get(), count);
    }

    /**
     * Placing the item puts down the master and its seven parts away from the player,
     * gives the battery to the placer and spends one item; on a footprint that is not
     * free nothing goes down and no item is spent.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void theItemPlacesTheWholeBatteryOrNothing(GameTestHelper h) {
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        player.setYRot(180); // facing north (-Z)
        // The clicked block is the floor, and the click lands on its top face.
        var clicked = h.absolutePos(new BlockPos(5, 0, 5));
        ItemStack item = new ItemStack(DefenseRegistry.BATTERY_ITEM.get(), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, item);
        BlockPlaceContext ctx = new BlockPlaceContext(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(clicked), Direction.UP, clicked, false)));
        // Clicking the UP face of a non-replaceable block makes the place context report the block
        // above, so `at` sits one up from `clicked`.
        BlockPos at = ctx.getClickedPos();
        InteractionResult placed = DefenseRegistry.BATTERY_ITEM.get().place(ctx);
        h.assertTrue(placed.consumesAction(), "the battery goes down on free ground");
        // Facing north, "away" is north and "right" is east.
        BlockPos master = InterceptorBatteryItem.master(at, Direction.NORTH);
        // With the master at at.north() and parts at offsets 0 to 1, the footprint covers `at`'s
        // column, the one north of it, and the column east of each.
        h.assertTrue(master.equals(at.north()),
                "it grows away from the player (north) and to their right (east), got " + master + " from " + at);
        int parts = 0;
        // The master is checked at offset (0, 0, 0), and the other seven offsets are counted as
        // parts.
        for (int x = 0; x < 2; x++) for (int y = 0; y < 2; y++) for (int z = 0; z < 2; z++) {
            var state = h.getLevel().getBlockState(master.offset(x, y, z));
            if (x + y + z == 0) h.assertTrue(state.is(DefenseRegistry.BATTERY.get()), "the master at the lowest corner");
            else if (state.is(DefenseRegistry.BATTERY_PART.get())) parts++;
        }
        h.assertTrue(parts == 7, "seven parts, got " + parts);
        // The stack held 2, so 1 left means exactly one item was spent.
        h.assertTrue(item.getCount() == 1, "one item used");
        h.assertTrue(h.getLevel().getBlockEntity(master) instanceof InterceptorBatteryEntity b
                && player.getUUID().equals(b.owner()), "the placer owns it");

        // A second one with a stone in its footprint: nothing goes down at all.
        var second = h.absolutePos(new BlockPos(9, 0, 9));
        BlockPlaceContext blocked = new BlockPlaceContext(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(second), Direction.UP, second, false)));
        BlockPos secondMaster = InterceptorBatteryItem.master(blocked.getClickedPos(), Direction.NORTH);
        // A single stone at the far upper corner, offset (1, 1, 1), is enough to block the second
        // footprint.
        h.getLevel().setBlockAndUpdate(secondMaster.offset(1, 1, 1), Blocks.STONE.defaultBlockState());
        h.assertTrue(DefenseRegistry.BATTERY_ITEM.get().place(blocked) == InteractionResult.FAIL,
                "an obstructed footprint is refused");
        h.assertTrue(!h.getLevel().getBlockState(secondMaster).is(DefenseRegistry.BATTERY.get()),
                "nothing of it is placed");
        // The count is still 1 from the first placement, so the refused attempt spent nothing.
        h.assertTrue(item.getCount() == 1, "and no item used");
        h.succeed();
    }

    /**
     * Breaking any part takes the whole battery: one battery comes off the ground, plus
     * every round it was carrying, and no part is left behind.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void breakingAnyPartTakesTheWholeBatteryDown(GameTestHelper h) {
        InterceptorBatteryEntity b = battery(h);
        h.assertTrue(b.loadOne(rounds(1)) && b.loadOne(rounds(1)), "two rounds load");
        // A part, not the master, is broken with drops on, to show that any block takes the whole
        // battery down.
        h.getLevel().destroyBlock(h.absolutePos(MASTER.offset(1, 1, 0)), true);
        // succeedWhen retries each tick, which gives the other seven blocks time to go and the
        // drops time to appear.
        h.succeedWhen(() -> {
            for (int x = 0; x < 2; x++) for (int y = 0; y < 2; y++) for (int z = 0; z < 2; z++) {
                h.assertBlockPresent(Blocks.AIR, MASTER.offset(x, y, z));
            }
            // A box 3 blocks out from the master catches the dropped items around the 2x2x2
            // footprint.
            AABB around = new AABB(h.absolutePos(MASTER)).inflate(3);
            int batteries = 0;
            int interceptors = 0;
            for (ItemEntity drop : h.getLevel().getEntitiesOfClass(ItemEntity.class, around)) {
                if (drop.getItem().is(DefenseRegistry.BATTERY_ITEM.get())) batteries += drop.getItem().getCount();
                if (drop.getItem().is(DefenseRegistry.INTERCEPTOR.get())) interceptors += drop.getItem().getCount();
            }
            h.assertTrue(batteries == 1, "the battery drops once, got " + batteries);
            h.assertTrue(interceptors == 2, "and its rounds, got " + interceptors);
        });
    }

    /**
     * Through any part: interceptors go in, one a tube, anything else does not, and
     * nothing can be pulled back out.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void anyPartTakesRoundsOneATubeAndGivesNoneBack(GameTestHelper h) {
        InterceptorBatteryEntity b = battery(h);
        // The handler is asked for at the far upper part, offset (1, 1, 1), with no side, to show
        // a part other than the master exposes the tubes.
        var tubes = h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
                h.absolutePos(MASTER.offset(1, 1, 1)), null);
        h.assertTrue(tubes != null && tubes.getSlots() == 4, "a part exposes the four tubes");
        // A refused insert hands the stone back whole, so a count of 1 means nothing went in.
        h.assertTrue(tubes.insertItem(0, new ItemStack(Items.STONE), false).getCount() == 1,
                "only interceptors go in");
        int loaded = 0;
        for (int i = 0; i < tubes.getSlots(); i++) {
            // Offering 2 rounds to each tube leaves 1 over, so each tube holds exactly one.
            ItemStack left = tubes.insertItem(i, rounds(2), false);
            h.assertTrue(left.getCount() == 1, "one round a tube, tube " + i);
            loaded++;
        }
        h.assertTrue(loaded == 4, "all four tubes load");
        // Extraction gives back an empty stack, so rounds cannot be taken out through the handler.
        h.assertTrue(tubes.extractItem(0, 1, false).isEmpty(), "automation never pulls a live round out");
        h.assertTrue(!b.tubeInventory().getStackInSlot(3).isEmpty(), "the fourth tube is reachable too");
        h.succeed();
    }

    /**
     * A round loaded into a tube is not ready at once: the tube counts down the reload
     * time, taken when the round went in.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aLoadedRoundIsReadyAfterTheReloadTime(GameTestHelper h) {
        InterceptorBatteryEntity b = battery(h);
        // The reload time is set to 1 second only around loadOne and restored in finally; the tube
        // keeps the countdown it took at load, so restoring does not change it.
        int saved = DefenseConfig.batteryReloadSeconds;
        try {
            DefenseConfig.batteryReloadSeconds = 1;
            b.loadOne(rounds(1));
        } finally {
            DefenseConfig.batteryReloadSeconds = saved;
        }
        // One second is 20 ticks.
        h.assertTrue(b.loadingTicks(0) == 20, "a second to seat the round");
        h.runAfterDelay(10, () -> h.assertTrue(b.loadingTicks(0) > 0, "not ready halfway"));
        // 25 ticks leaves slack past the 20-tick countdown.
        h.runAfterDelay(25, () -> {
            h.assertTrue(b.loadingTicks(0) == 0, "ready after the reload time");
            h.succeed();
        });
    }

    /**
     * Without rotation the battery is not operational: it reports itself unpowered,
     * refuses orders and would never come round to a bearing.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void withoutRotationItNeitherTurnsNorTakesOrders(GameTestHelper h) {
        // spin is never called, so the battery has no rotation.
        InterceptorBatteryEntity b = battery(h);
        b.loadOne(rounds(1));
        h.runAfterDelay(5, () -> {
            h.assertTrue(!b.operational(), "a still battery is not operational");
            h.assertTrue(b.status() == InterceptorBatteryEntity.Status.UNPOWERED, "it says so, got " + b.status());
            h.assertTrue(b.order(h.getLevel(), UUID.randomUUID(), EngagementSource.MANUAL_TABLE) == FireResult.OFFLINE,
                    "and refuses orders");
            // A reaction time of at least 100000 ticks stands for never turning to the bearing.
            h.assertTrue(b.reactionTicks(new V3(1, 1, 0)) >= 100000, "it would never come round");
            h.succeed();
        });
    }

    /**
     * A redstone signal into any part holds the battery's automatic fire while it keeps turning.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void redstoneHoldsItsAutomaticFire(GameTestHelper h) {
        InterceptorBatteryEntity b = battery(h);
        spin(h, b);
        b.loadOne(rounds(1));
        // The redstone block sits east of the part at (1, 1, 0), so the signal reaches a part, not
        // the master.
        h.setBlock(MASTER.offset(2, 1, 0), Blocks.REDSTONE_BLOCK);
        h.runAfterDelay(5, () -> {
            h.assertTrue(b.operational(), "it is turning");
            h.assertTrue(b.status() == InterceptorBatteryEntity.Status.HOLD, "a signal into a part holds it, got " + b.status());
            h.assertTrue(b.order(h.getLevel(), UUID.randomUUID(),
                    EngagementSource.AUTO_BATTERY) == FireResult.HOLD, "it refuses its own automatic orders");
            // The signal source is removed before the test succeeds.
            h.setBlock(MASTER.offset(2, 1, 0), Blocks.AIR);
            h.succeed();
        });
    }

    /**
     * Everything that is the battery survives a save and load: its owner, its code,
     * its settings, and every round with its reload progress.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void itKeepsItsSettingsAndRoundsThroughASave(GameTestHelper h) {
        InterceptorBatteryEntity b = battery(h);
        UUID owner = UUID.randomUUID();
        b.setOwner(owner);
        // The lower-case code is given so the test can show it comes back upper-cased.
        b.setCode("ab12");
        b.setSettings(new DefenseSettings(true, Doctrine.SALVO_TWO, 10, 20, 350));
        b.loadOne(rounds(1));
        b.loadOne(rounds(1));

        // The tag is loaded into a new entity at the same position and state, so every check reads
        // only what the tag carried.
        CompoundTag saved = b.saveWithFullMetadata(h.getLevel().registryAccess());
        InterceptorBatteryEntity copy = new InterceptorBatteryEntity(b.getBlockPos(), b.getBlockState());
        copy.loadWithComponents(saved, h.getLevel().registryAccess());

        h.assertTrue(owner.equals(copy.owner()), "its owner");
        h.assertTrue("AB12".equals(copy.code()), "its link code, tidied, got " + copy.code());
        h.assertTrue(copy.settings().equals(new DefenseSettings(true, Doctrine.SALVO_TWO, 10, 20, 350)), "its settings");
        // The two loads are expected to fill tubes 0 and 1 and leave tube 2 empty.
        h.assertTrue(!copy.tubeInventory().getStackInSlot(0).isEmpty() && !copy.tubeInventory().getStackInSlot(1).isEmpty()
                && copy.tubeInventory().getStackInSlot(2).isEmpty(), "its rounds");
        // The loaded copy must report the same remaining reload ticks for tube 0 as the original.
        h.assertTrue(copy.loadingTicks(0) == b.loadingTicks(0), "and how far they are from ready");
        h.succeed();
    }
}
