// Stand-in for the host: Minecraft's DamageType (a kind of damage: message id, scaling, exhaustion, effects).
package net.minecraft.world.damagesource;

/**
 * Minecraft's record also carries a death message type.
 */
public record DamageType(String msgId, DamageScaling scaling, float exhaustion, DamageEffects effects) {
	public DamageType(String msgId, DamageScaling scaling, float exhaustion) {
		this(msgId, scaling, exhaustion, DamageEffects.HURT);
	}

	public DamageType(String msgId, float exhaustion) {
		this(msgId, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, exhaustion, DamageEffects.HURT);
	}

	public DamageType(String msgId, float exhaustion, DamageEffects effects) {
		this(msgId, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, exhaustion, effects);
	}
}
