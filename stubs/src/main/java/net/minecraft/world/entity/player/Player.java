// Stand-in for the host: Minecraft's Player (a living entity with an inventory, a game mode and menus).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/**
 * The hands and armour are the inventory's selected, offhand and armour slots. Messages shown to the
 * player are kept in {@link #receivedMessages} (nothing is drawn). Opening a menu makes it with the
 * provider and keeps it in {@link #containerMenu}.
 */
public abstract class Player extends LivingEntity {
	public static final EntityType<Player> TYPE = EntityType.Builder.<Player>createNothing(net.minecraft.world.entity.MobCategory.MISC).sized(0.6F, 1.8F).build("player");

	private final GameProfile gameProfile;
	private final Inventory inventory = new Inventory(this);
	private final Abilities abilities = new Abilities();
	private final ItemCooldowns cooldowns = new ItemCooldowns();
	public final InventoryMenu inventoryMenu;
	public AbstractContainerMenu containerMenu;
	protected GameType gameMode = GameType.SURVIVAL;
	protected int containerCounter;
	/** What displayClientMessage and sendSystemMessage handed to this player, oldest first. */
	public final List<Component> receivedMessages = new ArrayList<>();

	public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
		super(TYPE, level);
		this.gameProfile = gameProfile;
		this.uuid = gameProfile.getId();
		moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
		this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
		this.containerMenu = inventoryMenu;
	}

	@Override
	public void tick() {
		super.tick();
		inventory.tick();
	}

	@Override
	protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
	}

	@Override
	protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
	}

	@Override
	protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
	}

	public GameProfile getGameProfile() {
		return gameProfile;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public Abilities getAbilities() {
		return abilities;
	}

	public ItemCooldowns getCooldowns() {
		return cooldowns;
	}

	public boolean isSpectator() {
		return gameMode == GameType.SPECTATOR;
	}

	public boolean isCreative() {
		return gameMode == GameType.CREATIVE;
	}

	@Override
	public Component getName() {
		return Component.literal(gameProfile.getName());
	}

	public void displayClientMessage(Component message, boolean actionBar) {
		receivedMessages.add(message);
	}

	public void sendSystemMessage(Component message) {
		receivedMessages.add(message);
	}

	// --- hands and armour are inventory slots ---

	@Override
	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return switch (slot) {
			case MAINHAND -> inventory.getSelected();
			case OFFHAND -> inventory.offhand.get(0);
			case FEET -> inventory.armor.get(0);
			case LEGS -> inventory.armor.get(1);
			case CHEST -> inventory.armor.get(2);
			case HEAD -> inventory.armor.get(3);
			default -> super.getItemBySlot(slot);
		};
	}

	@Override
	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		switch (slot) {
			case MAINHAND -> inventory.items.set(inventory.selected, stack);
			case OFFHAND -> inventory.offhand.set(0, stack);
			case FEET -> inventory.armor.set(0, stack);
			case LEGS -> inventory.armor.set(1, stack);
			case CHEST -> inventory.armor.set(2, stack);
			case HEAD -> inventory.armor.set(3, stack);
			default -> super.setItemSlot(slot, stack);
		}
	}

	/** Eats the food: its effects are given with their probabilities and one item is used up. */
	public ItemStack eat(Level level, ItemStack stack, net.minecraft.world.food.FoodProperties food) {
		// Nutrition and saturation are never applied here; Minecraft's player also feeds its food
		// data and plays the eating sound.
		if (food != null) {
			for (var possible : food.effects()) {
				if (level.getRandom().nextFloat() < possible.probability()) addEffect(possible.effect());
			}
		}
		stack.consume(1, this);
		return stack;
	}

	/** Creative and spectator players take no damage. */
	@Override
	public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
		// Any source is refused here; Minecraft lets damage tagged to bypass invulnerability, such
		// as the void, through.
		if (getAbilities().invulnerable) return false;
		return super.hurt(source, amount);
	}

	public boolean addItem(ItemStack stack) {
		return inventory.add(stack);
	}

	/** Drops the stack in front of the player as an item entity. */
	public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
		return drop(stack, false, includeThrowerName);
	}

	public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
		if (stack.isEmpty()) return null;
		// dropAround and includeThrowerName are ignored and the entity gets no motion; Minecraft
		// throws it along the look or scatters it, and names the thrower.
		ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
		entity.setPickUpDelay(40);
		level().addFreshEntity(entity);
		return entity;
	}

	// --- menus ---

	public OptionalInt openMenu(MenuProvider provider) {
		if (provider == null) return OptionalInt.empty();
		// Minecraft's server player closes the current menu before it makes the new one and sends
		// it to the client; here a null menu leaves the old one open.
		containerCounter = containerCounter % 100 + 1;
		AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
		if (menu == null) return OptionalInt.empty();
		// The menu it replaces is closed first.
		if (containerMenu != inventoryMenu) containerMenu.removed(this);
		this.containerMenu = menu;
		return OptionalInt.of(containerCounter);
	}

	/** NeoForge's menu opening with extra data for the client side; the data writer is not needed here. */
	public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
		return openMenu(provider);
	}

	public boolean canInteractWithBlock(BlockPos pos, double extraReach) {
		double reach = 4.5 + extraReach;
		return getEyePosition().distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(pos)) < reach * reach;
	}

	public boolean mayBuild() {
		return getAbilities().mayBuild;
	}

	public GameType gameMode() {
		return gameMode;
	}

	/** Sets the game mode and the abilities that go with it. */
	public void applyGameMode(GameType gameMode) {
		this.gameMode = gameMode;
		// flying is never changed; Minecraft turns it on for spectators and off outside creative.
		abilities.instabuild = gameMode == GameType.CREATIVE;
		abilities.mayfly = gameMode == GameType.CREATIVE || gameMode == GameType.SPECTATOR;
		abilities.invulnerable = abilities.mayfly;
		abilities.mayBuild = gameMode != GameType.ADVENTURE && gameMode != GameType.SPECTATOR;
	}
}
