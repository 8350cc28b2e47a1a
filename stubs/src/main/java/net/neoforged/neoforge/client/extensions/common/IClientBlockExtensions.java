// Stand-in for the host: client block extensions.
package net.neoforged.neoforge.client.extensions.common;

public interface IClientBlockExtensions {
	IClientBlockExtensions DEFAULT = new IClientBlockExtensions() {
	};
}
