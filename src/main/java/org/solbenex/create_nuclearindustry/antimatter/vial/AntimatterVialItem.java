package org.solbenex.create_nuclearindustry.antimatter.vial;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.accelerator.physics.VialBattery;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterAnnihilation;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterConfig;

/**
 * The sealed vial: holds antimatter inside a trap powered by a
 * {@link VialBattery}.
 *
 * The item keeps two data components — how much antimatter it carries and how
 * much charge the trap has left — advances the battery every tick while it is
 * in an inventory or lying on the ground, and makes the vial burst when the
 * battery gives out.
 *
 * The vial is "loaded" exactly while the {@link
 * AllNuclearDataComponents#ANTIMATTER} data component holds a loaded amount —
 * there is no separate flag, and an empty vial has neither data component.
 * Loaded vials cannot stack: their battery and fill are independent per vial.
 *
 * Bursting hands the whole charge to {@link AntimatterAnnihilation}.
 */
public class AntimatterVialItem extends Item {

    /** Stack limit of an empty vial; loaded vials always hold exactly one. */
    public static final int EMPTY_STACK = 16;

    /**
     * Translation-key prefix shared by the tooltip lines; each use appends "empty", "charge",
     * "battery" or "warning".
     */
    private static final String K = "item.create_nuclearindustry.antimatter_vial.";

    public AntimatterVialItem(Properties properties) {
        // The item-wide limit is the empty vial's; loaded stacks override it per stack through the
        // MAX_STACK_SIZE data component in set.
        super(properties.stacksTo(EMPTY_STACK));
    }

    /** The antimatter this vial carries, never negative. */
    public static double antimatter(ItemStack stack) {
        // A vial without the component reads as 0, and a stored negative value is clamped to 0.
        Double ng = stack.get(AllNuclearDataComponents.ANTIMATTER.get());
        return ng == null ? 0.0 : Math.max(0.0, ng);
    }

    /** Remaining battery ticks; a vial without the component counts as fully charged. */
    public static int charge(ItemStack stack) {
        Integer ticks = stack.get(AllNuclearDataComponents.VIAL_CHARGE.get());
        // Falls back to the configured full battery, so a loaded stack missing VIAL_CHARGE starts
        // draining from full rather than bursting at once.
        return ticks == null ? AntimatterConfig.vial().batteryTicks() : ticks;
    }

    /** Whether this is a loaded antimatter vial. */
    public static boolean loaded(ItemStack stack) {
        return stack.getItem() instanceof AntimatterVialItem
            && VialBattery.loaded(antimatter(stack));
    }

    /**
     * Sets amount and charge at once: a loaded amount stores both data
     * components and makes the stack non-stackable, anything else strips both
     * data components and restores the empty vial's stack limit.
     */
    public static void set(ItemStack stack, double ng, int chargeTicks) {
        if (VialBattery.loaded(ng)) {
            stack.set(AllNuclearDataComponents.ANTIMATTER.get(), ng);
            // Charge is floored at 0 so a negative argument cannot be stored.
            stack.set(AllNuclearDataComponents.VIAL_CHARGE.get(), Math.max(0, chargeTicks));
            // A loaded vial is forced to a stack of one, because each vial drains its own battery.
            stack.set(DataComponents.MAX_STACK_SIZE, 1);
        } else {
            stack.remove(AllNuclearDataComponents.ANTIMATTER.get());
            stack.remove(AllNuclearDataComponents.VIAL_CHARGE.get());
            // The limit is reset explicitly because a stack emptied here may still carry the
            // loaded limit of 1.
            stack.set(DataComponents.MAX_STACK_SIZE, EMPTY_STACK);
        }
    }

    /** A vial carrying the given amount (capped at capacity), its battery fresh. */
    public ItemStack filled(double ng) {
        // The amount is capped at capacity before set decides whether it counts as loaded.
        ItemStack stack = new ItemStack(this);
        set(stack, Math.min(ng, AntimatterConfig.vial().capacity()),
            AntimatterConfig.vial().batteryTicks());
        return stack;
    }

