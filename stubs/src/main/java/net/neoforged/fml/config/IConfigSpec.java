// Stand-in for the host: FML's config spec interface, implemented by ModConfigSpec.
package net.neoforged.fml.config;

public interface IConfigSpec {
}
