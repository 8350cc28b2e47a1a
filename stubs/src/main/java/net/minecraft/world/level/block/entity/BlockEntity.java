// Stand-in for the host: Minecraft's BlockEntity (data kept at one block position, saved through NBT).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class BlockEntity extends AttachmentHolder {
	private final BlockEntityType<?> type;
	protected Level level;
	protected final BlockPos worldPosition;
	protected boolean remove;
	private BlockState blockState;

	public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		this.type = type;
		this.worldPosition = pos.immutable();
		this.blockState = state;
	}

	public BlockEntityType<?> getType() {
		return type;
	}

	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public boolean hasLevel() {
		return level != null;
	}

	public BlockPos getBlockPos() {
		return worldPosition;
	}

	public BlockState getBlockState() {
		return blockState;
	}

	/** Called by the level when the block at this position changes to another state of the same block. */
	public void setBlockState(BlockState state) {
		this.blockState = state;
	}

	public boolean isValidBlockState(BlockState state) {
		return type.isValid(state);
	}

	/** Marks the chunk as changed and tells comparators around. */
	public void setChanged() {
		if (level != null) setChanged(level, worldPosition, blockState);
	}

	protected static void setChanged(Level level, BlockPos pos, BlockState state) {
		level.blockEntityChanged(pos);
		if (!state.isAir()) level.updateNeighbourForOutputSignal(pos, state.getBlock());
	}

	public boolean isRemoved() {
		return remove;
	}

	public void setRemoved() {
		this.remove = true;
		invalidateCapabilities();
	}

	public void clearRemoved() {
		this.remove = false;
		invalidateCapabilities();
	}

	/** NeoForge: called once the block entity is in a loaded level. */
	public void onLoad() {
	}

	// --- saving ---

	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
	}

	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
	}

	/**
	 * Only attachments and the block entity's own data are read; Minecraft also reads the
	 * "components" entry back into its stored components.
	 */
	public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
		if (tag.contains(ATTACHMENTS_NBT_KEY)) deserializeAttachments(registries, tag.getCompound(ATTACHMENTS_NBT_KEY));
		loadAdditional(tag, registries);
	}

	/** Reads only the block entity's own data (no attachments or extra data). */
	public void loadCustomOnly(CompoundTag tag, HolderLookup.Provider registries) {
		loadAdditional(tag, registries);
	}

	/**
	 * No "components" entry is written, unlike Minecraft, which adds the stored components after
	 * the block entity's own data.
	 */
	public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		saveAdditional(tag, registries);
		if (hasAttachments()) tag.put(ATTACHMENTS_NBT_KEY, serializeAttachments(registries));
		return tag;
	}

	public final CompoundTag saveWithId(HolderLookup.Provider registries) {
		CompoundTag tag = saveWithoutMetadata(registries);
		saveId(tag);
		return tag;
	}

	public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
		CompoundTag tag = saveWithId(registries);
		tag.putInt("x", worldPosition.getX());
		tag.putInt("y", worldPosition.getY());
		tag.putInt("z", worldPosition.getZ());
		return tag;
	}

	private void saveId(CompoundTag tag) {
		ResourceLocation id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
		// A type with no registry key silently gets no id here; Minecraft throws instead.
		if (id != null) tag.putString("id", id.toString());
	}

	// --- client sync: the update tag is handed over as is ---

	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		return new CompoundTag();
	}

	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return null;
	}

	/** NeoForge: reads the update tag on the receiving side. */
	public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
		loadWithComponents(tag, registries);
	}

	/** NeoForge: reads the update packet on the receiving side. */
	public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
		CompoundTag tag = packet.getTag();
		if (!tag.isEmpty()) loadWithComponents(tag, registries);
	}

	/** NeoForge: tells the level that the capabilities of this position may have changed. */
	public void invalidateCapabilities() {
		if (level != null) level.invalidateCapabilities(worldPosition);
	}

	// --- components (copied to and from the block's item) ---

	protected void applyImplicitComponents(DataComponentInput input) {
	}

	/** Reads the components of the item stack the block was placed from. */
	public final void applyComponentsFromItemStack(net.minecraft.world.item.ItemStack stack) {
		// Only what applyImplicitComponents takes is used; Minecraft also keeps the stack's
		// remaining components on the block entity.
		applyImplicitComponents(new DataComponentInput() {
			@Override
			public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
				return stack.getOrDefault(type, fallback);
			}
		});
	}

	protected void collectImplicitComponents(DataComponentMap.Builder builder) {
	}

	public final DataComponentMap collectComponents() {
		DataComponentMap.Builder builder = DataComponentMap.builder();
		collectImplicitComponents(builder);
		return builder.build();
	}

	/** The components a block entity reads when placed from an item. */
	public interface DataComponentInput {
		<T> T getOrDefault(DataComponentType<? extends T> type, T fallback);
	}
}
