/*
 * Routes the linker's clicks through one shared piece of state, the stack's LINKED_TARGET
 * component, which getLink reads for useOn, use, isFoil and the tooltip. useOn does its work on
 * the server. It resolves the clicked block, snapping to a holo table centre. It then refuses
 * tactical devices, pushes the stored link into a ControlRoomDevice after a LinkedTarget reach
 * check, or records the clicked block as the new link. use removes the component on a sneak-click
 * in the air, and describe and message build the action-bar feedback.
 */
package org.solbenex.create_nuclearindustry.controlroom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTable;
import org.solbenex.create_nuclearindustry.missile.link.TacticalDevice;

/**
 * Stores a target position when used on an ordinary block, applies that stored target to a
 * {@link ControlRoomDevice} when used on one (sneak-use unlinks the device instead), and clears the
 * stored target on sneak-use in the air. The link is kept in the stack's component data.
 */
public class ControlRoomLinkerItem extends Item {

    /**
     * Prefix for every translation key used here; each message appends a suffix such as "stored"
     * or "applied".
     */
    private static final String KEY = "item.create_nuclearindustry.control_room_linker.";

    public ControlRoomLinkerItem(Properties properties) {
        super(properties);
    }

    /**
     * A null result means no link is stored, which drives the "empty" message, the "none" tooltip
     * and the missing glint.
     */
    @Nullable
    public static GlobalPos getLink(ItemStack stack) {
        return stack.get(AllNuclearDataComponents.LINKED_TARGET.get());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // The client does nothing and only reports success, leaving all changes to the server; a
        // use without a player also just succeeds.
        if (level.isClientSide || player == null) return InteractionResult.SUCCESS;

        ItemStack stack = context.getItemInHand();
        BlockPos clicked = context.getClickedPos();

        // A non-null centre means the clicked block is part of a holo table, so all checks below
        // use the table's centre instead of the clicked block.
        BlockPos centre = HoloTable.centre(clicked, level.getBlockState(clicked));
        if (centre != null) clicked = centre;
        // This check comes before the ControlRoomDevice check, so a block entity that is both only
        // gets the notice and is never linked.
        if (level.getBlockEntity(clicked) instanceof TacticalDevice) {
            message(player, Component.translatable(KEY + "use_tactical"), ChatFormatting.YELLOW);
            return InteractionResult.SUCCESS;
        }

        if (level.getBlockEntity(clicked) instanceof ControlRoomDevice device) {
            // Sneak-use unlinks the device even when the stack holds no link.
            if (player.isShiftKeyDown()) {
                device.setTarget(null, context.getClickLocation());
                message(player, Component.translatable(KEY + "unlinked"), ChatFormatting.YELLOW);
                return InteractionResult.SUCCESS;
            }
            GlobalPos link = getLink(stack);
            if (link == null) {
                message(player, Component.translatable(KEY + "empty"), ChatFormatting.RED);
                return InteractionResult.SUCCESS;
            }
            // Only "range" and "dimension" problems block linking; any other result, including
            // null, lets the target be applied. A console or a monitor wall reads its link from its
            // origin block, so the range is measured from there.
            BlockPos from = device instanceof ControlDeskBlockEntity desk
                    ? desk.origin().map(BlockEntity::getBlockPos).orElse(clicked)
                    : device instanceof ControlMonitorBlockEntity monitor
                            ? monitor.origin().map(BlockEntity::getBlockPos).orElse(clicked) : clicked;
            String problem = LinkedTarget.reachProblem(level, from, link);
            if ("range".equals(problem) || "dimension".equals(problem)) {
                // Both failures show the same message with the configured link range, including a
                // target in another dimension.
                message(player, Component.translatable(KEY + "out_of_range", Config.controlRoomLinkRange), ChatFormatting.RED);
                return InteractionResult.SUCCESS;
            }
            // Passing the click location lets devices that override the two-argument setTarget use
            // where they were hit; the default ignores it.
            device.setTarget(link, context.getClickLocation());
            NuclearAdvancements.award(player, NuclearEvent.CONTROL_ROOM_LINKED);
            message(player, Component.translatable(KEY + "applied", describe(level, link)), ChatFormatting.GREEN);
            return InteractionResult.SUCCESS;
        }

        // Any other block becomes the stored link, in the player's current dimension at the
        // position LinkedTarget.linkPosFor chooses. It overwrites an earlier link without asking.
        GlobalPos link = GlobalPos.of(level.dimension(), LinkedTarget.linkPosFor(level, clicked));
        stack.set(AllNuclearDataComponents.LINKED_TARGET.get(), link);
        message(player, Component.translatable(KEY + "stored", describe(level, link)), ChatFormatting.AQUA);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Passing on a normal use or an empty linker leaves the click to other handlers.
        if (!player.isShiftKeyDown() || getLink(stack) == null) return InteractionResultHolder.pass(stack);

        // Only the server removes the component. sidedSuccess reports SUCCESS on the client and
        // CONSUME on the server.
        if (!level.isClientSide) {
            stack.remove(AllNuclearDataComponents.LINKED_TARGET.get());
            message(player, Component.translatable(KEY + "cleared"), ChatFormatting.YELLOW);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The enchantment glint marks a linker that holds a target.
        return getLink(stack) != null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        GlobalPos link = getLink(stack);
        if (link == null) {
            tooltip.add(Component.translatable(KEY + "none").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        // The tooltip shows coordinates only, not the link's dimension.
        BlockPos pos = link.pos();
        tooltip.add(Component.translatable(KEY + "target", pos.getX(), pos.getY(), pos.getZ()).withStyle(ChatFormatting.AQUA));
    }

    private static Component describe(Level level, GlobalPos link) {
        BlockPos pos = link.pos();
        // The kind is looked up only when the link is in this dimension and its chunk is loaded;
        // otherwise it falls back to AREA. For example, an overworld player holding a Nether link
        // sees AREA.
        TargetKind kind = level.dimension().equals(link.dimension()) && level.isLoaded(pos)
                ? LinkedTarget.kindAt(level, pos) : TargetKind.AREA;
        return Component.translatable(KEY + "describe", Component.translatable(kind.translationKey()), pos.getX(), pos.getY(), pos.getZ());
    }

    private static void message(Player player, Component text, ChatFormatting color) {
        // Passing true shows the text above the hotbar rather than in chat.
        player.displayClientMessage(text.copy().withStyle(color), true);
    }
}
