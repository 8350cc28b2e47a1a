// Stand-in for the host: Minecraft's Husk (a plain mob).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Extends Mob directly, while Minecraft's Husk is a Zombie.
 */
public class Husk extends Mob {
	public Husk(EntityType<? extends Husk> type, Level level) {
		super(type, level);
	}
}
