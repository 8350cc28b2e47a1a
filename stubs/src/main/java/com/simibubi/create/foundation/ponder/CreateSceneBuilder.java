// Stand-in for the host: Create's Ponder scene builder; scenes are drawn, so the calls are accepted and do nothing.
package com.simibubi.create.foundation.ponder;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class CreateSceneBuilder implements SceneBuilder {

	private final WorldInstructions world = new WorldInstructions();
	private final OverlayInstructions overlay = new OverlayInstructions();
	private final EffectInstructions effects = new EffectInstructions();

	/**
	 * The base builder is ignored, so no call below reaches a scene. Create wraps it and forwards
	 * each instruction to it.
	 */
	public CreateSceneBuilder(SceneBuilder baseSceneBuilder) {
	}

	public WorldInstructions world() {
		return world;
	}

	public OverlayInstructions overlay() {
		return overlay;
	}

	public EffectInstructions effects() {
		return effects;
	}

	public void title(String sceneId, String title) {
	}

	public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
	}

	public void showBasePlate() {
	}

	public void scaleSceneView(float factor) {
	}

	public void removeShadow() {
	}

	public void setSceneOffsetY(float yOffset) {
	}

	public void idle(int ticks) {
	}

	public void addKeyframe() {
	}

	public void rotateCameraY(float degrees) {
	}

	public void addInstruction(PonderInstruction instruction) {
	}

	public class WorldInstructions {

		public void showSection(Selection selection, Direction fadeInDirection) {
		}

		public void hideSection(Selection selection, Direction fadeOutDirection) {
		}

		/**
		 * Returns a fresh link bound to no element here, whereas Create creates the section
		 * element and links to it.
		 */
		public ElementLink<WorldSectionElement> showIndependentSection(Selection selection, Direction fadeInDirection) {
			return new ElementLink<>();
		}

		public void hideIndependentSection(ElementLink<WorldSectionElement> link, Direction fadeOutDirection) {
		}

		public ElementLink<WorldSectionElement> makeSectionIndependent(Selection selection) {
			return new ElementLink<>();
		}

		public void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration) {
		}

		public void setBlock(BlockPos pos, BlockState state, boolean spawnParticles) {
		}

		public void setBlocks(Selection selection, BlockState state, boolean spawnParticles) {
		}

		public void replaceBlocks(Selection selection, BlockState state, boolean spawnParticles) {
		}

		public void destroyBlock(BlockPos pos) {
		}

		public void restoreBlocks(Selection selection) {
		}

		public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> stateFunc, boolean spawnParticles) {
		}

		public void modifyBlocks(Selection selection, UnaryOperator<BlockState> stateFunc, boolean spawnParticles) {
		}

		public void toggleRedstonePower(Selection selection) {
		}

		public <T extends BlockEntity> void modifyBlockEntity(BlockPos position, Class<T> beType, Consumer<T> entityCallBack) {
		}

		public <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> beType, Consumer<CompoundTag> consumer) {
		}

		public <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> beType, Consumer<CompoundTag> consumer,
				boolean reDrawBlocks) {
		}

		public void modifyEntity(ElementLink<EntityElement> link, Consumer<Entity> entityCallBack) {
		}

		public ElementLink<EntityElement> createItemEntity(Vec3 location, Vec3 motion, ItemStack stack) {
			return new ElementLink<>();
		}

		/**
		 * Gives the empty registry access here, so lookups through it find nothing. Create returns
		 * the scene level's registries.
		 */
		public HolderLookup.Provider getHolderLookupProvider() {
			return RegistryAccess.EMPTY;
		}

		public void setKineticSpeed(Selection selection, float speed) {
		}

		public void createItemOnBeltLike(BlockPos location, Direction insertionSide, ItemStack stack) {
		}

		public void removeItemsFromBelt(BlockPos beltLocation) {
		}

		public void movePulley(BlockPos pos, float distance, int duration) {
		}
	}

	public class OverlayInstructions {

		/**
		 * Adds no text element here; Create schedules one for the duration and returns its
		 * builder.
		 */
		public TextElementBuilder showText(int duration) {
			return new TextElementBuilder();
		}

		public InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration) {
			return new InputElementBuilder();
		}

		public InputElementBuilder showScrollInput(Vec3 location, Direction side, int duration) {
			return new InputElementBuilder();
		}

		public void showOutline(PonderPalette color, Object slot, Selection selection, int duration) {
		}

		public void showBigLine(PonderPalette color, Vec3 start, Vec3 end, int duration) {
		}
	}

	public class EffectInstructions {

		public void indicateRedstone(BlockPos pos) {
		}

		public void indicateSuccess(BlockPos pos) {
		}

		public void rotationSpeedIndicator(BlockPos pos) {
		}

		public void emitParticles(Vec3 location, Emitter emitter, float amountPerCycle, int cycles) {
		}

		/**
		 * Returns an emitter that never spawns anything in this stub, while Create's emitter
		 * spawns the given particles.
		 */
		public <T extends ParticleOptions> Emitter simpleParticleEmitter(T data, Vec3 motion) {
			return new Emitter();
		}

		public <T extends ParticleOptions> Emitter particleEmitterWithinBlockSpace(T data, Vec3 motion) {
			return new Emitter();
		}
	}

	/** A particle source of a scene. */
	public static class Emitter {
	}

	/** A text box of a scene. */
	public static class TextElementBuilder {

		public TextElementBuilder text(String defaultText) {
			return this;
		}

		public TextElementBuilder pointAt(Vec3 vec) {
			return this;
		}

		public TextElementBuilder placeNearTarget() {
			return this;
		}

		public TextElementBuilder attachKeyFrame() {
			return this;
		}

		public TextElementBuilder colored(PonderPalette color) {
			return this;
		}
	}

	/** An input hint of a scene. */
	public static class InputElementBuilder {

		public InputElementBuilder withItem(ItemStack stack) {
			return this;
		}

		public InputElementBuilder rightClick() {
			return this;
		}

		public InputElementBuilder whileSneaking() {
			return this;
		}
	}
}
