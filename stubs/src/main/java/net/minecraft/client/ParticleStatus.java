// Stand-in for the host: the particle setting.
package net.minecraft.client;

public enum ParticleStatus {
	ALL,
	DECREASED,
	MINIMAL
}
