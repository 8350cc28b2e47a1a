/*
 * Stores each spent fuel assembly as its fuel kind plus the enrichment it was loaded at, and turns
 * a list of them into a tag list and back. save writes one compound per assembly in list order,
 * and load reads them back in the same order, so the round trip keeps both the order and any
 * duplicates.
 */
package org.solbenex.create_nuclearindustry.reactor.physics;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** A burnt-out assembly as it leaves the core: its fuel kind and the enrichment it was loaded at. */
public record SpentAssembly(FuelKind kind, float enrichment) {

    /**
     * Shorthand for a uranium assembly at the given enrichment.
     */
    public static SpentAssembly uranium(float enrichment) {
        return new SpentAssembly(FuelKind.URANIUM, enrichment);
    }

    /** The assemblies as a list of entries, each with its kind's id and its enrichment. */
    public static ListTag save(List<SpentAssembly> assemblies) {
        // An empty input list gives an empty tag list, which load turns back into an empty list.
        ListTag list = new ListTag();
        for (SpentAssembly assembly : assemblies) {
            CompoundTag entry = new CompoundTag();
            // The kind is written by its id string, and FuelKind.fromId turns it back on load.
            entry.putString("type", assembly.kind().id());
            entry.putFloat("enrichment", assembly.enrichment());
            list.add(entry);
        }
        return list;
    }

    /** The assemblies of a list {@link #save} wrote. */
    public static List<SpentAssembly> load(ListTag list) {
        // The result is a new mutable list, so callers may add to it.
        List<SpentAssembly> assemblies = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            assemblies.add(new SpentAssembly(FuelKind.fromId(entry.getString("type")), entry.getFloat("enrichment")));
        }
        return assemblies;
    }
}
