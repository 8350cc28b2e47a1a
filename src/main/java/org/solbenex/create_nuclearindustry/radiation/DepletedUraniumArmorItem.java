/*
 * Armor item that adds a movement speed penalty for each worn piece on top of its material's
 * modifiers. The penalty is fixed by the armor type at construction and is appended whenever the
 * default modifiers are requested.
 */
package org.solbenex.create_nuclearindustry.radiation;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class DepletedUraniumArmorItem extends ArmorItem {

    private final double slowdown;

    public DepletedUraniumArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(material, type, properties);
        // Movement speed penalty per piece
        this.slowdown = switch (type) {
            // Penalties scale total speed, so a full player set multiplies it by 0.97 × 0.94 ×
            // 0.95 × 0.97 ≈ 0.84.
            case HELMET, BOOTS -> 0.03;
            case CHESTPLATE -> 0.06;
            case LEGGINGS -> 0.05;
            case BODY -> 0.0; // body armor: no speed penalty
        };
    }

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        ItemAttributeModifiers base = super.getDefaultAttributeModifiers();
        if (slowdown <= 0.0) {
            return base; // no speed penalty: inherited modifiers only
        }
        // The type name in the id gives each piece its own modifier, so the penalties stack rather
        // than replace one another.
        return base.withModifierAdded(
                Attributes.MOVEMENT_SPEED,
                new AttributeModifier(AllNuclearRadiation.id("depleted_uranium_armor." + getType().getName()),
                        -slowdown, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
                EquipmentSlotGroup.bySlot(getType().getSlot())
        );
    }
}