    /**
     * Advances one stack's battery one tick and, if the trap is spent, schedules
     * the annihilation of its whole charge at the middle of {@code entity}.
     * Returns whether the vial burst.
     */
    public static boolean tickAway(ItemStack stack, ServerLevel level, Entity entity) {
        double ng = antimatter(stack);
        // Empty vials never drain and never burst.
        if (!VialBattery.loaded(ng)) {
            return false;
        }

        // Item-entity ticks also pass dropped = false, so a vial on the ground drains at the same
        // rate as one in an inventory.
        int ticksLeft = VialBattery.tick(AntimatterConfig.vial(),
            charge(stack), ng, /* dropped = */ false);
        if (VialBattery.annihilates(ticksLeft, ng)) {
            // The burst point is half the entity's bounding-box height above its feet. The whole
            // stack's charge goes in, so a stack of n vials at m each releases n × m.
            AntimatterAnnihilation.schedule(level,
                entity.position().add(0, entity.getBbHeight() * 0.5, 0),
                ng * stack.getCount());
            return true;
        }
        // The charge is written back only when the vial survives; a burst stack is removed by the
        // caller.
        stack.set(AllNuclearDataComponents.VIAL_CHARGE.get(), ticksLeft);
        return false;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Runs only on the server; the client never ticks the battery or removes the stack.
        if (level instanceof ServerLevel serverLevel && tickAway(stack, serverLevel, entity)) {
            // Count 0 empties the slot so the burst vial cannot be used again.
            stack.setCount(0);
        }
    }

    /** Dropped vials keep draining and remove their item entity when they burst. */
    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        if (entity.level() instanceof ServerLevel level && tickAway(stack, level, entity)) {
            // The return of true tells the item-entity update the tick is handled once the entity
            // is discarded.
            entity.discard();
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Charge ticks must not replay the hand-swap animation; only a slot or
        // item change does.
        return slotChanged || !newStack.is(oldStack.getItem());
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return loaded(stack);
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // 13 is the full durability-bar width; for example, a battery at half charge draws 7
        // pixels, since 6.5 rounds up.
        return Math.round(13.0F * (float) VialBattery.chargeShare(
            AntimatterConfig.vial(), charge(stack)));
    }

    /** Green at a full battery, through yellow, to red when it is empty. */
    @Override
    public int getBarColor(ItemStack stack) {
        float share = (float) VialBattery.chargeShare(AntimatterConfig.vial(), charge(stack));
        // A hue of share / 3 goes from 1/3 (green) at a full charge to 0 (red) when empty.
        return Mth.hsvToRgb(share / 3.0F, 1.0F, 1.0F);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        VialBattery.Params params = AntimatterConfig.vial();
        double ng = antimatter(stack);

        if (!VialBattery.loaded(ng)) {
            tooltip.add(Component.translatable(K + "empty", fmt(params.capacity())).withStyle(ChatFormatting.GRAY));
            return;
        }

        tooltip.add(Component.translatable(K + "charge", fmt(ng), fmt(params.capacity()))
            .withStyle(ChatFormatting.GREEN));

        int ticksLeft = charge(stack);
        // The battery line turns red once VialBattery reports low charge for this fill, otherwise
        // it stays yellow.
        ChatFormatting batteryColor = VialBattery.lowBattery(params, ticksLeft, ng)
            ? ChatFormatting.RED : ChatFormatting.YELLOW;
        // Locale.ROOT keeps a dot as the decimal mark whatever the player's locale.
        tooltip.add(Component.translatable(K + "battery", String.format(Locale.ROOT, "%.1f", VialBattery.secondsLeft(ticksLeft)))
            .withStyle(batteryColor));

        tooltip.add(Component.translatable(K + "warning").withStyle(ChatFormatting.DARK_RED));
    }

    private static String fmt(double ng) {
        // Amounts are shown to two decimals with a dot decimal mark.
        return String.format(Locale.ROOT, "%.2f", ng);
    }
}
