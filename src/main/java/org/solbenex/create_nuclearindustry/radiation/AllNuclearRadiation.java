/*
 * Declares the mod's radiation registry content and attaches it to the mod event bus. Attachments,
 * mob effects and armor materials go through three deferred registers whose suppliers run only
 * when the registry events fire, so the holder fields resolve only after register has been called.
 * The three data map types are built eagerly and reach the game through a listener for the
 * data-map registration event. Damage types are only resource keys here. The two properties
 * helpers pair each armor material with per-slot durability, and the id helper is shared with the
 * armor item class.
 */
package org.solbenex.create_nuclearindustry.radiation;

import com.mojang.serialization.Codec;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;
import org.solbenex.create_nuclearindustry.enrichment.recipe.MinEnrichmentIngredient;
import org.solbenex.create_nuclearindustry.radiation.contamination.ChunkContamination;

/**
 * Attachments, datamaps, mob effects, damage types and armor materials for radiation.
 * The attachments track a player's accumulated dose and current rate; the datamaps
 * declare item radioactivity, block transmission and item shielding.
 */
public final class AllNuclearRadiation {
    /**
     * Static holder only; it is never instantiated.
     */
    private AllNuclearRadiation() {}

    /**
     * Every register uses the mod namespace, so each entry id becomes
     * create_nuclearindustry:<name>. None of them does anything until register hands it the mod
     * event bus.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "create_nuclearindustry");
    private static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "create_nuclearindustry");
    private static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "create_nuclearindustry");

    /** Accumulated dose; persisted. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Float>> DOSE =
            ATTACHMENTS.register("radiation_dose", () -> AttachmentType.builder(() -> 0f)
                    .serialize(Codec.FLOAT)
                    .build());

    /** Current dose rate: server-side bookkeeping only, neither persisted nor synced. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Float>> RATE =
            ATTACHMENTS.register("radiation_rate", () -> AttachmentType.builder(() -> 0f).build());

    /** Lifetime accumulated dose; persisted and copied on death. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Float>> TOTAL_DOSE =
            ATTACHMENTS.register("radiation_total_dose", () -> AttachmentType.builder(() -> 0f)
                    .serialize(Codec.FLOAT).copyOnDeath().build());

    /** Dose reading for the HUD; synced only to the player it belongs to. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<DoseReading>> DOSE_HUD =
            ATTACHMENTS.register("dose_hud", () -> AttachmentType.<DoseReading>builder(() -> DoseReading.NONE)
                    .sync((holder, to) -> holder == to, DoseReading.STREAM_CODEC).build());

    /** Per-chunk contamination; persisted. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ChunkContamination>> CHUNK_CONTAMINATION =
            ATTACHMENTS.register("chunk_contamination", () -> AttachmentType.builder(() -> ChunkContamination.EMPTY)
                    .serialize(ChunkContamination.CODEC)
                    .build());

    /** Contamination severity at the holder's position; persisted and synced to the client. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Byte>> CONTAMINATION_SEVERITY =
            ATTACHMENTS.register("contamination_severity",
                    () -> AttachmentType.builder(() -> (byte) 0)
                            .serialize(Codec.BYTE)
                            .sync(ByteBufCodecs.BYTE)
                            .build());

    /**
     * Sent to clients along with the item registry data; the false argument makes the sync
     * non-mandatory.
     */
    public static final DataMapType<Item, Radioactivity> RADIOACTIVITY =
            DataMapType.builder(id("radioactivity"), Registries.ITEM, Radioactivity.CODEC)
                    .synced(Radioactivity.CODEC, false)
                    .build();

    /**
     * Built without a sync call, so block transmission values exist only on the server.
     */
    public static final DataMapType<Block, RadiationTransmission> TRANSMISSION =
            DataMapType.builder(id("radiation_transmission"), Registries.BLOCK, RadiationTransmission.CODEC)
                    .build();

    /**
     * Synced the same way as radioactivity, so clients can read item shielding too.
     */
    public static final DataMapType<Item, RadiationShielding> SHIELDING =
            DataMapType.builder(id("radiation_shielding"), Registries.ITEM, RadiationShielding.CODEC)
                    .synced(RadiationShielding.CODEC, false)
                    .build();

    /** Radiation sickness (see RadiationSicknessEffect). */
    public static final DeferredHolder<MobEffect, RadiationSicknessEffect> RADIATION_SICKNESS =
            EFFECTS.register("radiation_sickness", RadiationSicknessEffect::new);

    /** Radioprotection (see RadiationMedicineEffect). */
    public static final DeferredHolder<MobEffect, RadiationMedicineEffect> RADIOPROTECTION =
            EFFECTS.register("radioprotection", () -> new RadiationMedicineEffect(0x5B8FD0));

