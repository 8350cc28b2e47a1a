/*
 * Declares the registry holders for the cannon munitions and the two shell recipes. Each munition
 * uses one name across its block, item, block entity type and entity type. All of them are built
 * lazily in suppliers, and several suppliers call get() on the block holder. They therefore depend
 * on blocks being registered before items and block entity types, which is NeoForge's order.
 * Nothing here is created until register has attached the five registers to the mod bus.
 */
package org.solbenex.create_nuclearindustry.integration.cbc;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import rbasamoyai.createbigcannons.munitions.big_cannon.BigCannonProjectileBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlockItem;

/**
 * What the Create Big Cannons integration registers: the two warhead shells and the depleted
 * uranium AP shot, each a block, its item, its block entity type and its projectile, plus the two
 * shell crafting recipes. Loaded only through {@link CBCNuclearIntegration#init}, that is only
 * with CBC present; the registers are its own, so nothing of this reaches the shared ones.
 */
public final class CBCNuclearContent {
    /**
     * Every id registered here falls under this namespace, for example
     * create_nuclearindustry:nuclear_cannon_shell.
     */
    private static final String MODID = "create_nuclearindustry";

    /**
     * There is one register per registry type. Each fills only when its own registry event fires,
     * after register(modEventBus) has attached it.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, MODID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MODID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, MODID);
    private static final DeferredRegister<RecipeSerializer<?>> RECIPES =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, MODID);

    // ── Nuclear cannon shell ───────────────────────────────────────────────────────────────────

    public static final DeferredHolder<Block, NuclearCannonShellBlock> NUCLEAR_CANNON_SHELL_BLOCK =
            BLOCKS.register("nuclear_cannon_shell", () -> new NuclearCannonShellBlock(shell(MapColor.COLOR_GREEN)));

    /**
     * The supplier calls the block holder's get(), so it works only once the block registry has
     * been filled.
     */
    public static final DeferredHolder<Item, NuclearCannonShellItem> NUCLEAR_CANNON_SHELL =
            ITEMS.register("nuclear_cannon_shell",
                    () -> new NuclearCannonShellItem(NUCLEAR_CANNON_SHELL_BLOCK.get(), new Item.Properties()));

