/*
 * Keeps a seven-slot thermonuclear bomb inventory split into one primary, four secondary and two
 * tamper slots. `part(slot)` gives each slot its role, and `Part.takes` decides which items fit
 * that role, so slot checks, stack limits and load counting all follow one rule. `load` reads an
 * item handler into a `ThermonuclearLoad`. Each stat getter rebuilds that load and scores it
 * against the configured caps, with nothing cached between calls. `explode` snapshots the stats,
 * empties the bomb and removes its block, then passes the snapshot to the detonation.
 */
package org.solbenex.create_nuclearindustry.explosive.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.AllNuclearTags;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveConfig;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.explosive.FissileMaterial;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonation;
import org.solbenex.create_nuclearindustry.explosive.ThermonuclearLoad;
import org.solbenex.create_nuclearindustry.explosive.ThermonuclearStats;

/**
 * A Thermonuclear Bomb's contents: a primary core, a ring of lithium deuteride
 * secondary slots, and tamper slots, each taking only its own kind of item.
 */
public class ThermonuclearBombBlockEntity extends NuclearBombBlockEntity {
    public static final int PRIMARY_SLOT = 0;
    public static final int FIRST_SECONDARY_SLOT = 1;
    public static final int SECONDARY_SLOTS = 4;   // slots 1-4
    /**
     * The layout is derived from the counts: FIRST_TAMPER_SLOT is 1 + 4 = 5 and SLOTS is 1 + 4 + 2
     * = 7, so changing SECONDARY_SLOTS moves every tamper slot.
     */
    public static final int FIRST_TAMPER_SLOT = FIRST_SECONDARY_SLOT + SECONDARY_SLOTS; // 5
    public static final int TAMPER_SLOTS = 2;      // slots 5-6
    public static final int SLOTS = 1 + SECONDARY_SLOTS + TAMPER_SLOTS; // 7
    public static final int DEUTERIDE_PER_SLOT = 4;
    public static final int TAMPER_PER_SLOT = 2;

    public enum Part {
        PRIMARY, SECONDARY, TAMPER;

        public boolean takes(ItemStack stack) {
            return switch (this) {
                case PRIMARY -> FissileMaterial.isWarheadCore(stack);
                case SECONDARY -> stack.is(ExplosiveRegistry.LITHIUM_DEUTERIDE.get());
                case TAMPER -> stack.is(AllNuclearTags.Items.THERMONUCLEAR_TAMPERS);
            };
        }
    }

    /**
     * Slot 0 is the primary, slots 1-4 fall below 5 and are secondary, and every other index is
     * tamper. An out-of-range index still maps to a part (-1 gives SECONDARY, 9 gives TAMPER), so
     * a caller that needs bounds must check them first, as isValidInSlot does.
     */
    public static Part part(int slot) {
        if (slot == PRIMARY_SLOT) return Part.PRIMARY;
        return slot < FIRST_TAMPER_SLOT ? Part.SECONDARY : Part.TAMPER;
    }

    public ThermonuclearBombBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(ExplosiveRegistry.THERMONUCLEAR_BOMB_ENTITY.get(), worldPosition, blockState, SLOTS);
    }

    @Override
    public boolean isValidInSlot(int slot, ItemStack stack) {
        return slot >= 0 && slot < SLOTS && part(slot).takes(stack);
    }

    /**
     * This ignores slots and accepts any item that some part takes.
     */
    @Override
    public boolean isValidCharge(ItemStack stack) {
        for (Part part : Part.values()) if (part.takes(stack)) return true;
        return false;
    }

    @Override
    public int stackLimit(int slot, ItemStack stack) {
        return switch (part(slot)) {
            case PRIMARY -> 1;
            case SECONDARY -> DEUTERIDE_PER_SLOT;
            case TAMPER -> TAMPER_PER_SLOT;
        };
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    /** The current load: what the primary is, and how much deuteride and tamper the
     *  other slots hold. */
    public static ThermonuclearLoad load(IItemHandler contents) {
        ItemStack core = contents.getStackInSlot(PRIMARY_SLOT);
        // A stack that is not a warhead core gives NONE, a weapons-grade plutonium core gives
        // PLUTONIUM, and any other warhead core counts as URANIUM.
        ThermonuclearStats.Primary primary = !FissileMaterial.isWarheadCore(core)
                ? ThermonuclearStats.Primary.NONE
                : core.is(AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get())
                ? ThermonuclearStats.Primary.PLUTONIUM
                : ThermonuclearStats.Primary.URANIUM;
        int secondary = 0;
        int tamper = 0;
        // The bound is capped at the handler's own slot count, so a smaller handler is never read
        // past its end. A stack that does not suit its slot's part is skipped. For example, four
        // deuteride in each of slots 1-4 gives secondary 16, and two tampers in each of slots 5-6
        // gives tamper 4.
        for (int slot = FIRST_SECONDARY_SLOT; slot < Math.min(SLOTS, contents.getSlots()); slot++) {
            ItemStack stack = contents.getStackInSlot(slot);
            if (!part(slot).takes(stack)) continue;
            if (slot < FIRST_TAMPER_SLOT) secondary += stack.getCount();
            else tamper += stack.getCount();
        }
        return new ThermonuclearLoad(primary, secondary, tamper);
    }

    /**
     * Each of these getters rescans the whole inventory on every call.
     */
    public ThermonuclearStats.Primary primary() {
        return load(this.inventory).primary();
    }

    public int secondary() {
        return load(this.inventory).secondary();
    }

    public int tamper() {
        return load(this.inventory).tamper();
    }

    public ThermonuclearStats.Result stats() {
        return load(this.inventory).stats(ExplosiveConfig.thermonuclearCaps());
    }

    @Override
    public boolean hasCharge() {
        return primary() != ThermonuclearStats.Primary.NONE;
    }

    @Override
    public float getEstimatedPower() {
        return stats().power();
    }

    @Override
    public int getEstimatedRadius() {
        return stats().radius();
    }

    /**
     * The crater is 30% of the radius, capped by maxCrater and rounded. With a radius of 100 and
     * maxCrater 20, min(20, 30) gives 20.
     */
    @Override
    public int getEstimatedCraterRadius() {
        ThermonuclearStats.Result stats = stats();
        return (int) Math.round(Math.min(stats.maxCrater(), stats.radius() * 0.3));
    }

    @Override
    protected int countdownTicks() {
        // The configured seconds are turned into ticks at 20 ticks per second.
        return ExplosiveConfig.thermonuclearCountdownSeconds * 20;
    }

    @Override
    protected int threatRadius() {
        // The threat radius is the fallout radius.
        return stats().falloutRadius();
    }

    @Override
    protected void explode(ServerLevel level, BlockPos center) {
        // Read the stats before the contents are cleared.
        ThermonuclearStats.Result stats = stats();
        // Contents are cleared before the block is removed, and the detonation works only from the
        // stats snapshot taken above.
        this.clearContent();
        level.removeBlock(center, false);
        NuclearDetonation.detonateThermonuclear(level, center.getCenter(), stats);
    }
}
