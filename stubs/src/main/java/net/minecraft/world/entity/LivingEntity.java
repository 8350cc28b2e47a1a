// Stand-in for the host: Minecraft's LivingEntity (health, effects, attributes and equipment).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Keeps health, active effects (ticked each entity tick), attribute instances and the items in each
 * equipment slot. Damage lowers health; at zero the entity is dead.
 */
public abstract class LivingEntity extends Entity {
	/** Active effects by effect (not by holder, so a registry holder and a deferred holder of one effect agree). */
	private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
	private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
	private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
	private float health;
	public int hurtTime;
	protected float lastHurt;

	protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
		super(type, level);
		this.health = getMaxHealth();
	}

	@Override
	public void tick() {
		super.tick();
		if (invulnerableTime > 0) invulnerableTime--;
		tickEffects();
		if (hurtTime > 0) hurtTime--;
	}

	protected void tickEffects() {
		for (MobEffectInstance effect : new ArrayList<>(activeEffects.values())) {
			if (!effect.tick(this, () -> {
			})) {
				// The effect is dropped quietly; Minecraft also runs its removal handling, which
				// takes off the effect's attribute modifiers.
				activeEffects.remove(effect.getEffect().value());
			}
		}
	}

	// --- health ---

	public float getHealth() {
		return health;
	}

	public void setHealth(float health) {
		this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
	}

	public float getMaxHealth() {
		return (float) getAttributeValue(Attributes.MAX_HEALTH);
	}

	public boolean isDeadOrDying() {
		return health <= 0.0F;
	}

	@Override
	public boolean isAlive() {
		return !isRemoved() && health > 0.0F;
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		if (isInvulnerable() || isDeadOrDying()) return false;
		// As in the game: for 10 ticks after a hit only the part of a larger hit above it lands.
		if (invulnerableTime > 10) {
			if (amount <= lastHurt) return false;
			setHealth(health - (amount - lastHurt));
			lastHurt = amount;
			return true;
		}
		lastHurt = amount;
		invulnerableTime = 20;
		// Armor, enchantments and resistance do not reduce the amount, and zero health runs no
		// death logic, unlike Minecraft.
		setHealth(health - amount);
		hurtTime = 10;
		return true;
	}

	public int getArmorValue() {
		return (int) Math.floor(getAttributeValue(Attributes.ARMOR));
	}

	// --- effects ---

	public boolean addEffect(MobEffectInstance effect) {
		return addEffect(effect, null);
	}

	public boolean addEffect(MobEffectInstance effect, Entity source) {
		MobEffectInstance current = activeEffects.get(effect.getEffect().value());
		if (current == null) {
			activeEffects.put(effect.getEffect().value(), effect);
			// Minecraft also adds the effect's attribute modifiers at this point and checks
			// canBeAffected first.
			effect.getEffect().value().onEffectStarted(this, effect.getAmplifier());
			return true;
		}
		return current.update(effect);
	}

	public boolean hasEffect(Holder<MobEffect> effect) {
		return activeEffects.containsKey(effect.value());
	}

	public MobEffectInstance getEffect(Holder<MobEffect> effect) {
		return activeEffects.get(effect.value());
	}

	// --- attributes ---

	public AttributeInstance getAttribute(Holder<Attribute> attribute) {
		// Any attribute is made on demand at its default; Minecraft returns null for one the
		// entity's type does not define.
		return attributes.computeIfAbsent(attribute.value(), a -> new AttributeInstance(attribute));
	}

	public double getAttributeValue(Holder<Attribute> attribute) {
		return getAttribute(attribute).getValue();
	}

	// --- equipment ---

	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return equipment.getOrDefault(slot, ItemStack.EMPTY);
	}

	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		equipment.put(slot, stack);
	}

	public ItemStack getItemInHand(InteractionHand hand) {
		return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
	}

	public void setItemInHand(InteractionHand hand, ItemStack stack) {
		setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
	}

	public ItemStack getMainHandItem() {
		return getItemBySlot(EquipmentSlot.MAINHAND);
	}

	public ItemStack getOffhandItem() {
		return getItemBySlot(EquipmentSlot.OFFHAND);
	}
}
