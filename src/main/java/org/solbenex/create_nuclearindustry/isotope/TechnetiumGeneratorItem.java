/*
 * Keeps a Mo-99/Tc-99m generator's state as an item data component and derives current amounts on
 * demand rather than ticking them. On the server, inventoryTick calls refresh to give a new
 * snapshot its reference tick. After that, state() advances the stored amounts from that tick
 * through TechnetiumCow.advance. A right-click checks exhaustion, splits off a single generator
 * and calls elute. elute converts the eluted daughter into Tc-99m doses and rewrites the snapshot
 * at the current tick, so later decay is measured from that elution. The tooltip runs the same
 * advance to show parent percentage and the doses available now.
 */
package org.solbenex.create_nuclearindustry.isotope;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.isotope.physics.IsotopeDecay;
import org.solbenex.create_nuclearindustry.isotope.physics.TechnetiumCow;

/**
 * A handheld Mo-99/Tc-99m generator ("cow").
 *
 * <p>The item is not simulated per tick. It keeps a snapshot of the parent and
 * daughter state plus the game tick the snapshot was taken at; every read or
 * elution advances that snapshot over the elapsed scaled days.
 */
public class TechnetiumGeneratorItem extends Item {

    /**
     * Prefix for the translation keys of this item's chat and tooltip lines; the suffix selects
     * the message.
     */
    private static final String KEY = "item.create_nuclearindustry.technetium_generator.";

    /**
     * Stored snapshot of the parent and daughter amounts. {@code refTick
     * == UNDATED} means the snapshot has no reference time yet and is not advanced.
     */
    public record CowData(long refTick, float parent, float daughter) {

        /**
         * Sentinel held in refTick until refresh stamps a real tick; dated() tests against it.
         */
        public static final long UNDATED = Long.MIN_VALUE;

        /**
         * Full parent, no daughter, undated: the default component for new stacks and the fallback
         * when the component is absent.
         */
        public static final CowData FRESH = new CowData(UNDATED, 1f, 0f);

