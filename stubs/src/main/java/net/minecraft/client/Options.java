// Stand-in for the host: the client options.
package net.minecraft.client;

public class Options {
	public boolean hideGui;
	private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);

	public OptionInstance<ParticleStatus> particles() {
		return particles;
	}
}
