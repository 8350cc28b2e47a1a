/*
 * Game hooks for spent fuel: discharge from a core stamps a spent assembly with the game time, and
 * a server-side player tick periodically refreshes every spent assembly in the player's inventory
 * against the current game time. All the per-stack logic lives in SpentFuel; this class only
 * decides when it runs and marks the inventory changed.
 */
package org.solbenex.create_nuclearindustry.spentfuel;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Where spent fuel meets the game: an assembly leaving a reactor is stamped Hot and dated, and the
 * spent fuel a player carries is aged as the days pass.
 */
public final class SpentFuelHooks {

    /** Ticks between two refreshes of a player's inventory. */
    private static final int REFRESH_INTERVAL = 100;

    /**
     * Holds static hooks only, so it is never instantiated.
     */
    private SpentFuelHooks() {
    }

    /** Stamps a spent assembly just discharged from a core as Hot, dated today; other stacks are left alone. */
    public static void onDischarge(ItemStack stack, Level level) {
        // Empty stacks and anything that is not spent fuel are skipped without change.
        if (stack.isEmpty() || !SpentFuel.isSpentFuel(stack)) {
            return;
        }
        SpentFuel.stampDischarged(stack, level.getGameTime());
    }

    /** Ages the spent fuel a player carries, on the server, every {@link #REFRESH_INTERVAL} ticks. */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        var player = event.getEntity();
        // With an interval of 100, a player is refreshed on tick counts 100, 200 and so on;
        // clients never refresh.
        if (player.level().isClientSide || player.tickCount % REFRESH_INTERVAL != 0) {
            return;
        }
        refreshInventory(player.getInventory(), player.level().getGameTime());
    }

    /** Brings every spent assembly in the inventory up to its age at {@code gameTime}. */
    public static void refreshInventory(Inventory inventory, long gameTime) {
        boolean changed = false;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            // The non-short-circuit |= makes every slot refresh even after one has already
            // changed.
            changed |= SpentFuel.refresh(inventory.getItem(slot), gameTime);
        }
        // The inventory is marked changed once, and only if at least one stack was updated.
        if (changed) {
            inventory.setChanged();
        }
    }
}
