/*
 * Carries a nuclear shell's WarheadLoad through the forms the shell takes in Create Big Cannons:
 * item stack, placed block entity, handloaded template block info and fired projectile. Each
 * override first calls the parent to build the standard projectile, stack or block info. It then
 * copies the load across from the item's WARHEAD_LOAD component, the block entity, or the template
 * NBT. getHandloadingInfo writes the load into template NBT and getExtractedItem reads it back, so
 * a shell loaded into a cannon and taken out again keeps its load. Stacks without the component
 * fall back to WarheadLoad.FULL.
 */
package org.solbenex.create_nuclearindustry.integration.cbc;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.explosive.WarheadLoad;

import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.SimpleShellBlock;

/** El bloque de una Nuclear Cannon Shell (un SimpleShellBlock de CBC) que conserva
 *  su WarheadLoad:
 *  · getProjectile (bloques de un template) – lee la carga de la NBT del primer bloque.
 *  · getProjectile (bloque desde el mundo) – recupera la carga del
 *    NuclearCannonShellBlockEntity.
 *  · getProjectile (ItemStack) – recupera la carga desde sus DataComponents.
 *  · getHandloadingInfo / getExtractedItem – escriben/leen la carga en la NBT
 *    del template. */
public class NuclearCannonShellBlock extends SimpleShellBlock<NuclearCannonShellProjectile> {
    public static final MapCodec<NuclearCannonShellBlock> CODEC = simpleCodec(NuclearCannonShellBlock::new);

    public NuclearCannonShellBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends NuclearCannonShellBlock> codec() {
        return CODEC;
    }

    @Override
    public EntityType<? extends NuclearCannonShellProjectile> getAssociatedEntityType() {
        return CBCNuclearContent.NUCLEAR_CANNON_SHELL_PROJECTILE.get();
    }

    @Override
    public BlockEntityType<? extends FuzedBlockEntity> getBlockEntityType() {
        return CBCNuclearContent.NUCLEAR_CANNON_SHELL_BLOCK_ENTITY.get();
    }

    @Override
    public boolean isBaseFuze() {
        return false;
    }

    @Override
    public AbstractBigCannonProjectile getProjectile(Level level, List<StructureTemplate.StructureBlockInfo> blocks) {
        AbstractBigCannonProjectile projectile = super.getProjectile(level, blocks);
        // Only the first block info is read, so the load must sit on the entry at index 0. An
        // empty list, or a projectile of another type, leaves the parent's result untouched.
        if (projectile instanceof NuclearCannonShellProjectile shell && !blocks.isEmpty()) {
            CompoundTag nbt = blocks.get(0).nbt();
            // A template entry without NBT gets no load set here; the projectile keeps whatever
            // load it was built with.
            if (nbt != null) {
                shell.setLoad(WarheadLoad.read(nbt));
            }
        }

        return projectile;
    }

    @Override
    public AbstractBigCannonProjectile getProjectile(Level level, ItemStack stack) {
        AbstractBigCannonProjectile projectile = super.getProjectile(level, stack);
        if (projectile instanceof NuclearCannonShellProjectile shell) {
            // A stack lacking the component is treated as a FULL load, the same default the
            // tooltip and the block entity use.
            shell.setLoad(stack.getOrDefault(AllNuclearDataComponents.WARHEAD_LOAD.get(), WarheadLoad.FULL));
        }

        return projectile;
    }

    @Override
    public AbstractBigCannonProjectile getProjectile(Level level, BlockPos pos, BlockState state) {
        AbstractBigCannonProjectile projectile = super.getProjectile(level, pos, state);
        // If the block entity at pos is missing or of another type, the shell is returned without
        // its load being set.
        if (projectile instanceof NuclearCannonShellProjectile shell
                && level.getBlockEntity(pos) instanceof NuclearCannonShellBlockEntity be) {
            shell.setLoad(be.load());
        }

        return projectile;
    }

    @Override
    public StructureTemplate.StructureBlockInfo getHandloadingInfo(ItemStack stack, BlockPos pos, Direction direction,
            HolderLookup.Provider registries) {
        StructureTemplate.StructureBlockInfo info = super.getHandloadingInfo(stack, pos, direction, registries);
        // The parent's tag is copied rather than edited, so writing the load leaves the tag the
        // parent returned unchanged. A null tag becomes a fresh compound.
        CompoundTag nbt = info.nbt() == null ? new CompoundTag() : info.nbt().copy();
        stack.getOrDefault(AllNuclearDataComponents.WARHEAD_LOAD.get(), WarheadLoad.FULL).write(nbt);
        // A new block info is built to attach the modified tag; position and state pass through
        // unchanged.
        return new StructureTemplate.StructureBlockInfo(info.pos(), info.state(), nbt);
    }

    @Override
    public ItemStack getExtractedItem(StructureTemplate.StructureBlockInfo info, HolderLookup.Provider registries) {
        ItemStack stack = super.getExtractedItem(info, registries);
        // Without NBT the extracted stack gets no component, so wherever getOrDefault is used it
        // reads back as FULL.
        if (info.nbt() != null) {
            stack.set(AllNuclearDataComponents.WARHEAD_LOAD.get(), WarheadLoad.read(info.nbt()));
        }

        return stack;
    }
}
