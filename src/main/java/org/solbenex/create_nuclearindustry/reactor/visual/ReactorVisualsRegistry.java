package org.solbenex.create_nuclearindustry.reactor.visual;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearFeature;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTabSection;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;

/**
 * Registers the reactor viewport block and its item, and places the item in
 * the fission creative tab section.
 */
public final class ReactorVisualsRegistry implements NuclearFeature {
    /** Stateless singleton. */
    public static final ReactorVisualsRegistry INSTANCE = new ReactorVisualsRegistry();

    /**
     * The reactor viewport: a glass block that is transparent for rendering,
     * never spawns mobs, conducts no redstone, doesn't suffocate and doesn't
     * block view.
     */
    public static final DeferredHolder<Block, ReactorViewportBlock> REACTOR_VIEWPORT =
        AllNuclearBlocks.BLOCKS.register("reactor_viewport", () -> new ReactorViewportBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_GRAY)
            .strength(4.0F, 12.0F)
            .requiresCorrectToolForDrops()
            .sound(SoundType.GLASS)
            .noOcclusion()
            .isValidSpawn((state, level, pos, type) -> false)
            .isRedstoneConductor((state, level, pos) -> false)
            .isSuffocating((state, level, pos) -> false)
            .isViewBlocking((state, level, pos) -> false)));

    /** The placeable viewport item, in the fission creative section. */
    public static final DeferredHolder<Item, BlockItem> REACTOR_VIEWPORT_ITEM =
        AllNuclearItems.ITEMS.register("reactor_viewport",
            () -> new BlockItem(REACTOR_VIEWPORT.get(), new Item.Properties()));

    private ReactorVisualsRegistry() {
    }

    @Override
    public void fillCreativeTab(final CreativeModeTab.ItemDisplayParameters parameters, final SectionedOutput output) {
        // The section must be chosen before accept, so the item lands under the fission heading.
        output.section(NuclearTabSection.FISSION);
        output.accept(REACTOR_VIEWPORT_ITEM.get());
    }
}
