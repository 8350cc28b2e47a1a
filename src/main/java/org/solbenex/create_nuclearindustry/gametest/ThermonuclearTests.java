package org.solbenex.create_nuclearindustry.gametest;

import io.netty.buffer.Unpooled;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.civildefense.ThreatRegistry;
import org.solbenex.create_nuclearindustry.explosive.DetonationPayload;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveConfig;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonationEvent;
import org.solbenex.create_nuclearindustry.explosive.ThermonuclearStats;
import org.solbenex.create_nuclearindustry.explosive.WarheadStats;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationStyle;
import org.solbenex.create_nuclearindustry.explosive.blockentity.ThermonuclearBombBlockEntity;
import org.solbenex.create_nuclearindustry.integration.cbc.CBCNuclearIntegration;
import org.solbenex.create_nuclearindustry.missile.MissileRegistry;
import org.solbenex.create_nuclearindustry.missile.blockentity.LaunchPadBlockEntity;

/**
 * How the thermonuclear bomb's three parts come together.
 *
 * <p>The primary core, the lithium deuteride secondary and the depleted uranium tamper each go to
 * their own slots, and <em>each</em> piece sets something else: the primary sets off the bomb,
 * the deuteride sets how much further it reaches, and the tamper adds yield, wider fallout and a
 * hot spot.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ThermonuclearTests {

    private static final String BATCH = "thermonuclear";
    private static final BlockPos BOMB = new BlockPos(6, 3, 6);

    /**
     * Places a fresh bomb at a fixed spot inside the test template and returns its block entity;
     * every test starts from an empty inventory.
     */
    private static ThermonuclearBombBlockEntity bomb(GameTestHelper helper) {
        helper.setBlock(BOMB, ExplosiveRegistry.THERMONUCLEAR_BOMB.get());
        return (ThermonuclearBombBlockEntity) helper.getBlockEntity(BOMB);
    }

    private static ItemStack deuteride(int count) {
        return new ItemStack(ExplosiveRegistry.LITHIUM_DEUTERIDE.get(), count);
    }

    /**
     * Each slot takes its part and nothing else, and loose plutonium takes no slot at all.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void eachSlotTakesOnlyItsPart(GameTestHelper helper) {
        var bomb = bomb(helper);
        ItemStack core = new ItemStack(AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get(), 3);
        ItemStack tamper = new ItemStack(AllNuclearItems.DEPLETED_URANIUM_BLOCK.get(), 5);

        // Primary takes a core, not deuteride.
        helper.assertTrue(bomb.isValidInSlot(0, core) && !bomb.isValidInSlot(0, deuteride(1)),
                "the primary takes a core");
        // Secondary takes deuteride, not a core.
        helper.assertTrue(bomb.isValidInSlot(1, deuteride(1)) && !bomb.isValidInSlot(1, core),
                "the secondary takes deuteride");
        // Tamper takes blocks, not deuteride.
        helper.assertTrue(bomb.isValidInSlot(5, tamper) && !bomb.isValidInSlot(5, deuteride(1)),
                "the tamper takes depleted uranium");
        // Loose plutonium is not a primary.
        helper.assertFalse(bomb.isValidCharge(new ItemStack(AllNuclearItems.PLUTONIUM.get())),
                "loose plutonium has no slot");

        // Each slot takes only so many of its own part.
        helper.assertTrue(bomb.getInventory().insertItem(0, core, false).getCount() == 2,
                "one core is the primary");
        // Ten deuteride go in but only four fit the secondary slot, so six come back; a different
        // slot limit changes the expected remainder.
        helper.assertTrue(bomb.getInventory().insertItem(1, deuteride(10), false).getCount() == 6,
                "four deuteride to a slot");
        // Five tamper blocks against a limit of two leaves three; the core above likewise returns
        // two of three, since the primary holds one.
        helper.assertTrue(bomb.getInventory().insertItem(5, tamper, false).getCount() == 3,
                "two tamper blocks to a slot");
        helper.succeed();
    }

    /**
     * Without a primary the bomb holds no charge: deuteride alone neither starts a countdown nor
     * warns anyone.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void withoutAPrimaryItCannotCountDown(GameTestHelper helper) {
        var bomb = bomb(helper);
        // All the deuteride you could want — the secondary cannot be set off without its primary.
        for (int slot = 1; slot < 5; slot++) {
            // Slots 1 to 4 are filled with four deuteride each while slot 0 stays empty, so only
            // the missing primary can explain the absent charge.
            bomb.getInventory().setStackInSlot(slot, deuteride(4));
        }

        // A redstone block next to the bomb powers it; it is removed again inside the delayed
        // check so the signal does not outlive the test.
        helper.setBlock(BOMB.east(), Blocks.REDSTONE_BLOCK);
        helper.runAfterDelay(5, () -> {
            helper.setBlock(BOMB.east(), Blocks.AIR);
            helper.assertFalse(bomb.hasCharge(), "deuteride alone is no charge");
            // A negative countdown is how the bomb reports that it is not counting down.
            helper.assertTrue(bomb.getCountdown() < 0, "so the bomb does not count down");
            helper.assertTrue(ThreatRegistry.find(helper.getLevel(), helper.absolutePos(BOMB)) == null,
                    "nor warns anyone");
            helper.succeed();
        });
    }

    /**
     * One core is a fizzle at a single core's radius. Deuteride carries the blast further, and a
     * tamper block adds yield, wider fallout and a hot spot.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void itsPartsSetItsYield(GameTestHelper helper) {
        var bomb = bomb(helper);

        // A uranium core is used here while later steps use plutonium, so the fizzle radius is
        // expected not to depend on which core type is used.
        bomb.getInventory().setStackInSlot(0, new ItemStack(AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get()));
        var fizzle = bomb.stats();
        // A fizzle goes small: the radius of one core.
        helper.assertTrue(fizzle.fizzle() && fizzle.radius() == WarheadStats.horizontalRadius(8, 90),
                "a primary alone fizzles as one core, got " + fizzle.radius());

        bomb.getInventory().setStackInSlot(1, deuteride(4));
        var four = bomb.stats();
        // Four deuteride must already beat the radius for the arguments 48 and 90, so the
        // secondary has to scale yield well past the primary alone.
        helper.assertTrue(!four.fizzle() && four.radius() > WarheadStats.horizontalRadius(48, 90),
                "four deuteride outreach a full atomic bomb, got " + four.radius());

        // Two tamper blocks fill one tamper slot; the check needs all three of radius, fallout and
        // hot spot to grow.
        bomb.getInventory().setStackInSlot(5, new ItemStack(AllNuclearItems.DEPLETED_URANIUM_BLOCK.get(), 2));
        var tamped = bomb.stats();
        helper.assertTrue(tamped.radius() > four.radius() && tamped.falloutRadius() > four.falloutRadius()
                        && tamped.hotSpot() > 0,
                "the tamper adds yield, wider fallout and a hot spot");

        // A full bomb reaches the configured radius cap, while its crater stays under its own cap.
        for (int slot = 0; slot < 7; slot++) {
            // Slots are filled by the part each index maps to rather than by fixed indices, so
            // this loop keeps working if the slot layout changes, as long as it covers all seven
            // slots.
            switch (ThermonuclearBombBlockEntity.part(slot)) {
                case PRIMARY -> bomb.getInventory()
                        .setStackInSlot(slot, new ItemStack(AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get()));
                case SECONDARY -> bomb.getInventory().setStackInSlot(slot, deuteride(4));
                case TAMPER -> bomb.getInventory()
                        .setStackInSlot(slot, new ItemStack(AllNuclearItems.DEPLETED_URANIUM_BLOCK.get(), 2));
            }
        }
        // The estimate is clamped to the configured cap, so a full load must land on it exactly
        // rather than above it; a larger cap or weaker parts would break this equality.
        helper.assertTrue(bomb.getEstimatedRadius() == ExplosiveConfig.thermonuclearMaxRadius,
                "a full bomb reaches the server's cap, got " + bomb.getEstimatedRadius());
        helper.assertTrue(bomb.getEstimatedCraterRadius() <= ExplosiveConfig.thermonuclearMaxCraterRadius,
                "with its crater kept small");
        helper.succeed();
    }

    /**
     * A thermonuclear bomb counts down for its configured time, warns the sirens for the whole
     * countdown, and reports its fallout radius as the reach of the threat.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void itCountsDownLongerAndWarnsOfItsFallout(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        var bomb = bomb(helper);
        // A primary plus two deuteride is the smallest load this test relies on to hold a charge
        // and start the countdown.
        bomb.getInventory().setStackInSlot(0, new ItemStack(AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get()));
        // Two deuteride are enough for a charge.
        bomb.getInventory().setStackInSlot(1, deuteride(2));
        var at = helper.absolutePos(BOMB);

        helper.setBlock(BOMB.east(), Blocks.REDSTONE_BLOCK);
        helper.runAfterDelay(5, () -> {
            var threat = ThreatRegistry.find(level, at);
            // Ticks default to zero when there is no threat so the lambda still reaches the
            // clearer assertion below instead of failing on null here.
            long ticks = threat == null ? 0 : threat.ticksToImpact(level.getGameTime());
            // The signal is removed right after sampling, so the check at tick ten sees the effect
            // of losing power.
            helper.setBlock(BOMB.east(), Blocks.AIR);

            helper.assertTrue(bomb.getCountdownDuration()
                            == ExplosiveConfig.thermonuclearCountdownSeconds * 20,
                    "it counts down for " + ExplosiveConfig.thermonuclearCountdownSeconds + " seconds");
            helper.assertTrue(threat != null, "a counting bomb warns the sirens");
            // The threat lands when the countdown ends.
            helper.assertTrue(ticks > bomb.getCountdownDuration() - 10,
                    "lands when the countdown ends, got " + ticks);
            // And it warns as far as its fallout reaches.
            helper.assertTrue(threat.radius() == bomb.stats().falloutRadius(),
                    "reaches as far as its fallout");
        });

        // Taking the redstone signal away stops the countdown and clears the threat.
        helper.runAfterDelay(10, () -> {
            // Runs five ticks after the signal was removed at tick five, giving the bomb time to
            // notice the lost power before both the countdown and the registered threat are
            // expected to be gone.
            helper.assertTrue(ThreatRegistry.find(level, at) == null && bomb.getCountdown() < 0,
                    "taking the signal away stops it");
            helper.succeed();
        });
    }

    /**
     * Detonation events and the network payload both carry the detonation style, so a listener
     * can tell a thermonuclear blast from a dirty or a fission one.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void theWorldLearnsItWasThermonuclear(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        var hydrogen = new NuclearDetonationEvent(level, Vec3.ZERO,
                1000f, 500, DetonationStyle.THERMONUCLEAR);
        // The boolean constructor is expected to map true to the dirty style and false to fission,
        // as the assertions below check.
        var dirty = new NuclearDetonationEvent(level, Vec3.ZERO,
                5f, 30, true);
        var fission = new NuclearDetonationEvent(level, Vec3.ZERO,
                160f, 250, false);

        helper.assertTrue(hydrogen.isThermonuclear() && !hydrogen.isDirty(), "a thermonuclear event");
        helper.assertTrue(dirty.isDirty() && dirty.getStyle() == DetonationStyle.DIRTY, "a dirty one");
        helper.assertTrue(fission.getStyle() == DetonationStyle.FISSION && !fission.isThermonuclear(),
                "and a fission one");

        // The style has to survive the trip through the payload's codec.
        var sent = new DetonationPayload(new Vec3(1, 2, 3),
                750f, 90f, 0f, false, 1_000_000f, 8f, 768f, 1050f, 42L,
                DetonationStyle.THERMONUCLEAR);
        var buf = new RegistryFriendlyByteBuf(
                Unpooled.buffer(), level.registryAccess());
        // Encoding and decoding share one buffer, so decode reads back exactly the bytes just
        // written, with no network involved.
        DetonationPayload.STREAM_CODEC.encode(buf, sent);
        var received = DetonationPayload.STREAM_CODEC.decode(buf);

        // Record equality compares every field, so this covers the whole codec and not just the
        // style.
        helper.assertTrue(received.equals(sent), "the payload arrives as sent: " + received);
        helper.assertTrue(received.style() == DetonationStyle.THERMONUCLEAR && !received.dirty(),
                "drawn in its own style");
        helper.succeed();
    }

    /**
     * The launch pad's warhead slot takes no thermonuclear parts, while an ordinary core still
     * goes in.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aLaunchPadTakesNoThermonuclearParts(GameTestHelper helper) {
        helper.setBlock(BOMB, MissileRegistry.LAUNCH_PAD.get());
        var pad = (LaunchPadBlockEntity) helper.getBlockEntity(BOMB);
        // Index 2 is taken here as the pad's warhead slot; if the pad's slot layout changes, this
        // index must change with it.
        int warhead = 2;

        helper.assertFalse(pad.isItemValid(warhead, deuteride(1)), "no lithium deuteride");
        helper.assertFalse(pad.isItemValid(warhead,
                new ItemStack(ExplosiveRegistry.THERMONUCLEAR_BOMB_ITEM.get())), "no thermonuclear bomb");
        // An ordinary nuclear warhead still goes in.
        helper.assertTrue(pad.isItemValid(warhead,
                new ItemStack(AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get())), "a core still goes in");
        helper.succeed();
    }

    /**
     * With the cannon integration loaded, a thermonuclear shell keeps the core, deuteride and
     * tamper it was made from.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aThermonuclearShellCarriesItsParts(GameTestHelper helper) {
        // Without the cannon integration there is nothing to test, so the test passes at once
        // instead of failing.
        if (!CBCNuclearIntegration.isLoaded()) {
            helper.succeed();
            return;
        }
        var bomb = new ItemStack(ExplosiveRegistry.THERMONUCLEAR_BOMB_ITEM.get());
        var core = new ItemStack(AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get());
        var lid = deuteride(1);
        var tamper = new ItemStack(AllNuclearItems.DEPLETED_URANIUM_BLOCK.get());

        // The smallest valid shell has one core and one deuteride; the full one has four deuteride
        // and two tamper blocks, the most the assertion below expects a shell to take.
        var small = CannonShellRecipes.thermonuclear(helper, bomb, core, lid);
        var full = CannonShellRecipes.thermonuclear(helper, bomb, core, lid, lid, lid, lid, tamper, tamper);

        helper.assertTrue(small != null && full != null, "a shell takes one to four deuteride and up to two tamper blocks");
        // The shell carries how many of each part went in.
        helper.assertTrue(small.secondary() == 1 && full.secondary() == 4 && full.tamper() == 2
                && full.primary() == ThermonuclearStats.Primary.PLUTONIUM,
                "and carries them: " + small + ", " + full);
        var caps = ExplosiveConfig.thermonuclearCaps();
        // Both shells are judged against the same server caps so that the only difference between
        // them is the amount of deuteride.
        helper.assertTrue(small.stats(caps).radius() < full.stats(caps).radius(),
                "more deuteride reaches further");

        // A shell needs both a core and deuteride.
        helper.assertTrue(CannonShellRecipes.thermonuclear(helper, bomb, lid, lid) == null,
                "no core, no shell");
        helper.assertTrue(CannonShellRecipes.thermonuclear(helper, bomb, core) == null,
                "no deuteride, no shell");
        // Only a thermonuclear bomb works as the casing.
        helper.assertTrue(CannonShellRecipes.thermonuclear(helper,
                        new ItemStack(AllNuclearItems.NUCLEAR_BOMB.get()), core, lid) == null,
                "a nuclear bomb is no radiation case");
        helper.succeed();
    }
}
