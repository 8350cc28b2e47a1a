// Stand-in for the host: Minecraft's ServerLevelAccessor (write access that knows its server level).
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
