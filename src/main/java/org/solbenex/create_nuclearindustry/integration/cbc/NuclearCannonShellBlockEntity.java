/*
 * Block entity for a placed nuclear shell that stores one WarheadLoad, starting as FULL. The load
 * moves between three forms. It goes into NBT on world save and load. It goes into the
 * WARHEAD_LOAD item component when the block is placed from, or turned into, a stack. It reaches
 * the fired projectile, which NuclearCannonShellBlock fills through load().
 */
package org.solbenex.create_nuclearindustry.integration.cbc;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.explosive.WarheadLoad;

import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBlockEntity;

/** La Nuclear Shell en el mundo (un FuzedBlockEntity) con su WarheadLoad, que
 *  guarda/restaura en:
 *  · saveAdditional / loadAdditional – la NBT del bloque.
 *  · collectImplicitComponents / applyImplicitComponents – los DataComponents
 *    del ItemStack del bloque. */
public class NuclearCannonShellBlockEntity extends FuzedBlockEntity {

    private WarheadLoad load = WarheadLoad.FULL;

    public NuclearCannonShellBlockEntity(BlockPos pos, BlockState state) {
        super(CBCNuclearContent.NUCLEAR_CANNON_SHELL_BLOCK_ENTITY.get(), pos, state);
    }

    public WarheadLoad load() {
        return this.load;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The load is written into the same tag as the parent's fuze data, so its keys share that
        // tag with whatever the parent writes.
        this.load.write(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.load = WarheadLoad.read(tag);
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput components) {
        super.applyImplicitComponents(components);
        // A stack without the component resets the load to FULL instead of keeping the current
        // value.
        this.load = components.getOrDefault(AllNuclearDataComponents.WARHEAD_LOAD.get(), WarheadLoad.FULL);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        components.set(AllNuclearDataComponents.WARHEAD_LOAD.get(), this.load);
    }
}
