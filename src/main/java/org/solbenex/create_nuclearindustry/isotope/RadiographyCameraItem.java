package org.solbenex.create_nuclearindustry.isotope;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.isotope.physics.RadiographyModel;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;

/**
 * The radiography camera: used on a block with a carried Co-60 source, it reads the block's
 * {@link RadiographyTarget#radiograph()} down to the depth the source's activity reaches, and gives
 * the operator a prompt dose for each exposure.
 */
public class RadiographyCameraItem extends Item {
    private static final String KEY = "item.create_nuclearindustry.radiography_camera.";

    public RadiographyCameraItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        if (player == null) return InteractionResult.PASS;
        // The client claims success without checking; the source, report, dose and cooldown are
        // decided only on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS; // server-authoritative

        long now = level.getGameTime();
        var source = strongestSource(player, now);
        var params = IsotopeConfig.radiography();
        // No source reads as activity 0 so one usable check covers both cases; the message key
        // then tells them apart.
        double activity = source == null ? 0.0 : Isotopes.activity(source, now);
        if (!RadiographyModel.usable(params, activity)) {
            player.displayClientMessage(Component.translatable(KEY + (source == null ? "no_source" : "weak_source"))
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        var lines = radiograph(level, context.getClickedPos());
        if (lines == null) {
            player.displayClientMessage(Component.translatable(KEY + "nothing").withStyle(ChatFormatting.GRAY), true);
            return InteractionResult.FAIL;
        }
        // Depth counts report lines; at depth 2 lines 0 and 1 are shown, then one too_deep line,
        // then the loop stops.
        int depth = RadiographyModel.penetration(params, activity);
        player.sendSystemMessage(Component.translatable(KEY + "header", depth).withStyle(ChatFormatting.GOLD));
        // Lines past the penetration depth are cut off by a single "too deep" line.
        for (int i = 0; i < lines.size(); i++) {
            player.sendSystemMessage(i < depth ? Component.literal("  ").append(lines.get(i))
                    : Component.translatable(KEY + "too_deep").withStyle(ChatFormatting.DARK_GRAY));
            if (i >= depth) break;
        }
        RadiationHandler.addPromptDose(player, (float) RadiographyModel.operatorDose(params, activity));
        level.playSound(null, context.getClickedPos(), SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT,
                SoundSource.PLAYERS, 0.8F, 0.7F);
        // Cooldown length depends on the source activity, so weaker and stronger sources give
        // different exposure times.
        player.getCooldowns().addCooldown(this, RadiographyModel.exposureTicks(params, activity));
        return InteractionResult.CONSUME;
    }

    /**
     * The report for {@code pos}'s target, or {@code null} when there is nothing to image: the pointed
     * block entity's own report, else the report of a structure whose bounds contain {@code pos}, else a
     * single "sound" line when the first structure affecting {@code pos} contains it.
     */
    @Nullable
    public static List<Component> radiograph(Level level, BlockPos pos) {
        // A block entity's own report wins over any structure around it.
        if (level.getBlockEntity(pos) instanceof RadiographyTarget imaged) return imaged.radiograph();
        for (var controller : MultiblockRegistry.affecting(level, pos)) {
            if (controller instanceof RadiographyTarget imaged && controller.interestBounds().isInside(pos)) {
                return imaged.radiograph();
            }
        }
        // No report behind the block: a structure covering it still reads as sound.
        var structures = new ArrayList<>(MultiblockRegistry.affecting(level, pos));
        if (!structures.isEmpty() && structures.get(0).interestBounds().isInside(pos)) {
            return List.of(Component.translatable(KEY + "sound").withStyle(ChatFormatting.GREEN));
        }
        return null;
    }

    /** The carried Co-60 stack with the highest activity, or {@code null} when there is none. */
    @Nullable
    public static ItemStack strongestSource(Player player, long gameTime) {
        ItemStack best = null;
        // Starts below any real activity so the first Co-60 stack always wins; ties keep the
        // earliest slot.
        double bestActivity = -1.0;
        var inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            var stack = inventory.getItem(i);
            if (!stack.is(IsotopeRegistry.COBALT_60.get())) continue;
            double activity = Isotopes.activity(stack, gameTime);
            if (activity > bestActivity) {
                best = stack;
                bestActivity = activity;
            }
        }
        return best;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(KEY + "hint").withStyle(ChatFormatting.GRAY));
    }
}
