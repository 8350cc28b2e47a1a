/*
 * Gives every mod area the same set of no-op hooks, one per kind of generated data, and keeps a
 * fixed list of the singleton areas. A driver walks ALL and calls each hook on each area. An area
 * overrides only the hooks it feeds. List.of makes ALL unmodifiable, and it throws if any INSTANCE
 * is still null when this class initialises.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

// One class per mod area, each contributing to the data generators it needs.
//
// Template methods, not abstract: most areas implement one or two.
abstract class AreaDataGen {

	/** Every area, in the order they're run. */
	static final List<AreaDataGen> ALL = List.of(
		PwrDataGen.INSTANCE,
		SpentFuelDataGen.INSTANCE,
		WasteDataGen.INSTANCE,
		WasteTransportDataGen.INSTANCE,
		ControlRoom2DataGen.INSTANCE,
		CivilDefenseDataGen.INSTANCE,
		PlantPonderDataGen.INSTANCE,
		PlantJeiDataGen.INSTANCE,
		FusionDataGen.INSTANCE,
		CryoDataGen.INSTANCE,
		PlasmaHeatingDataGen.INSTANCE,
		ReactorVisualsDataGen.INSTANCE,
		FuelCycleDataGen.INSTANCE,
		GuideDataGen.INSTANCE,
		AcceleratorDataGen.INSTANCE,
		AntimatterDataGen.INSTANCE,
		EnergyDataGen.INSTANCE,
		IsotopeDataGen.INSTANCE,
		MaintenanceDataGen.INSTANCE,
		RuinsDataGen.INSTANCE,
		ExplosiveDataGen.INSTANCE,
		MissileDataGen.INSTANCE,
		DefenseDataGen.INSTANCE,
		OrbitDataGen.INSTANCE,
		PropulsionDataGen.INSTANCE,
		ShutdownDataGen.INSTANCE);

	/**
	 * Takes no provider, so an area's language entries must go through state it reaches on its
	 * own.
	 */
	void lang() {}
	void blockStates(NuclearBlockStateProvider provider) {}
	void itemModels(NuclearItemModelProvider provider) {}
	/**
	 * The three tag hooks get the registry lookup already resolved, unlike addProviders, which
	 * gets the future.
	 */
	void blockTags(NuclearBlockTagsProvider provider, HolderLookup.Provider lookup) {}
	void itemTags(NuclearItemTagsProvider provider, HolderLookup.Provider lookup) {}
	void fluidTags(NuclearFluidTagsProvider provider, HolderLookup.Provider lookup) {}
	void dataMaps(NuclearDataMapProvider provider) {}
	void blockLoot(NuclearBlockLoot subProvider) {}
	/**
	 * Receives the raw generator and the unresolved lookup, for areas that register whole
	 * providers of their own rather than feeding the shared ones.
	 */
	void addProviders(GatherDataEvent event, DataGenerator generator, PackOutput output,
		CompletableFuture<HolderLookup.Provider> lookup, ExistingFileHelper existingFileHelper) {}
}