        /**
         * Saved form; all three fields, "ref", "parent" and "daughter", are required when
         * decoding.
         */
        public static final Codec<CowData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.fieldOf("ref").forGetter(CowData::refTick),
            Codec.FLOAT.fieldOf("parent").forGetter(CowData::parent),
            Codec.FLOAT.fieldOf("daughter").forGetter(CowData::daughter)
        ).apply(i, CowData::new));

        /**
         * Network form, field order tick, parent, daughter; the tick is sent as a variable-length
         * long.
         */
        public static final StreamCodec<ByteBuf, CowData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, CowData::refTick,
            ByteBufCodecs.FLOAT, CowData::parent,
            ByteBufCodecs.FLOAT, CowData::daughter,
            CowData::new
        );

        /** Whether the snapshot carries a reference tick. */
        public boolean dated() {
            return refTick != UNDATED;
        }
    }

    public TechnetiumGeneratorItem(final Properties properties) {
        // Registers FRESH as the default value, so every newly created stack starts undated with a
        // full parent.
        super(properties.component(IsotopeRegistry.COW.get(), CowData.FRESH));
    }

    public static CowData data(final ItemStack stack) {
        final CowData data = stack.get(IsotopeRegistry.COW.get());
        // A stack lacking the component reads as FRESH instead of null, so callers never handle a
        // missing snapshot.
        return data == null ? CowData.FRESH : data;
    }

    /** Snapshot advanced to {@code gameTime}. */
    public static TechnetiumCow.State state(final ItemStack stack, final long gameTime) {
        final CowData data = data(stack);
        final TechnetiumCow.State at = new TechnetiumCow.State(data.parent(), data.daughter());
        // The stored amounts come back unchanged for an undated snapshot or a negative gameTime.
        if (!data.dated() || gameTime < 0L) return at;

        // Elapsed time runs from the snapshot's tick, converted to days by the configured time
        // scale.
        final double days = IsotopeDecay.scaledDays(data.refTick(), gameTime, IsotopeConfig.timeScale);
        return TechnetiumCow.advance(IsotopeConfig.cow(), at, days);
    }

    /** Stamp an undated snapshot with the given time. */
    public static boolean refresh(final ItemStack stack, final long gameTime) {
        final CowData data = data(stack);
        // Only an undated snapshot is stamped, so repeated inventory ticks never restart a clock
        // that is already running.
        if (data.dated()) return false;
        stack.set(IsotopeRegistry.COW.get(), new CowData(gameTime, data.parent(), data.daughter()));
        return true;
    }

    /**
     * Elute once: turn the eluted daughter into whole doses (capped at
     * {@code cowMaxKits}), write the remaining state back and return the
     * Tc-99m stack. Returns nothing if no whole dose is available.
     */
    public static List<ItemStack> elute(final ItemStack stack, final long gameTime) {
        final TechnetiumCow.Params p = IsotopeConfig.cow();
        // Elution works on the snapshot advanced to gameTime, not on the raw stored values.
        final TechnetiumCow.Elution elution = TechnetiumCow.elute(p, state(stack, gameTime));
        final int doses = TechnetiumCow.kits(elution.eluted(), IsotopeConfig.cowKitActivity, IsotopeConfig.cowMaxKits);
        // With no whole dose nothing is written, so the snapshot keeps its old tick and the
        // daughter keeps building from it.
        if (doses <= 0) return List.of();

        final TechnetiumCow.State after = elution.after();
        // The new tick becomes the reference for the next advance; the double state is narrowed to
        // float for storage.
        stack.set(IsotopeRegistry.COW.get(),
            new CowData(gameTime, (float) after.parent(), (float) after.daughter()));
        // A single stack whose count is the dose count, created at the elution tick.
        return List.of(Isotopes.fresh(IsotopeRegistry.TECHNETIUM_99M.get(), doses, gameTime, 1.0));
    }

    /** A generator carried undated, as one taken new, starts its clock. */
    @Override
    public void inventoryTick(final ItemStack stack, final Level level, final Entity entity, final int slot,
            final boolean selected) {
        // Server only, since a change made on the client would not be saved.
        if (!level.isClientSide) refresh(stack, level.getGameTime());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(final Level level, final Player player, final InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);
        // The client reports success at once; elution and messages happen on the server.
        if (level.isClientSide) return InteractionResultHolder.success(stack);

        // Exhaustion is checked before splitting, so an exhausted generator is never separated
        // from its stack.
        if (TechnetiumCow.exhausted(IsotopeConfig.cow(), state(stack, level.getGameTime()))) {
            player.displayClientMessage(Component.translatable(KEY + "exhausted")
                .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }

        // One generator at a time: split a single one off a larger stack.
        final ItemStack single = stack.getCount() > 1 ? stack.split(1) : stack;
        final List<ItemStack> doses = elute(single, level.getGameTime());

        // split(1) has already removed this generator from the held stack, so it must return to
        // the inventory or be dropped even when no dose came out.
        if (single != stack && !player.getInventory().add(single)) {
            player.drop(single, false);
        }
        if (doses.isEmpty()) {
            player.displayClientMessage(Component.translatable(KEY + "too_soon")
                .withStyle(ChatFormatting.YELLOW), true);
            return InteractionResultHolder.fail(stack);
        }

        for (final ItemStack dose : doses) {
            player.displayClientMessage(Component.translatable(KEY + "eluted", dose.getCount())
                .withStyle(ChatFormatting.GREEN), true);
            // A dose that does not fit in the inventory is dropped at the player.
            if (!player.getInventory().add(dose)) player.drop(dose, false);
        }
        level.playSound(null, player.blockPosition(),
            SoundEvents.BOTTLE_FILL, SoundSource.PLAYERS, 0.8f, 1.2f);
        NuclearAdvancements.award(player, NuclearEvent.TECHNETIUM_ELUTED);
        // The cooldown is keyed by the item, so it blocks every generator of this type for 20
        // ticks.
        player.getCooldowns().addCooldown(this, 20);

        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(final ItemStack stack, final TooltipContext context,
        final List<Component> tooltip, final TooltipFlag flag) {
        final TechnetiumCow.State state = state(stack, Isotopes.tooltipTime());
        final TechnetiumCow.Params p = IsotopeConfig.cow();

        tooltip.add(Component.translatable(KEY + "parent",
            IsotopeDecay.percent(state.parent())).withStyle(ChatFormatting.GRAY));

        // Estimates the doses as elutionEfficiency times the current daughter, using the same kit
        // activity and cap that elute applies.
        final int doses = TechnetiumCow.kits(
            p.elutionEfficiency() * state.daughter(), IsotopeConfig.cowKitActivity, IsotopeConfig.cowMaxKits);
        tooltip.add(Component.translatable(KEY + "daughter", doses)
            .withStyle(doses > 0 ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY));

        if (TechnetiumCow.exhausted(p, state)) {
            tooltip.add(Component.translatable(KEY + "exhausted").withStyle(ChatFormatting.RED));
        } else {
            tooltip.add(Component.translatable(KEY + "hint").withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
