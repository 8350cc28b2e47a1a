// Stand-in for the host: Minecraft's ArmorItem (an item worn in an armour slot).
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class ArmorItem extends Item {
	protected final Type type;
	private final Holder<ArmorMaterial> material;

	/**
	 * No use override, so using this item never puts it on, unlike Minecraft, where it swaps into
	 * its armour slot.
	 */
	public ArmorItem(Holder<ArmorMaterial> material, Type type, Item.Properties properties) {
		super(properties);
		this.type = type;
		this.material = material;
	}

	public Type getType() {
		return type;
	}

	/**
	 * The material's defence for this piece as armour, and its knockback resistance when it has any,
	 * both worn in this piece's slot (ids per piece, so a full set adds up).
	 */
	@Override
	public ItemAttributeModifiers getDefaultAttributeModifiers() {
		ArmorMaterial m = material.value();
		EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(type.getSlot());
		ResourceLocation id = ResourceLocation.withDefaultNamespace("armor." + type.getName());
		// Toughness is never added here, though Minecraft's ArmorItem also gives the material's
		// toughness as armour toughness.
		ItemAttributeModifiers modifiers = super.getDefaultAttributeModifiers().withModifierAdded(Attributes.ARMOR,
				new AttributeModifier(id, m.defense().getOrDefault(type, 0), AttributeModifier.Operation.ADD_VALUE), group);
		if (m.knockbackResistance() > 0.0F) {
			modifiers = modifiers.withModifierAdded(Attributes.KNOCKBACK_RESISTANCE,
					new AttributeModifier(id, m.knockbackResistance(), AttributeModifier.Operation.ADD_VALUE), group);
		}
		return modifiers;
	}

	public enum Type {
		HELMET(EquipmentSlot.HEAD, 11, "helmet"),
		CHESTPLATE(EquipmentSlot.CHEST, 16, "chestplate"),
		LEGGINGS(EquipmentSlot.LEGS, 15, "leggings"),
		BOOTS(EquipmentSlot.FEET, 13, "boots"),
		BODY(EquipmentSlot.BODY, 16, "body");

		private final EquipmentSlot slot;
		private final int unitDurability;
		private final String name;

		Type(EquipmentSlot slot, int unitDurability, String name) {
			this.slot = slot;
			this.unitDurability = unitDurability;
			this.name = name;
		}

		/** The piece's base durability times the material's multiplier. */
		public int getDurability(int multiplier) {
			return unitDurability * multiplier;
		}

		public EquipmentSlot getSlot() {
			return slot;
		}

		public String getName() {
			return name;
		}
	}
}
