/*
 * Defines a kinetic peripheral block that ShaftFacingBlock orients by its shaft side. The
 * attachment role and block entity type are fixed per instance when it is constructed. The one
 * class can therefore back several registered machines, each with its own role and entity type
 * supplier.
 */
package org.solbenex.create_nuclearindustry.accelerator.block;

import com.simibubi.create.foundation.block.IBE;

import java.util.function.Supplier;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorMachineBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.AttachmentRole;

/** A kinetic accelerator peripheral with a fixed attachment role. */
public class AcceleratorMachineBlock extends ShaftFacingBlock
        implements IBE<AcceleratorMachineBlockEntity>, AttachmentRole.Block {

    private final AttachmentRole role;
    /**
     * The supplier is resolved only when getBlockEntityType is called, not at construction.
     */
    private final Supplier<BlockEntityType<AcceleratorMachineBlockEntity>> type;

    public AcceleratorMachineBlock(AttachmentRole role,
                                   Supplier<BlockEntityType<AcceleratorMachineBlockEntity>> type,
                                   BlockBehaviour.Properties properties) {
        super(properties);
        this.role = role;
        this.type = type;
    }

    @Override
    public AttachmentRole attachmentRole(BlockState state) {
        return role;
    }

    public AttachmentRole role() {
        return role;
    }

    @Override
    public Class<AcceleratorMachineBlockEntity> getBlockEntityClass() {
        return AcceleratorMachineBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends AcceleratorMachineBlockEntity> getBlockEntityType() {
        return type.get();
    }
}
