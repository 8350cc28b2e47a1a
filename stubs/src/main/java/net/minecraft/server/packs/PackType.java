// Stand-in for the host: Minecraft's PackType (client assets or server data).
package net.minecraft.server.packs;

public enum PackType {
	SERVER_DATA("data");

	private final String directory;

	PackType(String directory) {
		this.directory = directory;
	}

	public String getDirectory() {
		return directory;
	}
}
