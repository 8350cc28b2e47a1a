package org.solbenex.create_nuclearindustry.isotope;

import java.util.function.LongSupplier;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.isotope.physics.AmericiumIngrowth;
import org.solbenex.create_nuclearindustry.isotope.physics.Isotope;
import org.solbenex.create_nuclearindustry.isotope.physics.IsotopeDecay;

/**
 * Runtime helpers for dated items: reads and writes the isotope stamp of a stack against a game clock,
 * and ages the stacks a player carries. The numbers themselves come from
 * {@link org.solbenex.create_nuclearindustry.isotope.physics}.
 */
public final class Isotopes {
    /** Ticks between two inventory refreshes (1 s). */
    private static final int REFRESH_INTERVAL = 20;

    /** The current game time as the client sees it, or negative when unknown. */
    public static java.util.function.LongSupplier clientClock = () -> -1L;

    private Isotopes() {}

    /** The isotope of {@code stack}'s item, or {@code null} when it is not isotopic. */
    @Nullable
    public static Isotope isotopeOf(ItemStack stack) {
        // Only the item type decides this; an empty stack or any non-isotope item gives null, and
        // every caller treats null as not on the decay axis.
        return stack.getItem() instanceof IsotopeItem isotopeItem ? isotopeItem.isotope() : null;
    }

    /** {@code true} when {@code stack} is on the decay axis: an isotope, or mixed Pu-239. */
    public static boolean dated(ItemStack stack) {
        // Pu-239 is the one dated item without an isotope, so callers that need decay curves must
        // test isotopeOf again rather than relying on this.
        return isotopeOf(stack) != null || isPlutonium(stack);
    }

    /** {@code true} when {@code stack} is mixed Pu-239 — the one stamped thing that is <em>not</em> an isotope. */
    public static boolean isPlutonium(ItemStack stack) {
        return stack.is(AllNuclearItems.PLUTONIUM.get());
    }

    /** The mark {@code stack} carries, or {@code null} when unstamped. */
    @Nullable
    public static IsotopeData data(ItemStack stack) {
        return stack.get(IsotopeRegistry.ISOTOPE.get());
    }

    // ===== Activity =====

    /**
     * Activity of {@code stack} at {@code gameTime}: 0 when it is not an isotope, 1 when unstamped, the
     * stored initial activity when stamped but undated, else the initial activity decayed since its
     * creation tick.
     */
    public static double activity(ItemStack stack, long gameTime) {
        var isotope = isotopeOf(stack);
        if (isotope == null) return 0.0;
        var mark = data(stack);
        if (mark == null) return 1.0;
        // An undated mark is one waiting to be stamped by refresh; until then its stored initial
        // activity is returned unchanged, with no decay.
        if (!mark.dated()) return mark.initialActivity();
        return IsotopeDecay.activityAt(
            mark.initialActivity(),
            IsotopeConfig.halfLifeDays(isotope),
            mark.createdTick(),
            gameTime,
            IsotopeConfig.timeScale);
    }

    /** The activity last written to the stack (its stored {@code percent} / 100), 1 when unstamped. */
    public static double storedActivity(ItemStack stack) {
        var mark = data(stack);
        // Reads the value cached by the last refresh, not a live decay, so it can lag the real
        // activity by up to one refresh interval.
        return mark == null ? 1.0 : mark.percent() / 100.0;
    }

    /** Whether {@code stack} still clears its isotope's usable floor. */
    public static boolean usable(ItemStack stack, long gameTime) {
        var isotope = isotopeOf(stack);
        return isotope != null && IsotopeDecay.usable(activity(stack, gameTime), isotope.usableAbove());
    }

    // ===== Stamping =====

    /**
     * Stamps {@code stack} at {@code gameTime} with {@code activity}. The creation tick is quantised to
     * the isotope's half-life, or to the americium ingrowth half-life for anything that is not an isotope
     * (mixed Pu-239); the stored percent is the activity's for an isotope and 0 otherwise.
     */
    public static ItemStack stamp(ItemStack stack, long gameTime, double activity) {
        var isotope = isotopeOf(stack);
        // Mixed Pu-239 has no isotope half-life, so its stamp is quantised on the americium
        // ingrowth curve instead.
        var curve = isotope == null ? IsotopeConfig.americium().ingrowthHalfLifeDays() : IsotopeConfig.halfLifeDays(isotope);
        long tick = IsotopeDecay.stampTick(gameTime, IsotopeDecay.quantumTicks(curve, IsotopeConfig.timeScale));
        // Negative activity is clamped to 0 before storage, so a stamp never records a negative
        // initial activity.
        float initial = (float) Math.max(0.0, activity);
        // Pu-239 stores percent 0 here because for it percent holds the americium share, which is
        // zero at stamping.
        stack.set(IsotopeRegistry.ISOTOPE.get(), new IsotopeData(tick, initial, isotope == null ? 0 : IsotopeDecay.percent(initial)));
        return stack;
    }

