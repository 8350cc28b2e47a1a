// Stand-in for the host: unbaked geometry.
package net.neoforged.neoforge.client.model.geometry;

/**
 * Declares no bake method, unlike NeoForge's interface.
 */
public interface IUnbakedGeometry<T extends IUnbakedGeometry<T>> {
}
