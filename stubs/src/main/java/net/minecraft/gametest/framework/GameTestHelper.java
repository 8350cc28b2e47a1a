// Stand-in for the host: Minecraft's GameTestHelper (a game test's view of its region of a real level).
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GameTestHelper {
    private final GameTestInfo testInfo;

    public GameTestHelper(GameTestInfo testInfo) {
        this.testInfo = testInfo;
    }

    /** A helper over the same running test (for helpers that add their own checks). */
    protected GameTestHelper(GameTestHelper other) {
        this(other.testInfo);
    }

    public ServerLevel getLevel() {
        return testInfo.getLevel();
    }

    public long getTick() {
        return testInfo.getTick();
    }

    // ---- positions ----

    public BlockPos absolutePos(BlockPos relative) {
        // Adds the offset as it is, and absoluteVec does the same; Minecraft's helper also turns
        // both kinds of position by the test's rotation round the structure block.
        return testInfo.getStructureBlockPos().offset(relative);
    }

    public Vec3 absoluteVec(Vec3 relative) {
        BlockPos o = testInfo.getStructureBlockPos();
        return relative.add(o.getX(), o.getY(), o.getZ());
    }

    /** The test's region in the level. */
    public AABB getBounds() {
        BlockPos o = testInfo.getStructureBlockPos();
        return new AABB(o.getX(), o.getY(), o.getZ(), o.getX() + testInfo.getStructureSize().getX(),
                o.getY() + testInfo.getStructureSize().getY(), o.getZ() + testInfo.getStructureSize().getZ());
    }

    // ---- blocks ----

    public void setBlock(BlockPos pos, Block block) {
        setBlock(pos, block.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        getLevel().setBlock(absolutePos(pos), state, 3);
    }

    public BlockState getBlockState(BlockPos pos) {
        return getLevel().getBlockState(absolutePos(pos));
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos pos) {
        BlockEntity be = getLevel().getBlockEntity(absolutePos(pos));
        if (be == null) throw new GameTestAssertException("Missing block entity at " + pos);
        return (T) be;
    }

    public void destroyBlock(BlockPos pos) {
        getLevel().destroyBlock(absolutePos(pos), false);
    }

    // ---- entities ----

    public Player makeMockPlayer(GameType gameType) {
        Player player = new Player(getLevel(), BlockPos.ZERO, 0.0F, new GameProfile(UUID.randomUUID(), "test-mock-player")) {
            {
                applyGameMode(gameType);
            }
        };
        return player;
    }

    public <E extends Entity> E spawn(EntityType<E> type, Vec3 relative) {
        E entity = type.create(getLevel());
        if (entity == null) throw new GameTestAssertException("Failed to create entity " + type);
        Vec3 at = absoluteVec(relative);
        entity.moveTo(at.x, at.y, at.z, entity.getYRot(), entity.getXRot());
        getLevel().addFreshEntity(entity);
        return entity;
    }

    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, Vec3 relative) {
        E mob = spawn(type, relative);
        // Sets NoAI and persistence here, where Minecraft's helper calls removeFreeWill on the
        // mob, which clears its goals and brain behaviours instead.
        mob.setNoAi(true);
        mob.setPersistenceRequired();
        return mob;
    }

    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, BlockPos relative) {
        return spawnWithNoFreeWill(type, Vec3.atBottomCenterOf(relative));
    }

    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, float x, float y, float z) {
        return spawnWithNoFreeWill(type, new Vec3(x, y, z));
    }

    public ItemEntity spawnItem(Item item, float x, float y, float z) {
        return spawnItem(item, new Vec3(x, y, z));
    }

    public ItemEntity spawnItem(Item item, Vec3 relative) {
        Vec3 at = absoluteVec(relative);
        ItemEntity entity = new ItemEntity(getLevel(), at.x, at.y, at.z, new ItemStack(item, 1));
        entity.setDeltaMovement(0.0, 0.0, 0.0);
        getLevel().addFreshEntity(entity);
        return entity;
    }

    @SuppressWarnings("unchecked")
    public <E extends Entity> List<E> getEntities(EntityType<E> type) {
        return (List<E>) getLevel().getEntities((Entity) null, getBounds(), e -> e.getType() == type);
    }

    public void killAllEntitiesOfClass(Class<? extends Entity> type) {
        for (Entity e : getLevel().getEntitiesOfClass(type, getBounds())) {
            if (!(e instanceof Player)) e.kill();
        }
    }

    // ---- assertions ----

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void assertFalse(boolean condition, String message) {
        if (condition) throw new GameTestAssertException(message);
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    public void assertBlockPresent(Block block, BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (!state.is(block)) throw new GameTestAssertException("Expected " + block + " at " + pos + ", got " + state.getBlock());
    }

    public void assertBlockNotPresent(Block block, BlockPos pos) {
        if (getBlockState(pos).is(block)) throw new GameTestAssertException("Did not expect " + block + " at " + pos);
    }

    public <T extends Comparable<T>> void assertBlockProperty(BlockPos pos, Property<T> property, T value) {
        BlockState state = getBlockState(pos);
        if (!state.hasProperty(property)) throw new GameTestAssertException("Block at " + pos + " has no property " + property.getName());
        T actual = state.getValue(property);
        if (!actual.equals(value))
            throw new GameTestAssertException("Expected property " + property.getName() + " to be " + value + ", is " + actual + " at " + pos);
    }

    public void assertItemEntityPresent(Item item, BlockPos relative, double radius) {
        assertTrue(countItems(item, relative, radius) > 0, "Expected " + item + " item at " + relative);
    }

    public void assertItemEntityCountIs(Item item, BlockPos relative, double radius, int count) {
        int found = countItems(item, relative, radius);
        if (found != count)
            throw new GameTestAssertException("Expected " + count + " " + item + " items to exist (found " + found + ") at " + relative);
    }

    private int countItems(Item item, BlockPos relative, double radius) {
        Vec3 at = absoluteVec(Vec3.atBottomCenterOf(relative));
        int count = 0;
        for (ItemEntity e : getLevel().getEntitiesOfClass(ItemEntity.class, new AABB(at, at).inflate(radius)))
            if (e.getItem().getItem() == item && e.position().distanceTo(at) <= radius) count += e.getItem().getCount();
        return count;
    }

    // ---- timing ----

    /** Runs the action when the test's clock reaches now + delay. */
    public void runAfterDelay(long delay, Runnable action) {
        testInfo.runAtTick(testInfo.getTick() + delay, action);
    }

    /** Runs the action at every test tick from the next on, up to the one before the timeout. */
    public void onEachTick(Runnable action) {
        testInfo.runEachTick(action);
    }

    public void succeed() {
        testInfo.succeed();
    }

    /** Succeeds at the first tick where the check runs without a failed assertion. */
    public void succeedWhen(Runnable check) {
        startSequence().thenWaitUntil(check).thenSucceed();
    }

    public GameTestSequence startSequence() {
        return new GameTestSequence(testInfo);
    }
}
