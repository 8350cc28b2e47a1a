// Stand-in for the host: model data properties.
package net.neoforged.neoforge.client.model.data;

public class ModelProperty<T> {
}
