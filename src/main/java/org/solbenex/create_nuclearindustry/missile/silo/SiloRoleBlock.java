/*
 * Adds a grey tooltip line under the item form of a structural silo block, keyed by the role
 * string. The role is fixed at construction and used only for that key.
 */
package org.solbenex.create_nuclearindustry.missile.silo;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A structural silo block with a named role in the launch site, such as the launch base or the fuel
 * port. The role names its item tooltip, {@code item.create_nuclearindustry.<role>.tooltip}. It adds no
 * block state of its own, so subclasses define theirs freely.
 */
public class SiloRoleBlock extends Block {

    /**
     * With role "silo_fuel_port" the key is "item.create_nuclearindustry.silo_fuel_port.tooltip".
     */
    private final String role;

    public SiloRoleBlock(BlockBehaviour.Properties properties, String role) {
        super(properties);
        this.role = role;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // The parent's lines are added first, so the role line comes after them.
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("item.create_nuclearindustry." + role + ".tooltip")
                .withStyle(ChatFormatting.GRAY));
    }
}
