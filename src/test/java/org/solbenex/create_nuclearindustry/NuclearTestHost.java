/*
 * Static helpers that tests call against one server started through HostLauncher. level() and
 * command() start it on first use, and the other helpers act on its overworld. They cover test
 * areas, players, right clicks replayed in the game's order, config edits that are always undone,
 * block-entity reloads, client-side copies seen through a spectator's camera, sounds read by
 * reflection, forked JVMs and a comparator that keeps its last reading. Helpers that swap shared
 * state restore it in finally blocks, so a failing check does not leak into later tests.
 */
package org.solbenex.create_nuclearindustry;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.HostLauncher;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the mod once per test JVM through the host's start, as NeoForge would, and gives each test class
 * its own stretch of the overworld so that tests sharing the server do not meet.
 */
public final class NuclearTestHost {
    /**
     * No instances; every member is static.
     */
    private NuclearTestHost() {
    }

    /** The overworld of the running server, started on first use. */
    public static ServerLevel level() {
        // start is called on every use; because the host starts once per JVM, later calls return
        // the same overworld.
        HostLauncher.start();
        return HostLauncher.overworld();
    }

    /** Runs {@code n} server ticks. */
    public static void tick(int n) {
        // Advances the shared server, so every test area moves forward together.
        HostLauncher.tick(n);
    }

    /** Runs a console command as the dedicated server's console would. */
    public static int command(String command) throws CommandSyntaxException {
        HostLauncher.start();
        // Returns the command's own result; ModStartTest reads a value of 0 or more as the command
        // having run.
        return HostLauncher.runCommand(command);
    }

    /** Writes {@code toml} as the file of the mod's config of {@code type} in {@code dir} and has the host load it. */
    public static void loadConfig(ModConfig.Type type, Path dir, String toml) throws IOException {
        // Makes sure the host, and with it the mod's configs, exist before they are looked up.
        level();
        ModContainer mod = ModList.get().getModContainerById("create_nuclearindustry").orElseThrow();
        // The first config of the requested type; orElseThrow fails the test if the mod registers
        // none.
        ModConfig config = mod.getConfigs().stream().filter(c -> c.getType() == type).findFirst().orElseThrow();
        // The file takes the config's own file name inside dir, which is where ConfigTracker.load
        // looks for it.
        Files.writeString(dir.resolve(config.getFileName()), toml);
        ConfigTracker.load(config, mod, dir);
    }

    /**
     * Runs {@code check} with the config value at {@code path} changed by {@code change} and its config reloaded, as a
     * file edited while the game runs is; the old value is set and reloaded again after.
     */
    @SuppressWarnings("unchecked")
    public static <T, E extends Exception> void withConfig(String path, UnaryOperator<T> change, Check<E> check) throws E {
        level();
        ModContainer mod = ModList.get().getModContainerById("create_nuclearindustry").orElseThrow();
        for (ModConfig config : mod.getConfigs()) {
            // Searches every config of the mod for a value whose path, joined with dots, equals
            // path.
            var found = ((ModConfigSpec) config.getSpec()).getValues().stream()
                    .filter(v -> String.join(".", v.getPath()).equals(path)).findFirst();
            if (found.isEmpty())
                continue;
            var value = (ModConfigSpec.ConfigValue<T>) found.get();
            // The value before the change, kept for the finally block.
            T saved = value.get();
            try {
                value.set(change.apply(saved));
                // Posting Reloading makes listeners read the value again; the old value is written
                // back and the event posted again even when check throws.
                mod.getEventBus().post(new ModConfigEvent.Reloading(config));
                check.run();
            } finally {
                value.set(saved);
                mod.getEventBus().post(new ModConfigEvent.Reloading(config));
            }
            // Only the first config that holds the path is changed.
            return;
        }
        // No config has the path, so a misspelt path fails instead of running check unchanged.
        throw new IllegalArgumentException(path);
    }

    /** The origin of a test area: {@code slot} (from 0) along x, 256 blocks apart, at y 64. */
    public static BlockPos area(int slot) {
        // Slot 2 gives (512, 64, 0); origins 256 blocks apart lie sixteen chunks apart.
        return new BlockPos(slot * 256, 64, 0);
    }

