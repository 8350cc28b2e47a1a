package org.solbenex.create_nuclearindustry.missile.link;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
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
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryEntity;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryPartBlock;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTable;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableBlockEntity;
import org.solbenex.create_nuclearindustry.missile.orbit.GroundStationBlockEntity;
import org.solbenex.create_nuclearindustry.missile.radar.RadarBlockEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockController;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;

/**
 * One tool for the tactical mesh: it stores a single endpoint (the last supported block
 * clicked) and toggles a link to it on whatever device is clicked next. Sneak-clicking a
 * device clears that device's links; sneak-using the item in the air clears the stored
 * endpoint.
 */
public class TacticalLinkerItem extends Item {

    private static final String KEY = "item.create_nuclearindustry.tactical_linker.";

    public TacticalLinkerItem(Properties properties) {
        super(properties);
    }

    /** The stored endpoint, or null while the linker is empty. */
    @Nullable
    public static TacticalLink getLink(ItemStack stack) {
        return stack.get(AllNuclearDataComponents.TACTICAL_LINK.get());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // Client reports success without acting; all storing and linking happens on the server.
        if (level.isClientSide || player == null) return InteractionResult.SUCCESS;

        BlockPos pos = context.getClickedPos();
        // Resolved before the block entity is looked up, so clicking any part of a holotable or
        // battery reaches the block holding the entity.
        BlockPos holo = HoloTable.centre(pos, level.getBlockState(pos));
        if (holo != null) pos = holo; // every holotable block resolves to its centre
        // interceptor battery parts resolve to the battery's master block
        if (level.getBlockState(pos).getBlock() instanceof InterceptorBatteryPartBlock) pos = InterceptorBatteryPartBlock.master(pos, level.getBlockState(pos));
        ItemStack stack = context.getItemInHand();
        BlockEntity blockEntity = level.getBlockEntity(pos);

        if (blockEntity instanceof TacticalDevice device) {
            // sneaking clears whatever is linked to this device
            if (player.isShiftKeyDown()) {
                device.clearLinks();
                message(player, "unlinked");
                return InteractionResult.SUCCESS;
            }
            TacticalLink stored = getLink(stack);
            if (stored == null) {
                message(player, "empty");
                return InteractionResult.SUCCESS;
            }

            GlobalPos storedPos = stored.target();
            // holotables apply their own link range; other devices use the tactical link range;
            // a link the device already holds always toggles off
            boolean allowed = device.links().contains(storedPos) || level.dimension().equals(storedPos.dimension()) && (device instanceof HoloTableBlockEntity table ? table.inLinkRange(storedPos.pos()) : ShipSpace.closerThan(level, pos, storedPos.pos(), MissileConfig.tacticalLinkRange));
            if (!allowed) {
                message(player, "out_of_range");
                return InteractionResult.SUCCESS;
            }
            // The device decides ADDED, REMOVED or FULL; the result name becomes the message key
            // suffix.
            message(player, device.toggleLink(storedPos).name().toLowerCase(Locale.ROOT));
            return InteractionResult.SUCCESS;
        }

        // Storing a target records its kind; range is only checked when a device links to it.
        if (blockEntity instanceof GroundStationBlockEntity) {
            stack.set(AllNuclearDataComponents.TACTICAL_LINK.get(), new TacticalLink(GlobalPos.of(level.dimension(), pos), TacticalLink.Kind.GROUND_STATION));
            message(player, "stored");
            return InteractionResult.SUCCESS;
        }
        if (blockEntity instanceof InterceptorBatteryEntity) {
            stack.set(AllNuclearDataComponents.TACTICAL_LINK.get(), new TacticalLink(GlobalPos.of(level.dimension(), pos), TacticalLink.Kind.INTERCEPTOR_BATTERY));
            message(player, "stored");
            return InteractionResult.SUCCESS;
        }
        // A radar skips the multiblock search; anything else may belong to a silo.
        SiloControllerEntity silo = blockEntity instanceof SiloControllerEntity controller ? controller : null;
        if (silo == null && !(blockEntity instanceof RadarBlockEntity)) {
            // a silo multiblock part routes to its controller: of two silos side by side, the one
            // whose 5x5 column over its floor holds the block
            for (MultiblockController controller : MultiblockRegistry.affecting(level, pos)) {
                if (controller instanceof SiloControllerEntity found && (silo == null
                        || Math.abs(pos.getX() - found.floor().getX()) <= 2 && Math.abs(pos.getZ() - found.floor().getZ()) <= 2)) {
                    silo = found;
                }
            }
        }
        if (silo == null && !(blockEntity instanceof RadarBlockEntity)) {
            message(player, "unsupported");
            return InteractionResult.SUCCESS;
        }

        // A silo stores its controller's position as a launch controller; a radar stores itself.
        TacticalLink link = new TacticalLink(GlobalPos.of(level.dimension(), silo == null ? pos : silo.getBlockPos()), silo == null ? TacticalLink.Kind.RADAR : TacticalLink.Kind.LAUNCH_CONTROLLER);
        stack.set(AllNuclearDataComponents.TACTICAL_LINK.get(), link);
        message(player, "stored");
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Without sneaking the item passes, so normal use of the off hand or block still happens.
        if (!player.isShiftKeyDown()) return InteractionResultHolder.pass(stack);

        if (!level.isClientSide) {
            stack.remove(AllNuclearDataComponents.TACTICAL_LINK.get());
            message(player, "cleared");
        }
        // Success on both sides so the client swings the arm while only the server clears.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        TacticalLink link = getLink(stack);
        if (link == null) tooltip.add(Component.translatable(KEY + "empty").withStyle(ChatFormatting.GRAY));
        else {
            BlockPos pos = link.target().pos();
            tooltip.add(Component.translatable(KEY + "target", Component.translatable(KEY + "kind." + link.kind().getSerializedName()), pos.getX(), pos.getY(), pos.getZ(), link.target().dimension().location().toString()).withStyle(ChatFormatting.AQUA));
        }
        // The expand hint shows until shift is held, then the usage line replaces it.
        tooltip.add(Component.translatable(Screen.hasShiftDown() ? KEY + "tooltip" : "silo.create_nuclearindustry.screen.tooltip.expand").withStyle(ChatFormatting.GRAY));
        if (Screen.hasShiftDown()) tooltip.add(Component.translatable("silo.create_nuclearindustry.screen.tooltip.linker_use").withStyle(ChatFormatting.DARK_GRAY));
    }

    private static void message(Player player, String suffix) {
        // Shown on the action bar rather than in chat.
        player.displayClientMessage(Component.translatable(KEY + suffix), true);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Glints while an endpoint is stored.
        return getLink(stack) != null;
    }
}
