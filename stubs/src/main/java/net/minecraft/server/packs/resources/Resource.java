// Stand-in for the host: Minecraft's Resource (one file of a pack, opened on request).
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Resource {
	/** Opens the file's bytes. */
	@FunctionalInterface
	public interface IoSupplier {
		InputStream get() throws IOException;
	}

	private final String sourcePackId;
	private final IoSupplier streamSupplier;

	public Resource(String sourcePackId, IoSupplier streamSupplier) {
		this.sourcePackId = sourcePackId;
		this.streamSupplier = streamSupplier;
	}

	public String sourcePackId() {
		return sourcePackId;
	}

	public InputStream open() throws IOException {
		return streamSupplier.get();
	}

	public BufferedReader openAsReader() throws IOException {
		return new BufferedReader(new InputStreamReader(open(), StandardCharsets.UTF_8));
	}
}
