/*
 * Cannon shell block that passes a ThermonuclearLoad into the projectile, whichever way the shell
 * is fired. Each getProjectile overload lets the superclass build the projectile first and then
 * sets its load from a different source: the first handloading block info's NBT, the item stack's
 * data component, or the block entity at the position. getHandloadingInfo writes the stack's load
 * into the block info NBT and getExtractedItem reads it back onto the item, so the load survives
 * the trip from item to handloading info and back.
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

import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.explosive.ThermonuclearLoad;

import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.SimpleShellBlock;

/**
 * Thermonuclear Cannon Shell loaded into a CBC cannon: passes its {@link ThermonuclearLoad} from this shell's block entity, item or handloading data to the corresponding projectile.
 *
 * <p>The load is also written into the handloading {@link StructureTemplate.StructureBlockInfo} NBT and restored into the item on extraction, so it survives handloading and unloading.
 */
public class ThermonuclearCannonShellBlock extends SimpleShellBlock<ThermonuclearCannonShellProjectile> {

    /**
     * Codec built from the properties constructor and returned by codec().
     */
    public static final MapCodec<ThermonuclearCannonShellBlock> CODEC = simpleCodec(ThermonuclearCannonShellBlock::new);

    public ThermonuclearCannonShellBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    protected MapCodec<? extends ThermonuclearCannonShellBlock> codec() {
        return CODEC;
    }

    public EntityType<? extends ThermonuclearCannonShellProjectile> getAssociatedEntityType() {
        return CBCNuclearContent.THERMONUCLEAR_CANNON_SHELL_PROJECTILE.get();
    }

    public BlockEntityType<? extends FuzedBlockEntity> getBlockEntityType() {
        return CBCNuclearContent.THERMONUCLEAR_CANNON_SHELL_BLOCK_ENTITY.get();
    }

    public boolean isBaseFuze() {
        return false;
    }

    @Override
    public AbstractBigCannonProjectile getProjectile(Level level, List<StructureTemplate.StructureBlockInfo> infos) {
        AbstractBigCannonProjectile projectile = super.getProjectile(level, infos);

        // Only the first info is read, because its NBT is where getHandloadingInfo put the load.
        // An empty list or null NBT leaves the projectile's SHELL_FULL default.
        if (projectile instanceof ThermonuclearCannonShellProjectile shell && !infos.isEmpty() && infos.get(0).nbt() != null) {
            shell.setLoad(ThermonuclearLoad.read(infos.get(0).nbt()));
        }
        return projectile;
    }

    @Override
    public AbstractBigCannonProjectile getProjectile(Level level, ItemStack shell) {
        AbstractBigCannonProjectile projectile = super.getProjectile(level, shell);
        if (projectile instanceof ThermonuclearCannonShellProjectile thermoShell) {
            // A stack without the component fires as SHELL_FULL, the same default the item tooltip
            // shows.
            thermoShell.setLoad(shell.getOrDefault(ExplosiveRegistry.THERMONUCLEAR_LOAD.get(), ThermonuclearLoad.SHELL_FULL));
        }
        return projectile;
    }

    @Override
    public AbstractBigCannonProjectile getProjectile(Level level, BlockPos pos, BlockState state) {
        AbstractBigCannonProjectile projectile = super.getProjectile(level, pos, state);

        // If there is no block entity at pos, or it is of another type, the projectile keeps
        // SHELL_FULL.
        if (projectile instanceof ThermonuclearCannonShellProjectile shell && level.getBlockEntity(pos) instanceof ThermonuclearCannonShellBlockEntity blockEntity) {
            shell.setLoad(blockEntity.load());
        }
        return projectile;
    }

    @Override
    public StructureTemplate.StructureBlockInfo getHandloadingInfo(ItemStack stack, BlockPos pos, Direction facing, HolderLookup.Provider provider) {
        StructureTemplate.StructureBlockInfo base = super.getHandloadingInfo(stack, pos, facing, provider);

        // Copies the base NBT rather than writing into it, so the superclass's tag object stays
        // unchanged; a null tag starts empty.
        CompoundTag nbt = base.nbt() == null ? new CompoundTag() : base.nbt().copy();

        // Load keys sit alongside the base data in one tag, and both getProjectile(level, infos)
        // and getExtractedItem read them with ThermonuclearLoad.read.
        stack.getOrDefault(ExplosiveRegistry.THERMONUCLEAR_LOAD.get(), ThermonuclearLoad.SHELL_FULL).write(nbt);

        // A new info is built because the record's fields cannot be reassigned; position and state
        // come from the base unchanged.
        return new StructureTemplate.StructureBlockInfo(base.pos(), base.state(), nbt);
    }

    @Override
    public ItemStack getExtractedItem(StructureTemplate.StructureBlockInfo info, HolderLookup.Provider provider) {
        ItemStack stack = super.getExtractedItem(info, provider);

        if (info.nbt() != null) {
            // Without NBT, the extracted item keeps whatever components the superclass gave it.
            stack.set(ExplosiveRegistry.THERMONUCLEAR_LOAD.get(), ThermonuclearLoad.read(info.nbt()));
        }
        return stack;
    }
}