    /**
     * The block entity type is bound to the shell block alone. build(null) passes no data-fixer
     * type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NuclearCannonShellBlockEntity>>
            NUCLEAR_CANNON_SHELL_BLOCK_ENTITY = BLOCK_ENTITIES.register("nuclear_cannon_shell",
                    () -> BlockEntityType.Builder.of(NuclearCannonShellBlockEntity::new, NUCLEAR_CANNON_SHELL_BLOCK.get())
                            .build(null));

    /**
     * The projectile entity is built by the shared projectile helper under the same name as the
     * block.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NuclearCannonShellProjectile>>
            NUCLEAR_CANNON_SHELL_PROJECTILE = ENTITIES.register("nuclear_cannon_shell",
                    () -> projectile(NuclearCannonShellProjectile::new, "nuclear_cannon_shell"));

    /**
     * SimpleCraftingRecipeSerializer builds the recipe from its crafting category alone, so the
     * recipe JSON carries no other fields.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<NuclearCannonShellRecipe>>
            NUCLEAR_CANNON_SHELL_RECIPE = RECIPES.register("nuclear_cannon_shell",
                    () -> new SimpleCraftingRecipeSerializer<>(NuclearCannonShellRecipe::new));

    // ── Thermonuclear cannon shell ─────────────────────────────────────────────────────────────

    public static final DeferredHolder<Block, ThermonuclearCannonShellBlock> THERMONUCLEAR_CANNON_SHELL_BLOCK =
            BLOCKS.register("thermonuclear_cannon_shell",
                    () -> new ThermonuclearCannonShellBlock(shell(MapColor.COLOR_ORANGE)));

    /**
     * The thermonuclear entries repeat the nuclear pattern, with orange in place of green and
     * their own classes.
     */
    public static final DeferredHolder<Item, ThermonuclearCannonShellItem> THERMONUCLEAR_CANNON_SHELL =
            ITEMS.register("thermonuclear_cannon_shell", () -> new ThermonuclearCannonShellItem(
                    THERMONUCLEAR_CANNON_SHELL_BLOCK.get(), new Item.Properties()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ThermonuclearCannonShellBlockEntity>>
            THERMONUCLEAR_CANNON_SHELL_BLOCK_ENTITY = BLOCK_ENTITIES.register("thermonuclear_cannon_shell",
                    () -> BlockEntityType.Builder.of(ThermonuclearCannonShellBlockEntity::new,
                            THERMONUCLEAR_CANNON_SHELL_BLOCK.get()).build(null));

    public static final DeferredHolder<EntityType<?>, EntityType<ThermonuclearCannonShellProjectile>>
            THERMONUCLEAR_CANNON_SHELL_PROJECTILE = ENTITIES.register("thermonuclear_cannon_shell",
                    () -> projectile(ThermonuclearCannonShellProjectile::new, "thermonuclear_cannon_shell"));

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ThermonuclearCannonShellRecipe>>
            THERMONUCLEAR_CANNON_SHELL_RECIPE = RECIPES.register("thermonuclear_cannon_shell",
                    () -> new SimpleCraftingRecipeSerializer<>(ThermonuclearCannonShellRecipe::new));

    // ── Depleted uranium AP shot ───────────────────────────────────────────────────────────────

    public static final DeferredHolder<Block, DepletedUraniumAPShotBlock> DEPLETED_URANIUM_AP_SHOT_BLOCK =
            BLOCKS.register("depleted_uranium_ap_shot", () -> new DepletedUraniumAPShotBlock(shell(MapColor.COLOR_GRAY)));

    /**
     * Unlike the two shells, the shot uses CBC's plain ProjectileBlockItem rather than an item
     * class of its own.
     */
    public static final DeferredHolder<Item, ProjectileBlockItem> DEPLETED_URANIUM_AP_SHOT =
            ITEMS.register("depleted_uranium_ap_shot",
                    () -> new ProjectileBlockItem(DEPLETED_URANIUM_AP_SHOT_BLOCK.get(), new Item.Properties()));

    /**
     * The shot keeps no state of its own, so its block entity is CBC's plain projectile block
     * entity under this type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BigCannonProjectileBlockEntity>>
            DEPLETED_URANIUM_AP_SHOT_BLOCK_ENTITY = BLOCK_ENTITIES.register("depleted_uranium_ap_shot",
                    () -> BlockEntityType.Builder.<BigCannonProjectileBlockEntity>of(
                            (pos, state) -> new BigCannonProjectileBlockEntity(
                                    CBCNuclearContent.DEPLETED_URANIUM_AP_SHOT_BLOCK_ENTITY.get(), pos, state),
                            DEPLETED_URANIUM_AP_SHOT_BLOCK.get()).build(null));

    /**
     * The shot's entity also uses the projectile helper, so it gets the same size and tracking as
     * the shells.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DepletedUraniumAPShotProjectile>>
            DEPLETED_URANIUM_AP_SHOT_PROJECTILE = ENTITIES.register("depleted_uranium_ap_shot",
                    () -> projectile(DepletedUraniumAPShotProjectile::new, "depleted_uranium_ap_shot"));

    /**
     * Only static holders and helpers live here, so the class is never instantiated.
     */
    private CBCNuclearContent() {
    }

    /** Attaches the registers; called once, from {@link CBCNuclearIntegration#init}. */
    static void register(IEventBus modEventBus) {
        // These attachments must happen during mod construction, before the registry events fire.
        // Otherwise none of the holders above would ever resolve.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        ENTITIES.register(modEventBus);
        RECIPES.register(modEventBus);
    }

    /** A munition block: breaks like stone; its model is no full cube, so it hides no neighbour faces. */
    private static BlockBehaviour.Properties shell(MapColor color) {
        // The block has hardness 2.0 and blast resistance 3.0, and uses the given map colour,
        // which is green, orange or gray above.
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .strength(2.0F, 3.0F)
                .sound(SoundType.STONE)
                .noOcclusion();
    }

    /** A cannon projectile: small, fire-proof, tracked far and updated every tick. */
    private static <T extends net.minecraft.world.entity.Entity> EntityType<T> projectile(
            EntityType.EntityFactory<T> factory, String name) {
        // The entity uses the MISC category with a 0.8 × 0.8 box. Its tracking range is 16 chunks,
        // and an update interval of 1 sends its position every tick.
        return EntityType.Builder.of(factory, MobCategory.MISC)
                .sized(0.8F, 0.8F)
                .fireImmune()
                .clientTrackingRange(16)
                .updateInterval(1)
                .build(name);
    }
}
