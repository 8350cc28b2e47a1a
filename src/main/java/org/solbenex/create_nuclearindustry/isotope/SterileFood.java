package org.solbenex.create_nuclearindustry.isotope;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Unit;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Sterilised food: a food stack with its harmful effects removed, marked by the irradiated data
 * component and shown in its tooltip. Only food with at least one harmful effect can be sterilised.
 */
public final class SterileFood {
    private static final String KEY = "item.create_nuclearindustry.sterile_food";

    private SterileFood() {}

    /** Whether {@code stack} is food, not yet sterile, with at least one harmful effect. */
    public static boolean sterilisable(ItemStack stack) {
        var food = stack.get(DataComponents.FOOD);
        // Sterile food is rejected even if it somehow still has harmful effects, so it is never
        // processed twice.
        if (food == null || sterile(stack)) return false;
        return food.effects().stream().anyMatch(effect -> effect.effect().getEffect().value().getCategory()
                == MobEffectCategory.HARMFUL);
    }

    /** Whether {@code stack} carries the sterile-food property. */
    public static boolean sterile(ItemStack stack) {
        return stack.has(IsotopeRegistry.IRRADIATED.get());
    }

    /**
     * Returns sterile food: a copy with every harmful effect removed and the property stamped.
     *
     * @return the copy — the input is never mutated
     */
    public static ItemStack sterilise(ItemStack stack) {
        var out = stack.copy();
        var food = out.get(DataComponents.FOOD);
        // Non-food stacks come back as an unmarked copy, without the irradiated component.
        if (food == null) return out;
        List<FoodProperties.PossibleEffect> kept = food.effects().stream()
                .filter(effect -> effect.effect().getEffect().value().getCategory() != MobEffectCategory.HARMFUL)
                .toList();
        // FoodProperties is rebuilt with every field copied, so only the effect list changes.
        out.set(DataComponents.FOOD, new FoodProperties(food.nutrition(), food.saturation(), food.canAlwaysEat(),
                food.eatSeconds(), food.usingConvertsTo(), kept));
        out.set(IsotopeRegistry.IRRADIATED.get(), Unit.INSTANCE);
        return out;
    }

    /** Adds the sterile-food line to the tooltip of a sterile stack. */
    public static void onTooltip(ItemTooltipEvent event) {
        if (sterile(event.getItemStack())) {
            event.getToolTip().add(Component.translatable(KEY).withStyle(ChatFormatting.AQUA));
        }
    }
}