    /** The area of {@code slot}, its chunk kept loaded as an operator's forceload would. */
    public static BlockPos loadedArea(int slot) {
        BlockPos pos = area(slot);
        // Chunk coordinates are block coordinates shifted right by 4, so x 512 is chunk 32.
        level().setChunkForced(pos.getX() >> 4, pos.getZ() >> 4, true);
        return pos;
    }

    /** Block {@code pos} as a command takes it: "x y z". */
    public static String at(BlockPos pos) {
        // For example, (512, 64, 0) gives "512 64 0".
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    /** A server player standing on block {@code at}, added to the overworld; the caller discards it. */
    public static ServerPlayer player(BlockPos at) {
        // Every such player is named tester, each with a fresh random UUID.
        ServerPlayer player = standing("tester", at);
        level().addFreshEntity(player);
        return player;
    }

    /** A server player called {@code name} on block {@code at}, logged in through the player list; the caller removes it. */
    public static ServerPlayer loggedIn(String name, BlockPos at) {
        ServerPlayer player = standing(name, at);
        // Goes through the server's player list instead of addFreshEntity, unlike
        // player(BlockPos).
        level().getServer().getPlayerList().placeNewPlayer(player);
        return player;
    }

    private static ServerPlayer standing(String name, BlockPos at) {
        ServerLevel level = level();
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), name));
        // Centred on the block in x and z, with its feet at the block's y.
        player.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        return player;
    }

    /**
     * A right click on block {@code pos} with the main hand, in the game's order (ServerPlayerGameMode.useItemOn):
     * RightClickBlock first, which a mod may cancel to stop the whole click, then the block has the held
     * item, then its bare-hand use, and the item's own use runs only when neither took the click. A sneaking
     * player's click goes straight to the item while either hand holds anything. Returns whether the item's use ran.
     */
    public static boolean click(Player player, BlockPos pos) {
        ServerLevel level = level();
        BlockState state = level.getBlockState(pos);
        ItemStack held = player.getMainHandItem();
        // The hit is always the top face at the block's centre, wherever the player stands.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        // A cancelled RightClickBlock ends the click before the block or the item sees it, and is
        // reported as the item's use not having run.
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit)).isCanceled())
            return false;
        // Sneaking with anything in either hand skips the block and goes straight to the main-hand
        // item's useOn, even when only the off hand holds something.
        if (player.isShiftKeyDown() && !(held.isEmpty() && player.getOffhandItem().isEmpty())) {
            held.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
            return true;
        }
        ItemInteractionResult byItem = state.useItemOn(held, level, player, InteractionHand.MAIN_HAND, hit);
        // The block took the click with the item, so neither the bare-hand use nor the item's use
        // runs.
        if (byItem == ItemInteractionResult.SUCCESS || byItem == ItemInteractionResult.CONSUME) return false;
        // Only PASS_TO_DEFAULT_BLOCK_INTERACTION lets the bare-hand use run; results such as
        // SKIP_DEFAULT_BLOCK_INTERACTION or FAIL fall through to the item.
        if (byItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                && state.useWithoutItem(level, player, hit).consumesAction()) return false;
        // Reached only when no block use consumed the click.
        held.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
        return true;
    }

    /** {@code copy} as a client holds it: in a client level, given the update {@code tag} the server sent. */
    public static <T extends BlockEntity> T onClient(T copy, CompoundTag tag) {
        ServerLevel level = level();
        // A fresh client level built from the server's dimension, registries and recipes, so the
        // copy now reports isClientSide.
        copy.setLevel(new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null));
        // handleUpdateTag loads the tag the way a client that receives the block entity's update
        // does.
        copy.handleUpdateTag(tag, level.registryAccess());
        return copy;
    }

    /**
     * Runs {@code check} with the client in {@code level} as a spectator watching through a mob: the local player's body
     * stands at {@code body} and the camera at {@code camera}. The client's level, player and camera are put back after.
     */
    public static <E extends Exception> void spectating(ClientLevel level, Vec3 body, Vec3 camera, Check<E> check)
            throws E, ReflectiveOperationException {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel before = minecraft.level;
        LocalPlayer local = minecraft.player;
        Camera main = minecraft.gameRenderer.getMainCamera();
        // Camera keeps its position in a private field, so the field is reached by reflection and
        // its old value read first, to put back later.
        Field position = Camera.class.getDeclaredField("position");
        position.setAccessible(true);
        Object from = position.get(main);
        // The level is swapped before the try, and the finally block restores it together with the
        // player and camera even if check throws.
        minecraft.level = level;
        try {
            // A fresh LocalPlayer named spectator in the given level; the previous player is kept
            // in local.
            minecraft.player = new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "spectator"));
            minecraft.player.setPos(body.x, body.y, body.z);
            position.set(main, camera);
            check.run();
        } finally {
            minecraft.level = before;
            minecraft.player = local;
            position.set(main, from);
        }
    }

    /** Whether {@code player} has been granted the mod's advancement {@code path}. */
    public static boolean granted(ServerPlayer player, String path) {
        // Searches the listeners the mod's trigger lists as granted for this player's UUID,
        // matching the path of the advancement id only, not its namespace.
        return NuclearAdvancements.TRIGGER.get().getGranted(player.getUUID()).stream()
                .anyMatch(listener -> listener.advancement().id().getPath().equals(path));
    }

    /** A playing sound's volume, which the client's sound engine reads (the stand-in keeps it with no getter the mod calls). */
    public static float volume(SoundInstance sound) throws ReflectiveOperationException {
        return soundField(sound, "volume");
    }

    /** A playing sound's pitch, as {@link #volume}. */
    public static float pitch(SoundInstance sound) throws ReflectiveOperationException {
        return soundField(sound, "pitch");
    }

    private static float soundField(SoundInstance sound, String name) throws ReflectiveOperationException {
        // Both values live in private fields declared on AbstractSoundInstance and are read by
        // reflection as floats.
        Field field = AbstractSoundInstance.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getFloat(sound);
    }

    /** The private static map {@code field} of {@code holder}, such as where the client code keeps the loops it plays. */
    public static Map<?, ?> staticMap(Class<?> holder, String field) throws ReflectiveOperationException {
        Field declared = holder.getDeclaredField(field);
        declared.setAccessible(true);
        // Passing null reads a static field; the cast is unchecked, so a field that holds no Map
        // fails here with ClassCastException.
        return (Map<?, ?>) declared.get(null);
    }

    /**
     * Ticks {@code left} and then {@code now}, client copies of one block entity in two client levels, with {@code tick}
     * and the camera near {@code at}, as a player sees them who left the first level for the second; checks that the
     * static map {@code field} of {@code holder} takes each in turn and then no longer holds the one left behind.
     */
    public static <T extends BlockEntity> void leaving(Class<?> holder, String field, T left, T now, Vec3 at,
            Consumer<T> tick) throws ReflectiveOperationException {
        // The live map, not a copy, so entries added or removed by tick are visible to the
        // assertions.
        Map<?, ?> map = staticMap(holder, field);
        try {
            // The camera sits 5 blocks along x from the body, which stands at at.
            spectating((ClientLevel) left.getLevel(), at, at.add(5, 0, 0), () -> tick.accept(left));
            assertTrue(map.containsKey(left), "it is heard in the first level");
            spectating((ClientLevel) now.getLevel(), at, at.add(5, 0, 0), () -> tick.accept(now));
            assertTrue(map.containsKey(now), "and in the level the player is in now");
            // Ticking the second copy must have dropped the first one from the map.
            assertFalse(map.containsKey(left), "the one in the level left behind no longer holds its block entity and level");
        } finally {
            // Both entries are removed even when an assertion fails, so later tests do not find
            // them.
            map.remove(left);
            map.remove(now);
        }
    }

    /** Whether the client's sound manager is playing the sound {@code sound} of what the static map {@code field} of {@code holder} keeps for {@code key}. */
    public static boolean sounding(Class<?> holder, String field, Object key, String sound) {
        try {
            Object state = staticMap(holder, field).get(key);
            // No entry for the key means nothing is playing for it.
            if (state == null) return false;
            // sound names a field of the kept state object, read by reflection; a missing field
            // surfaces as an AssertionError.
            Field part = state.getClass().getDeclaredField(sound);
            part.setAccessible(true);
            // True only when the field holds a sound instance that the sound manager reports as
            // active; a null or stopped sound gives false.
            return part.get(state) instanceof net.minecraft.client.resources.sounds.SoundInstance playing
                    && Minecraft.getInstance().getSoundManager().isActive(playing);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A test's check, which may throw {@code E}. */
    @FunctionalInterface
    public interface Check<E extends Exception> {
        void run() throws E;
    }

    /** {@code blockEntity} saved and put back in its place as a new one, as a chunk reload does; the new one is returned. */
    public static <T extends BlockEntity> T reload(T blockEntity) {
        // Nothing runs while the chunk is away.
        return reload(blockEntity, () -> {});
    }

    /** As {@link #reload(BlockEntity)}, with {@code whileUnloaded} run while its chunk is away. */
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> T reload(T blockEntity, Runnable whileUnloaded) {
        ServerLevel level = level();
        BlockPos pos = blockEntity.getBlockPos();
        // Saved with full metadata, so the tag carries the id and position as a chunk save does.
        CompoundTag saved = blockEntity.saveWithFullMetadata(level.registryAccess());
        // Removed before the copy is made, so whileUnloaded sees the position without a block
        // entity.
        level.removeBlockEntity(pos);
        whileUnloaded.run();
        // A new instance from the same type, position and block state; the old object is left as
        // it was.
        T copy = (T) blockEntity.getType().create(pos, blockEntity.getBlockState());
        // loadWithComponents reads the tag as a chunk load does, then setBlockEntity puts the copy
        // into the level.
        copy.loadWithComponents(saved, level.registryAccess());
        level.setBlockEntity(copy);
        return copy;
    }

    /** The lines a block entity's goggle tooltip shows. */
    public static List<Component> goggles(IHaveGoggleInformation blockEntity) {
        List<Component> lines = new ArrayList<>();
        // false for the sneaking flag, so only the lines shown to a player who is not sneaking.
        blockEntity.addToGoggleTooltip(lines, false);
        return lines;
    }

    /** The fluid handler the block at {@code pos} offers to a pipe on its {@code side}, or null. */
    public static IFluidHandler fluids(BlockPos pos, Direction side) {
        // Asks the capability system for the block's fluid handler on that side; null when the
        // block offers none there.
        return level().getCapability(Capabilities.FluidHandler.BLOCK, pos, side);
    }

    /**
     * Runs {@code mainClass} with {@code args} in a JVM of its own on the tests' class path, its output written to
     * {@code log}; asserts that it ends within two minutes with exit value 0, and returns the log.
     */
    public static String fork(Path log, String mainClass, String... args) throws IOException, InterruptedException {
        // The same java executable and class path as the running tests, so the child process sees
        // the same classes.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(List.of(args));
        // Standard error is merged into standard output, and both go to log.
        Process run = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // If the child has not exited after 120 seconds, the assertion fails and names the main
        // class.
        assertTrue(run.waitFor(120, TimeUnit.SECONDS), mainClass + " finishes");
        String text = Files.readString(log);
        // The log text is the assertion message, so a non-zero exit shows the child's output.
        assertEquals(0, run.exitValue(), text);
        return text;
    }

    /**
     * A comparator at {@code pos} reading the block on its {@code back} side as the game's does: it reads that block
     * when placed and again only when told it changed (a neighbour or comparator update), and keeps what it read.
     */
    public static Comparator comparator(BlockPos pos, Direction back) {
        Comparator comparator = new Comparator();
        // Flag 3 updates neighbours and clients; placing the block runs onPlace, which takes the
        // first reading.
        level().setBlock(pos, comparator.defaultBlockState().setValue(ComparatorBlock.FACING, back), 3);
        return comparator;
    }

    /** See {@link #comparator}. */
    public static final class Comparator extends ComparatorBlock {
        /**
         * The last level read; zero until onPlace runs.
         */
        private int output;

        private Comparator() {
            // A block instance of its own, built from default properties rather than taken from
            // the block registry.
            super(BlockBehaviour.Properties.of());
        }

        /** The level it put out when last told. */
        public int output() {
            return output;
        }

        @Override
        protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            // Reads through the comparator's own getSignal toward FACING, once, on placement.
            output = getSignal(state, level, pos, state.getValue(FACING));
        }

        @Override
        protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                boolean movedByPiston) {
            // Read again only when a neighbour changes; otherwise output keeps its old value.
            output = getSignal(state, level, pos, state.getValue(FACING));
        }
    }
}
