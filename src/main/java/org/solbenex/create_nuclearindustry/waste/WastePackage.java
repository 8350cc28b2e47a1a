package org.solbenex.create_nuclearindustry.waste;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

import org.jetbrains.annotations.Nullable;

/**
 * The waste package data map attached to {@link net.minecraft.world.level.block.Block}.
 *
 * <ul>
 *   <li>{@code leakFactor} — the package's leak factor.</li>
 *   <li>{@code emissionFactor} — the package's emission factor.</li>
 *   <li>{@code form} — how the package is stored.</li>
 * </ul>
 */
public record WastePackage(float leakFactor, float emissionFactor, WasteForm form) {

    /**
     * Forms are written by their lower-case id rather than the ordinal, so reordering the enum
     * keeps data valid.
     */
    private static final Codec<WasteForm> FORM_CODEC = Codec.STRING.comapFlatMap(
            key -> {
                WasteForm form = WasteForm.byId(key);
                // An unknown form fails this entry with a message naming the key, instead of
                // returning a null form.
                return form != null
                        ? DataResult.success(form)
                        : DataResult.error(() -> "Unknown waste form " + key);
            },
            WasteForm::id);

    /**
     * All three fields are required; there is no default for a missing leak_factor,
     * emission_factor or form.
     */
    public static final Codec<WastePackage> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("leak_factor").forGetter(WastePackage::leakFactor),
            Codec.FLOAT.fieldOf("emission_factor").forGetter(WastePackage::emissionFactor),
            FORM_CODEC.fieldOf("form").forGetter(WastePackage::form)
    ).apply(i, WastePackage::new));

    /**
     * This must be registered in RegisterDataMapTypesEvent, which WasteRegistry does, before any
     * lookup through it.
     */
    public static final DataMapType<Block, WastePackage> DATA_MAP =
            DataMapType.builder(
                    ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "waste_package"),
                    Registries.BLOCK,
                    CODEC
            ).build();

    /** The package data of the state's block, or null if it has none. */
    @Nullable
    public static WastePackage of(BlockState state) {
        // Null for blocks with no entry, so callers must check before use.
        return state.getBlockHolder().getData(DATA_MAP);
    }
}
