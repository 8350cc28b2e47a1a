/*
 * Supplies the data-generation pieces for the creative RF generator: its English and Spanish
 * texts, and a block state plus a block item that both point at one hand-made model. It plugs into
 * AreaDataGen through the single shared INSTANCE and overrides only lang and blockStates.
 */
package org.solbenex.create_nuclearindustry.data;

import net.neoforged.neoforge.client.model.generators.ModelFile;

import org.solbenex.create_nuclearindustry.energy.EnergyRegistry;

/** The creative generator: one existing model for the block and its item. */
final class EnergyDataGen extends AreaDataGen {
    static final EnergyDataGen INSTANCE = new EnergyDataGen();

    private EnergyDataGen() {
    }

    @Override
    void lang() {
        LangEntries.block("creative_rf_generator", "Creative RF Generator", "Generador de RF creativo");
        String k = "create_nuclearindustry.creative_rf_generator.";
        LangEntries.add(k + "rate", "Output per side", "Salida por cara");
        // The fine and coarse rows label steps of 1,000 and 10,000 FE/t; the Spanish writes the
        // thousands separator as a period.
        LangEntries.add(k + "row.fine", "x1,000 FE/t", "x1.000 FE/t");
        LangEntries.add(k + "row.coarse", "x10,000 FE/t", "x10.000 FE/t");
        // %s is the rate offered on each face.
        LangEntries.add(k + "goggles.rate", "Offers %s FE/t to every side", "Ofrece %s FE/t a cada cara");
        LangEntries.add(k + "goggles.hint", "Endless: creative only", "Inagotable: solo en creativo");
    }

    @Override
    void blockStates(NuclearBlockStateProvider provider) {
        // getExistingFile checks the model against the existing resources, so generation fails if
        // block/creative_rf_generator is absent instead of writing a new model.
        ModelFile model = provider.models().getExistingFile(provider.modLoc("block/creative_rf_generator"));
        provider.simpleBlock(EnergyRegistry.CREATIVE_RF_GENERATOR.get(), model);
        provider.simpleBlockItem(EnergyRegistry.CREATIVE_RF_GENERATOR.get(), model);
    }

}
