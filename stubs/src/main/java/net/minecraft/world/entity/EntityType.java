// Stand-in for the host: Minecraft's EntityType (how to make an entity, its size and category).
package net.minecraft.world.entity;

import net.minecraft.Util;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
	public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
	public static final EntityType<FallingBlockEntity> FALLING_BLOCK = register("falling_block", Builder.<FallingBlockEntity>of(FallingBlockEntity::new, MobCategory.MISC).sized(0.98F, 0.98F));
	public static final EntityType<Pig> PIG = register("pig", Builder.of(Pig::new, MobCategory.CREATURE).sized(0.9F, 0.9F));
	public static final EntityType<net.minecraft.world.entity.monster.Husk> HUSK = register("husk", Builder.of(net.minecraft.world.entity.monster.Husk::new, MobCategory.MONSTER).sized(0.6F, 1.95F));

	private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
		return net.minecraft.core.Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), builder.build(id));
	}

	/** Makes an entity of this type in a level. */
	@FunctionalInterface
	public interface EntityFactory<T extends Entity> {
		T create(EntityType<T> type, Level level);
	}

	private final EntityFactory<T> factory;
	private final float width;
	private final float height;
	private final String fallbackId;
	private boolean fireImmune;
	private boolean serialize = true;

	/**
	 * Category, tracking range and update interval are dropped; Minecraft keeps them and exposes
	 * getters for them.
	 */
	public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, int clientTrackingRange, int updateInterval, String fallbackId) {
		this.factory = factory;
		this.width = width;
		this.height = height;
		this.fallbackId = fallbackId;
	}

	public T create(Level level) {
		// There is no feature check; Minecraft's create returns null for a type that is not
		// enabled in the level.
		return factory.create(this, level);
	}

	public boolean fireImmune() {
		return fireImmune;
	}

	/** False for a type built with {@link Builder#noSave()}: its entities are never written to the world. */
	public boolean canSerialize() {
		return serialize;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public String getDescriptionId() {
		ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
		// The fallback id is a stub addition; Minecraft takes the description id only from the
		// registry key.
		if (id == null) return "entity.minecraft." + fallbackId;
		return Util.makeDescriptionId("entity", id);
	}

	public Component getDescription() {
		return Component.translatable(getDescriptionId());
	}

	@Override
	public String toString() {
		return getDescriptionId();
	}

	public static class Builder<T extends Entity> {
		private final EntityFactory<T> factory;
		private final MobCategory category;
		private float width = 0.6F;
		private float height = 1.8F;
		private int clientTrackingRange = 5;
		private int updateInterval = 3;
		private boolean fireImmune;
		private boolean serialize = true;

		private Builder(EntityFactory<T> factory, MobCategory category) {
			this.factory = factory;
			this.category = category;
		}

		public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
			return new Builder<>(factory, category);
		}

		public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
			return new Builder<>((type, level) -> null, category);
		}

		public Builder<T> sized(float width, float height) {
			this.width = width;
			this.height = height;
			return this;
		}

		public Builder<T> clientTrackingRange(int range) {
			this.clientTrackingRange = range;
			return this;
		}

		public Builder<T> updateInterval(int interval) {
			this.updateInterval = interval;
			return this;
		}

		public Builder<T> fireImmune() {
			this.fireImmune = true;
			return this;
		}

		public Builder<T> noSave() {
			this.serialize = false;
			return this;
		}

		public EntityType<T> build(String id) {
			EntityType<T> type = new EntityType<>(factory, category, width, height, clientTrackingRange, updateInterval, id);
			type.fireImmune = fireImmune;
			type.serialize = serialize;
			return type;
		}
	}
}
