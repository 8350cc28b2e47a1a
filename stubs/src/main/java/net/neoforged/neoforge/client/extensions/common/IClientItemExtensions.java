// Stand-in for the host: client item extensions.
package net.neoforged.neoforge.client.extensions.common;

public interface IClientItemExtensions {
	IClientItemExtensions DEFAULT = new IClientItemExtensions() {
	};
}
