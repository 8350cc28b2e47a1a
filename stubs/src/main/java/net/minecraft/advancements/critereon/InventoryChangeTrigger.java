// Stand-in for the host: Minecraft's InventoryChangeTrigger (fires when a player's inventory holds items).
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.Optional;
import net.minecraft.advancements.Criterion;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class InventoryChangeTrigger extends SimpleCriterionTrigger<InventoryChangeTrigger.TriggerInstance> {
    public static final InventoryChangeTrigger INSTANCE = Registry.register(BuiltInRegistries.TRIGGER_TYPE,
            ResourceLocation.withDefaultNamespace("inventory_changed"), new InventoryChangeTrigger());

    @Override
    public Codec<TriggerInstance> codec() {
        // Reads and writes only a list of item ids, while Minecraft's codec also carries the
        // player condition, slot counts and item predicates.
        return BuiltInRegistries.ITEM.byNameCodec().listOf().xmap(TriggerInstance::new, TriggerInstance::items);
    }

    /** The items that must all be held. */
    public record TriggerInstance(List<Item> items) implements SimpleCriterionTrigger.SimpleInstance {
        public static Criterion<TriggerInstance> hasItems(ItemLike... items) {
            List<Item> list = new java.util.ArrayList<>();
            for (ItemLike i : items) list.add(i.asItem());
            return INSTANCE.createCriterion(new TriggerInstance(List.copyOf(list)));
        }

        @Override
        public Optional<ContextAwarePredicate> player() {
            return Optional.empty();
        }
    }
}