    /** A new stack of {@code item} stamped at {@code activity}. */
    public static ItemStack fresh(Item item, int count, long gameTime, double activity) {
        return stamp(new ItemStack(item, count), gameTime, activity);
    }

    // ===== Inventory refresh =====

    /**
     * Refreshes one dated stack: stamps it when it is unstamped or undated, otherwise rewrites the stored
     * {@code percent} when it moved — the americium share for mixed Pu-239, the decayed activity for an
     * isotope.
     *
     * @return {@code true} if the stack's data components changed
     */
    public static boolean refresh(ItemStack stack, long gameTime) {
        // Empty and undated stacks are skipped first so the rest only ever sees isotope or Pu-239
        // stacks.
        if (stack.isEmpty() || !dated(stack)) return false;
        var mark = data(stack);
        if (mark == null || !mark.dated()) {
            // Unstamped Pu-239 starts at zero activity, an unstamped isotope at full activity.
            stamp(stack, gameTime, mark == null ? (isPlutonium(stack) ? 0.0 : 1.0) : mark.initialActivity());
            return true;
        }
        // The percent is floored to an int, so it only changes on whole-percent steps; e.g. a
        // share of 0.129 stores 12.
        int newPercent = isPlutonium(stack)
            ? (int) Math.floor(americiumShare(stack, gameTime) * 100.0)
            : IsotopeDecay.percent(activity(stack, gameTime));
        // Writing only on a change keeps the component stable, so the inventory is not marked
        // dirty every refresh.
        if (newPercent == mark.percent()) return false;
        stack.set(IsotopeRegistry.ISOTOPE.get(), mark.withPercent(newPercent));
        return true;
    }

    /** The Am-241 share grown into a dated stack by {@code gameTime}: 0 when it is not dated. */
    public static double americiumShare(ItemStack stack, long gameTime) {
        var mark = data(stack);
        // An unstamped or undated stack is treated as freshly made, with no ingrowth yet.
        if (mark == null || !mark.dated()) return 0.0;
        double days = IsotopeDecay.scaledDays(mark.createdTick(), gameTime, IsotopeConfig.timeScale);
        return AmericiumIngrowth.chance(IsotopeConfig.americium(), days);
    }

    /** Game time of the running server's overworld, or {@code -1} when no server is running. */
    public static long serverTime() {
        var server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? -1L : server.overworld().getGameTime();
    }

    /** Multiplier on a dose: the stored activity of an isotope stack, 1 for everything else. */
    public static double doseScale(ItemStack stack) {
        return isotopeOf(stack) == null ? 1.0 : storedActivity(stack);
    }

    // ===== Player carry =====

    /** Refreshes the player's inventory on the server every {@link #REFRESH_INTERVAL} ticks. */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        var player = event.getEntity();
        // Only the server ages stacks; the client sees the result through the normal inventory
        // sync.
        if (player.level().isClientSide) {
            return;
        }
        // tickCount is per player, so players refresh at different ticks rather than all on the
        // same one.
        if (player.tickCount % REFRESH_INTERVAL != 0) {
            return;
        }
        refreshInventory(player.getInventory(), player.level().getGameTime());
    }

    /** Refreshes every slot of {@code inventory}, marking it changed whenever a stack is rewritten. */
    public static void refreshInventory(Inventory inventory, long gameTime) {
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (refresh(inventory.getItem(slot), gameTime)) {
                // setChanged may run several times in one pass; the loop does not stop at the
                // first changed slot.
                inventory.setChanged();
            }
        }
    }

    // ===== Tooltip helpers =====

    /** Current time for tooltip purposes: the client's clock when known, else the server's. */
    public static long tooltipTime() {
        long client = clientClock.getAsLong();
        // A negative client clock means unknown, so it falls back to the server, which may itself
        // return -1.
        return client >= 0 ? client : serverTime();
    }

    /**
     * The game time of {@code level}, or the server's time (never below 0) for a {@code null} level.
     */
    public static long time(@Nullable Level level) {
        // Clamped to 0 so a missing server gives time 0, not the -1 sentinel.
        return level != null ? level.getGameTime() : Math.max(0, serverTime());
    }
}
