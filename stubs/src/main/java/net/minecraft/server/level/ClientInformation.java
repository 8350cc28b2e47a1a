// Stand-in for the host: Minecraft's ClientInformation (a client's settings, kept as given).
package net.minecraft.server.level;

public record ClientInformation(String language, int viewDistance) {
	public static ClientInformation createDefault() {
		return new ClientInformation("en_us", 2);
	}
}