    /** Radiation purge (see RadiationMedicineEffect). */
    public static final DeferredHolder<MobEffect, RadiationMedicineEffect> RADIATION_PURGE =
            EFFECTS.register("radiation_purge", () -> new RadiationMedicineEffect(0x2E4FA8));

    /** Damage dealt by radiation dose. */
    public static final ResourceKey<DamageType> RADIATION_DAMAGE =
            ResourceKey.create(Registries.DAMAGE_TYPE, id("radiation"));

    /** Damage dealt by plutonium burns. */
    public static final ResourceKey<DamageType> PLUTONIUM_BURN =
            ResourceKey.create(Registries.DAMAGE_TYPE, id("plutonium_burn"));

    /** HAZMAT: light defense, no toughness or knockback resistance, repaired with yellow wool. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> HAZMAT_MATERIAL =
            ARMOR_MATERIALS.register("hazmat", () -> {
                // Defense points per slot: a full hazmat set worn by a player gives 1 + 3 + 2 + 1
                // = 7 armor points. BODY is the slot used by animal body armor.
                EnumMap<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
                defense.put(ArmorItem.Type.HELMET, 1);
                defense.put(ArmorItem.Type.CHESTPLATE, 3);
                defense.put(ArmorItem.Type.LEGGINGS, 2);
                defense.put(ArmorItem.Type.BOOTS, 1);
                defense.put(ArmorItem.Type.BODY, 3);
                // Arguments in order: enchantability 10, leather equip sound, repair ingredient
                // supplier, one texture layer named by the mod id, then toughness 0 and knockback
                // resistance 0.
                return new ArmorMaterial(
                        defense,
                        10,
                        SoundEvents.ARMOR_EQUIP_LEATHER,
                        () -> Ingredient.of(Items.YELLOW_WOOL),
                        List.of(new ArmorMaterial.Layer(id("hazmat"))),
                        0f,
                        0f);
            });

    /** DEPLETED URANIUM: heavy armor, repaired with depleted uranium. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> DEPLETED_URANIUM_MATERIAL =
            ARMOR_MATERIALS.register("depleted_uranium", () -> {
                // A full depleted-uranium player set gives 3 + 8 + 6 + 3 = 20 armor points.
                EnumMap<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
                defense.put(ArmorItem.Type.HELMET, 3);
                defense.put(ArmorItem.Type.CHESTPLATE, 8);
                defense.put(ArmorItem.Type.LEGGINGS, 6);
                defense.put(ArmorItem.Type.BOOTS, 3);
                defense.put(ArmorItem.Type.BODY, 11); // body armor (horse)
                // Enchantability 9, netherite equip sound, toughness 2.0 and knockback resistance
                // 0.1. The repair ingredient sits in its own supplier, so URANIUM.get() is not
                // called while the material itself is being registered.
                return new ArmorMaterial(
                        defense,
                        9,
                        SoundEvents.ARMOR_EQUIP_NETHERITE,
                        () -> MinEnrichmentIngredient.tier(AllNuclearItems.URANIUM.get(), EnrichmentTier.DEPLETED).toVanilla(),
                        List.of(new ArmorMaterial.Layer(id("depleted_uranium"))),
                        2.0f,
                        0.1f);
            });

    /**
     * Call once from mod setup with the mod event bus; until then none of the DeferredHolder
     * fields in this class can be resolved.
     */
    public static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);
        EFFECTS.register(modEventBus);
        ARMOR_MATERIALS.register(modEventBus);
        // Data maps are not held in a deferred register, so this listener is the only path by
        // which they reach RegisterDataMapTypesEvent.
        modEventBus.addListener(AllNuclearRadiation::registerDataMaps);
    }

    private static void registerDataMaps(RegisterDataMapTypesEvent event) {
        event.register(RADIOACTIVITY);
        event.register(TRANSMISSION);
        event.register(SHIELDING);
    }

    /** The hazmat armor material as a holder. */
    public static Holder<ArmorMaterial> hazmat() {
        // DeferredHolder is itself a Holder, which is the form ArmorItem's constructor takes.
        return HAZMAT_MATERIAL;
    }

    /**
     * Package-private so DepletedUraniumArmorItem can build its attribute modifier ids in the same
     * namespace.
     */
    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }

    /** DEPLETED URANIUM: durability multiplier 30. */
    public static Item.Properties depletedUraniumProperties(ArmorItem.Type type) {
        // getDurability multiplies the vanilla per-slot base by 30; for example, a chestplate gets
        // 16 × 30 = 480.
        return new Item.Properties().durability(type.getDurability(30));
    }

    /** HAZMAT: durability multiplier 8. */
    public static Item.Properties hazmatProperties(ArmorItem.Type type) {
        // For example, hazmat boots get 13 × 8 = 104 durability.
        return new Item.Properties().durability(type.getDurability(8));
    }
}
