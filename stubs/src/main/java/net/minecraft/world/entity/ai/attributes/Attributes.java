// Stand-in for the host: Minecraft's built-in attributes (only those the mod names).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
	public static final Holder<Attribute> MAX_HEALTH = Holder.direct(Attribute.of("attribute.name.generic.max_health", 20.0));
	public static final Holder<Attribute> MOVEMENT_SPEED = Holder.direct(Attribute.of("attribute.name.generic.movement_speed", 0.7));
	public static final Holder<Attribute> KNOCKBACK_RESISTANCE = Holder.direct(Attribute.of("attribute.name.generic.knockback_resistance", 0.0));
	public static final Holder<Attribute> ARMOR = Holder.direct(Attribute.of("attribute.name.generic.armor", 0.0));
}
