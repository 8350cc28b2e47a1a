/*
 * Ties each module item to one ModuleType, which is fixed at construction. stackOf turns a type
 * back into its item through the item registry, and the tooltip adds one gray translated line.
 */
package org.solbenex.create_nuclearindustry.controlroom.desk;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** A control module as an item. */
public class ControlModuleItem extends Item {
  private final ModuleType type;

  public ControlModuleItem(Properties properties, ModuleType type) {
    super(properties);
    this.type = type;
  }

  public ModuleType type() {
    return type;
  }

  /** Id convention: module type <-> item path. */
  public static ItemStack stackOf(ModuleType type) {
    // Builds a one-item stack, looking the item up by the type's item id under the
    // create_nuclearindustry namespace on every call.
    return new ItemStack(BuiltInRegistries.ITEM.get(
        ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", type.itemId())));
  }

  @Override
  public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    // The same line is added for every module type and stack.
    tooltip.add(Component.translatable("create_nuclearindustry.control_module.tooltip")
        .withStyle(ChatFormatting.GRAY));
  }
}
