/*
 * Keeps a target position and a burst mode on the designator's item stack. Using it on a block
 * writes the clicked position into the TARGET_POS data component. A sneaking player gets PASS from
 * useOn, so the use goes on to use(), which toggles an airburst flag in the stack's custom data.
 * Static getters let other code read the target and the mode from any stack, and airburstHeight
 * turns a destruction radius into a burst height. The tooltip and the glint reflect the stored
 * state.
 */
package org.solbenex.create_nuclearindustry.missile.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveConfig;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationProfile;

/**
 * The handheld target designator. Right-clicking a block stores it as the target; sneak-using it in
 * the air switches between a ground burst and an airburst. Used on a launch controller, the controller
 * takes both (see {@code SiloControllerBlock#useItemOn}).
 */
public class TargetDesignatorItem extends Item {

    /**
     * Prefix of the designator's translation keys for messages and tooltip lines.
     */
    private static final String KEY = "item.create_nuclearindustry.target_designator.";
    /** The burst mode lives in the stack's custom data under this key; absent means ground burst. */
    private static final String AIRBURST = "Airburst";

    public TargetDesignatorItem(Properties properties) {
        super(properties);
    }

    /** The stored target, or null while none is set. */
    @Nullable
    public static BlockPos getTarget(ItemStack stack) {
        // Null whenever the stack has no TARGET_POS component.
        return stack.get(AllNuclearDataComponents.TARGET_POS.get());
    }

    public static boolean isAirburst(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // getBoolean reads false for a missing key, so a stack with no custom data, or without
        // this key, counts as a ground burst.
        return data != null && data.copyTag().getBoolean(AIRBURST);
    }

    private static void setAirburst(ItemStack stack, boolean airburst) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // The new tag starts from a copy of any existing custom data, so other keys survive. The
        // stack then receives a fresh CustomData holding the updated tag.
        CompoundTag tag = data == null ? new CompoundTag() : data.copyTag();
        tag.putBoolean(AIRBURST, airburst);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Blocks above the target at which an airburst goes off: the configured multiple of the fireball
     * radius the detonation will have, so the burst always counts as an airburst there.
     */
    public static double airburstHeight(int destructionRadius) {
        // A destruction radius of 100 gives a fireball term of 12 unless MIN_FIREBALL is larger,
        // then times the configured multiple. Small radii fall back to MIN_FIREBALL.
        return ExplosiveConfig.airburstHeight * Math.max(DetonationProfile.MIN_FIREBALL, 0.12 * destructionRadius);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // Sneak-use switches the mode wherever it is pointed, like in the air.
        if (player != null && player.isShiftKeyDown()) return InteractionResult.PASS;
        // The client reports success without writing anything, so the arm swings while only the
        // server stores the target and sends the message.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        BlockPos pos = context.getClickedPos();
        // Overwrites any earlier target and leaves the burst mode as it is.
        context.getItemInHand().set(AllNuclearDataComponents.TARGET_POS.get(), pos);
        if (player != null) {
            // Passing true shows the message above the hotbar instead of in chat.
            player.displayClientMessage(Component.translatable(KEY + "set", pos.getX(), pos.getY(), pos.getZ()), true);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Without sneaking, using it in the air does nothing.
        if (!player.isShiftKeyDown()) return InteractionResultHolder.pass(stack);
        if (!level.isClientSide) {
            // The new mode is the opposite of the current one, so each sneak-use flips it.
            boolean airburst = !isAirburst(stack);
            setAirburst(stack, airburst);
            player.displayClientMessage(Component.translatable(KEY + (airburst ? "airburst" : "ground_burst")), true);
        }
        // Success on both sides so the client swings the arm while only the server switches.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        BlockPos target = getTarget(stack);
        // The tooltip shows the target line or an empty notice, then the current mode, then the
        // hint on how to switch modes.
        tooltip.add(target == null
                ? Component.translatable(KEY + "empty").withStyle(ChatFormatting.GRAY)
                : Component.translatable(KEY + "target", target.getX(), target.getY(), target.getZ())
                        .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable(KEY + (isAirburst(stack) ? "airburst" : "ground_burst"))
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable(KEY + "mode_hint").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Glints while a target is stored.
        return getTarget(stack) != null;
    }
}
