// Stand-in for the host: Minecraft's Resource (one file of a pack, opened on request).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
	/** Opens the file's bytes. */
	@FunctionalInterface
	public interface IoSupplier {
		InputStream get() throws IOException;
	}

	private final IoSupplier streamSupplier;

	/**
	 * The pack id is dropped; Minecraft's Resource keeps its source pack and reports it from
	 * sourcePackId().
	 */
	public Resource(String sourcePackId, IoSupplier streamSupplier) {
		this.streamSupplier = streamSupplier;
	}

	public InputStream open() throws IOException {
		return streamSupplier.get();
	}
}
