/*
 * Keeps client-side companion entities that follow players who have a pet cosmetic equipped, and
 * renders one of them as a GUI preview. syncCatalog fills the definitions map from a catalog
 * message; tick, run once per client tick, spawns, moves and removes one pet per visible player in
 * the active map; the extract handler, hooked in by register, then adds each pet's render state to
 * every rendered frame. All methods share the definitions, the active map and the level those pets
 * live in, so a catalog must arrive before any pet can appear. The preview fields form a separate
 * cache that never joins the level.
 */
package xyz.tornedor.cosmetics.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Not thread-guarded: every method reads and writes plain maps and fields, so all calls are
 * expected on the client thread.
 */
final class PetManager {
    /**
     * Squared so it compares directly with distanceToSqr from the local player; players beyond 64
     * blocks get no pet.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 64.0 * 64.0;
    private static final double ROAM_RADIUS = 2.35;
    /**
     * Together with STOP_RETURN_DISTANCE_SQR this forms a hysteresis band: returning starts beyond
     * 4.5 blocks and stops only inside 2.4, so a pet hovering near one edge does not flip modes
     * every tick.
     */
    private static final double RETURN_DISTANCE_SQR = 4.5 * 4.5;
    private static final double STOP_RETURN_DISTANCE_SQR = 2.4 * 2.4;
    /**
     * Horizontal squared distance past which the pet is snapped back to its owner instead of
     * walking; updatePet also snaps on a vertical gap over 32 blocks.
     */
    private static final double EMERGENCY_TELEPORT_DISTANCE_SQR = 32.0 * 32.0;
    /**
     * Speeds are blocks per tick; FAST_RETURN_SPEED applies only while returning from more than 12
     * blocks away.
     */
    private static final double WALK_SPEED = 0.085;
    private static final double FLY_SPEED = 0.105;
    private static final double RETURN_SPEED = 0.18;
    private static final double FAST_RETURN_SPEED = 0.34;
    /**
     * Fraction of the gap between current and desired horizontal velocity closed each tick;
     * BRAKING is the larger fraction, used when the desired speed is below the current one, so
     * pets stop faster than they start.
     */
    private static final double ACCELERATION = 0.16;
    private static final double BRAKING = 0.24;
    // Client-only entities get negative ids so they never clash with server-assigned ones.
    private static int nextClientEntityId = -1_000_000;

    /**
     * Keyed by catalog cosmetic id; replaced as a whole on every syncCatalog.
     */
    private final Map<String, Definition> definitions = new HashMap<>();
    /**
     * Keyed by owner player UUID, so each player has at most one pet at a time.
     */
    private final Map<UUID, PetInstance> active = new HashMap<>();
    /**
     * Level the active pets were added to; extract ignores frames from any other level, and a
     * change of level clears everything.
     */
    private ClientLevel level;
    /**
     * Preview entity and its render state are cached until the cosmetic id or preview variant
     * changes; the entity is never added to a level.
     */
    private Entity previewEntity;
    private EntityRenderState previewRenderState;
    private String previewId;
    private String previewVariant = "";

    /**
     * Each registration adds another listener, so calling this twice would draw every pet twice
     * per frame.
     */
    void register() {
        LevelExtractionEvents.END_EXTRACTION.register(this::extract);
    }

    /**
     * Builds a new definition map and swaps it in only after the loop, so a message without a
     * catalog array empties the map and removes every pet. Entries are kept only when type is PET,
     * petEntity is present, the id is 1 to 64 lowercase letters, digits or underscores, and the
     * entity id parses; duplicate ids keep the later entry.
     */
    void syncCatalog(JsonObject message) {
        Map<String, Definition> updated = new HashMap<>();
        if (message.has("catalog") && message.get("catalog").isJsonArray()) {
            for (JsonElement element : message.getAsJsonArray("catalog")) {
                if (!element.isJsonObject()) continue;
                JsonObject itemJson = element.getAsJsonObject();
                if (!"PET".equals(text(itemJson, "type")) || !itemJson.has("petEntity")) continue;
                String id = text(itemJson, "id");
                String entity = text(itemJson, "petEntity");
                Identifier type = Identifier.tryParse(entity);
                if (!id.matches("[a-z0-9_]{1,64}") || type == null || entity.isBlank()) continue;
                // Scale defaults to 1.0 and is clamped to 0.25..2.0, so 3.0 becomes 2.0 and 0.1
                // becomes 0.25.
                double scale = itemJson.has("petScale") ? itemJson.get("petScale").getAsDouble() : 1.0;
                boolean flying = itemJson.has("petFlying") && itemJson.get("petFlying").getAsBoolean();
                updated.put(id, new Definition(type, Math.max(0.25, Math.min(2.0, scale)), flying));
            }
        }
        definitions.clear();
        definitions.putAll(updated);
        // Iterator removal lets pets whose cosmetic vanished from the catalog be discarded while
        // walking the map.
        var iterator = active.entrySet().iterator();
        while (iterator.hasNext()) {
            PetInstance instance = iterator.next().getValue();
            if (!definitions.containsKey(instance.cosmeticId)) {
                removePet(instance);
                iterator.remove();
            }
        }
        // Drops a preview whose cosmetic no longer exists so previewState cannot return a stale
        // model.
        if (previewId != null && !definitions.containsKey(previewId)) {
            previewEntity = null;
            previewRenderState = null;
            previewId = null;
        }
    }

    /**
     * Each call re-derives which players should have pets; any player skipped this tick loses
     * their pet in the sweep at the end, so pets disappear as soon as their owner unequips, turns
     * invisible or spectator, or moves out of range.
     */
    void tick(Minecraft client) {
        ClientLevel currentLevel = client.level;
        if (currentLevel == null || client.player == null) {
            clear();
            return;
        }
        // Pets belong to the level they were added to, so a new level throws away all of them
        // before new ones are spawned.
        if (level != currentLevel) {
            clear();
            level = currentLevel;
        }
        Set<UUID> visible = new HashSet<>();
        for (AbstractClientPlayer player : currentLevel.players()) {
            String cosmeticId = AmiCosmeticsClient.equippedCosmetic(player.getUUID(), "PET");
            Definition definition = definitions.get(cosmeticId);
            if (definition == null || player.isSpectator() || player.isInvisible()
                || client.player.distanceToSqr(player) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }
            visible.add(player.getUUID());
            PetInstance instance = active.get(player.getUUID());
            // A pet is rebuilt when it is missing, its owner switched cosmetic, or it was created
            // in another level; the old entity is removed from its level first.
            if (instance == null || !instance.cosmeticId.equals(cosmeticId) || instance.level != currentLevel) {
                if (instance != null) removePet(instance);
                Entity entity = createEntity(currentLevel, definition);
                // The old instance has already been removed above, so its map entry must go too or
                // removePet would run on it again later.
                if (entity == null) {
                    active.remove(player.getUUID());
                    continue;
                }
                // Ids count down from the static start, giving each spawned pet a fresh negative
                // id for the life of the process.
                entity.setId(nextClientEntityId--);
                entity.setPos(player.getX(), player.getY(), player.getZ());
                currentLevel.addEntity(entity);
                instance = new PetInstance(cosmeticId, definition, currentLevel, entity, player.getX(), player.getY(), player.getZ());
                active.put(player.getUUID(), instance);
            }
            // Scale and variant are pushed every tick but both return early when the value is
            // unchanged, so the cost is only a comparison.
            updateScale(instance, AmiCosmeticsClient.equippedPetScale(player.getUUID()));
            updateVariant(instance, AmiCosmeticsClient.equippedPetVariant(player.getUUID()));
            updatePet(instance, player);
        }
        // Sweeps out pets whose owners were not marked visible this tick.
        var iterator = active.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            if (!visible.contains(entry.getKey())) {
                removePet(entry.getValue());
                iterator.remove();
            }
        }
    }

    /**
     * Removes every pet entity from its level and resets the preview cache and level, so the next
     * tick starts from nothing.
     */
    void clear() {
        for (PetInstance instance : active.values()) removePet(instance);
        active.clear();
        previewEntity = null;
        previewRenderState = null;
        previewId = null;
        previewVariant = "";
        level = null;
    }

    boolean hasDefinition(String id) {
        return definitions.containsKey(id);
    }

    /**
     * Null counts as the empty variant; a real change discards the cached preview so the next
     * previewState rebuilds it with the new variant.
     */
    void setPreviewVariant(String variant) {
        String normalized = variant == null ? "" : variant;
        if (!normalized.equals(previewVariant)) {
            previewVariant = normalized;
            previewEntity = null;
            previewRenderState = null;
        }
    }

    /**
     * Creates the preview entity lazily and extracts its render state once, at the local player's
     * position facing 180 degrees with partial tick 1.0; later calls reuse that state and only
     * rewrite the rotations. If creation fails previewEntity stays null, so every call retries and
     * returns null.
     */
    EntityRenderState previewState(String cosmeticId, float partialTick) {
        Minecraft client = Minecraft.getInstance();
        Definition definition = definitions.get(cosmeticId);
        if (definition == null || client.level == null || client.player == null) return null;
        if (previewEntity == null || !cosmeticId.equals(previewId)) {
            previewEntity = createEntity(client.level, definition);
            previewRenderState = null;
            previewId = cosmeticId;
            applyVariant(previewEntity, cosmeticId, previewVariant);
        }
        if (previewEntity == null) return null;
        if (previewRenderState == null) {
            previewEntity.setPos(client.player.getX(), client.player.getY(), client.player.getZ());
            setRotation(previewEntity, 180.0f);
            previewRenderState = client.getEntityRenderDispatcher().extractEntity(previewEntity, 1.0f);
            cleanState(previewRenderState);
        }
        if (previewRenderState instanceof LivingEntityRenderState state) {
            // Adds the caller's partialTick value straight onto a 180 degree body rotation, so the
            // model's facing follows whatever value the caller passes.
            state.bodyRot = 180.0f + partialTick;
            state.yRot = 0.0f;
            state.xRot = 0.0f;
            state.walkAnimationSpeed = 0.0f;
        }
        return previewRenderState;
    }

    /**
     * Fits the model to the box: height has a floor of 0.35 and the scale is 48% of the box height
     * over the model height, capped at 50. A 100 pixel box and 0.7 block model give 48 / 0.7 =
     * 68.6, capped to 50; a 1.5 block model gives 32. The translation lifts the pivot to
     * mid-height.
     */
    void extractPreview(GuiGraphicsExtractor graphics, String cosmeticId, float partialTick, int left, int top, int right, int bottom) {
        EntityRenderState state = previewState(cosmeticId, partialTick);
        if (state == null) return;
        float height = Math.max(0.35f, state.boundingBoxHeight);
        Vector3f translation = new Vector3f(0.0f, height / 2.0f, 0.0f);
        float scale = Math.min(50.0f, (bottom - top) * 0.48f / height);
        graphics.entity(state, scale, translation, AuraPreviewTransform.pose(), AuraPreviewCamera.camera(), left, top, right, bottom);
    }

    /**
     * Runs at the end of each level extraction and appends the pets' states alongside the level's
     * own entities.
     */
    private void extract(LevelExtractionContext context) {
        if (context.level() != level || active.isEmpty()) return;
        float partialTick = context.deltaTracker().getGameTimeDeltaPartialTick(true);
        for (PetInstance instance : active.values()) {
            // Each pet is extracted in its own try, so one failing pet is logged to standard error
            // with its cosmetic id and skipped while the others still render.
            try {
                EntityRenderState state = Minecraft.getInstance().getEntityRenderDispatcher()
                    .extractEntity(instance.entity, partialTick);
                cleanState(state);
                if (state instanceof LivingEntityRenderState living) {
                    // Walk animation and body facing come from the instance's simulated values
                    // instead of the entity's, and head rotations are zeroed on the state.
                    living.walkAnimationPos = instance.animation;
                    living.walkAnimationSpeed = instance.speed;
                    living.bodyRot = instance.yaw;
                    living.yRot = 0.0f;
                    living.xRot = 0.0f;
                }
                context.levelState().entityRenderStates.add(state);
            } catch (RuntimeException exception) {
                System.err.println("[AmiCosmetics] \u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043e\u0431\u0440\u0430\u0437\u0438\u0442\u044c \u043f\u0438\u0442\u043e\u043c\u0446\u0430 "
                    + instance.cosmeticId + ": " + exception.getMessage());
            }
        }
    }

    /**
     * Strips name tag, score text, outline glow and fire from a state so pets draw as bare models.
     */
    private static void cleanState(EntityRenderState state) {
        state.nameTag = null;
        state.scoreText = null;
        state.outlineColor = 0;
        state.displayFireAnimation = false;
    }

    /**
     * A positive requested scale wins, otherwise the definition scale is used, and the result is
     * clamped to 0.2..1.0; requested 0 with definition 1.5 gives 1.0, requested 0.1 gives 0.2.
     * currentScale starts at -1 so the first call always applies, and it is only recorded once a
     * SCALE attribute exists, so a missing attribute is retried each tick.
     */
    private static void updateScale(PetInstance instance, double requestedScale) {
        double scale = Math.max(0.2, Math.min(1.0, requestedScale > 0.0 ? requestedScale : instance.definition.scale));
        if (Math.abs(scale - instance.currentScale) < 0.0001 || !(instance.entity instanceof LivingEntity living)) return;
        AttributeInstance attribute = living.getAttribute(Attributes.SCALE);
        if (attribute != null) {
            attribute.setBaseValue(scale);
            instance.currentScale = scale;
        }
    }

    /**
     * Applies only when the normalized variant differs from the last one applied; because
     * currentVariant starts empty, an empty variant is never applied.
     */
    private static void updateVariant(PetInstance instance, String variant) {
        String normalized = variant == null ? "" : variant;
        if (normalized.equals(instance.currentVariant)) return;
        applyVariant(instance.entity, instance.cosmeticId, normalized);
        instance.currentVariant = normalized;
    }

    /**
     * Each known cosmetic id maps to one entity class. Cat, wolf and frog variants are looked up
     * in the level's registries in the default namespace and stay unchanged when the name is not
     * found; rabbit, parrot and axolotl fall back to brown, red-blue and lucy, and fox is red
     * unless the name is snow. Other ids are ignored, and runtime errors are logged to standard
     * error with variant and cosmetic id.
     */
    private static void applyVariant(Entity entity, String cosmeticId, String variant) {
        if (entity == null || variant == null || variant.isBlank()) return;
        Identifier id = Identifier.withDefaultNamespace(variant);
        try {
            switch (cosmeticId) {
                case "pet_cat" -> {
                    if (entity instanceof Cat cat) {
                        cat.registryAccess().lookupOrThrow(Registries.CAT_VARIANT)
                            .get(ResourceKey.create(Registries.CAT_VARIANT, id))
                            .ifPresent(value -> cat.setComponent(DataComponents.CAT_VARIANT, value));
                    }
                }
                case "pet_wolf" -> {
                    if (entity instanceof Wolf wolf) {
                        wolf.registryAccess().lookupOrThrow(Registries.WOLF_VARIANT)
                            .get(ResourceKey.create(Registries.WOLF_VARIANT, id))
                            .ifPresent(value -> wolf.setComponent(DataComponents.WOLF_VARIANT, value));
                    }
                }
                case "pet_rabbit" -> {
                    if (entity instanceof Rabbit rabbit) rabbit.setComponent(DataComponents.RABBIT_VARIANT, switch (variant) {
                        case "white" -> Rabbit.Variant.WHITE;
                        case "black" -> Rabbit.Variant.BLACK;
                        case "white_splotched" -> Rabbit.Variant.WHITE_SPLOTCHED;
                        case "gold" -> Rabbit.Variant.GOLD;
                        case "salt" -> Rabbit.Variant.SALT;
                        default -> Rabbit.Variant.BROWN;
                    });
                }
                case "pet_fox" -> {
                    if (entity instanceof Fox fox) fox.setComponent(DataComponents.FOX_VARIANT,
                        "snow".equals(variant) ? Fox.Variant.SNOW : Fox.Variant.RED);
                }
                case "pet_parrot" -> {
                    if (entity instanceof Parrot parrot) parrot.setComponent(DataComponents.PARROT_VARIANT, switch (variant) {
                        case "blue" -> Parrot.Variant.BLUE;
                        case "green" -> Parrot.Variant.GREEN;
                        case "yellow_blue" -> Parrot.Variant.YELLOW_BLUE;
                        case "gray" -> Parrot.Variant.GRAY;
                        default -> Parrot.Variant.RED_BLUE;
                    });
                }
                case "pet_axolotl" -> {
                    if (entity instanceof Axolotl axolotl) axolotl.setComponent(DataComponents.AXOLOTL_VARIANT, switch (variant) {
                        case "wild" -> Axolotl.Variant.WILD;
                        case "gold" -> Axolotl.Variant.GOLD;
                        case "cyan" -> Axolotl.Variant.CYAN;
                        case "blue" -> Axolotl.Variant.BLUE;
                        default -> Axolotl.Variant.LUCY;
                    });
                }
                case "pet_frog" -> {
                    if (entity instanceof Frog frog) {
                        frog.registryAccess().lookupOrThrow(Registries.FROG_VARIANT)
                            .get(ResourceKey.create(Registries.FROG_VARIANT, id))
                            .ifPresent(value -> frog.setComponent(DataComponents.FROG_VARIANT, value));
                    }
                }
                default -> { }
            }
        } catch (RuntimeException exception) {
            System.err.println("[AmiCosmetics] \u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u0440\u0438\u043c\u0435\u043d\u0438\u0442\u044c \u0440\u0430\u0441\u0446\u0432\u0435\u0442\u043a\u0443 "
                + variant + " \u043a " + cosmeticId + ": " + exception.getMessage());
        }
    }

    /**
     * Simulates the pet in the instance's own coordinates and then copies them onto the entity.
     * Distances for mode changes are horizontal only, measured from the last simulated position,
     * not from the entity.
     */
    private static void updatePet(PetInstance instance, AbstractClientPlayer owner) {
        double dx = owner.getX() - instance.x;
        double dz = owner.getZ() - instance.z;
        double distanceSqr = dx * dx + dz * dz;
        if (distanceSqr > EMERGENCY_TELEPORT_DISTANCE_SQR || Math.abs(owner.getY() - instance.y) > 32.0) {
            teleportToOwner(instance, owner);
            return;
        }

        // Entering return mode clears any idle pause; leaving it starts a 20..55 tick pause and
        // picks a fresh wander target near the owner.
        if (!instance.returning && distanceSqr > RETURN_DISTANCE_SQR) {
            instance.returning = true;
            instance.idleTicks = 0;
        } else if (instance.returning && distanceSqr < STOP_RETURN_DISTANCE_SQR) {
            instance.returning = false;
            instance.idleTicks = ThreadLocalRandom.current().nextInt(20, 56);
            chooseWanderTarget(instance, owner);
        }

        // While returning the target tracks the owner every tick, 0.85 blocks up for flyers and
        // 0.02 up for walkers.
        if (instance.returning) {
            instance.targetX = owner.getX();
            instance.targetZ = owner.getZ();
            instance.targetY = owner.getY() + (instance.definition.flying ? 0.85 : 0.02);
        } else if (instance.idleTicks > 0) {
            instance.idleTicks--;
        } else {
            // A new wander target is picked when the wander timer runs out or the pet is within
            // about 0.28 blocks of the old one (0.08 squared); only the arrival case adds an
            // 18..60 tick pause.
            double targetDistanceSqr = square(instance.targetX - instance.x) + square(instance.targetZ - instance.z);
            if (--instance.wanderTicks <= 0 || targetDistanceSqr < 0.08) {
                if (targetDistanceSqr < 0.08) instance.idleTicks = ThreadLocalRandom.current().nextInt(18, 61);
                chooseWanderTarget(instance, owner);
            }
        }

        double toTargetX = instance.targetX - instance.x;
        double toTargetY = instance.targetY - instance.y;
        double toTargetZ = instance.targetZ - instance.z;
        double targetDistanceSqr = toTargetX * toTargetX + toTargetY * toTargetY + toTargetZ * toTargetZ;
        instance.previousX = instance.x;
        instance.previousY = instance.y;
        instance.previousZ = instance.z;

        double horizontalDistance = Math.sqrt(toTargetX * toTargetX + toTargetZ * toTargetZ);
        // Zero when wandering but paused or already within 0.08 blocks; while returning, 0.34
        // beyond 12 blocks (144 squared) and 0.18 otherwise; else the fly or walk speed.
        double speed = (!instance.returning && (instance.idleTicks > 0 || horizontalDistance < 0.08)) ? 0.0
            : instance.returning ? (distanceSqr > 12.0 * 12.0 ? FAST_RETURN_SPEED : RETURN_SPEED)
            : instance.definition.flying ? FLY_SPEED : WALK_SPEED;
        // Slow down smoothly when approaching a wander target.
        if (!instance.returning && horizontalDistance < 0.75) {
            // For example 0.375 blocks from the target halves the walk speed to 0.0425.
            speed *= Math.max(0.0, horizontalDistance / 0.75);
        }

        // Unit direction to the target times speed; the 0.0001 guard avoids dividing by a zero
        // distance.
        double desiredX = horizontalDistance > 0.0001 ? toTargetX / horizontalDistance * speed : 0.0;
        double desiredZ = horizontalDistance > 0.0001 ? toTargetZ / horizontalDistance * speed : 0.0;
        // Starting still with a desired walk of 0.085, the first tick reaches 0.085 * 0.16 =
        // 0.0136 and each later tick closes 16% of what remains.
        double acceleration = speed < Math.hypot(instance.velocityX, instance.velocityZ) ? BRAKING : ACCELERATION;
        instance.velocityX += (desiredX - instance.velocityX) * acceleration;
        instance.velocityZ += (desiredZ - instance.velocityZ) * acceleration;
        if (instance.definition.flying) {
            // Flyers ease vertically towards 12% of the height gap, clamped to 0.08 per tick, and
            // move freely without collision checks.
            double desiredY = Math.max(-0.08, Math.min(0.08, toTargetY * 0.12));
            instance.velocityY += (desiredY - instance.velocityY) * 0.16;
            instance.x += instance.velocityX;
            instance.y += instance.velocityY;
            instance.z += instance.velocityZ;
        } else {
            // Walkers move through block collision with gravity and step-up.
            moveOnTerrain(instance);
        }
        double movedDistance = Math.hypot(instance.x - instance.previousX, instance.z - instance.previousZ);
        // Actual travel relative to walk speed drives the walk animation: 0.0425 blocks moved
        // gives 0.5, and anything at or above 0.085 gives 1.
        instance.speed = (float) Math.min(1.0, movedDistance / WALK_SPEED);
        instance.animation += instance.speed * 0.9f;
        // The facing only turns when the pet actually moved, so a pet standing still keeps its
        // last heading; subtracting 90 turns the atan2 angle, measured from +X, into the yaw used
        // by setRotation, turning at most 7 degrees per tick.
        if (movedDistance > 0.004) {
            float targetYaw = (float) (Math.toDegrees(Math.atan2(instance.velocityZ, instance.velocityX)) - 90.0);
            instance.yaw = approachDegrees(instance.yaw, targetYaw, 7.0f);
        }

        Entity entity = instance.entity;
        // Old and previous positions are set to the start of this tick so the renderer
        // interpolates smoothly between the two simulated positions.
        entity.xo = instance.previousX;
        entity.yo = instance.previousY;
        entity.zo = instance.previousZ;
        entity.xOld = instance.previousX;
        entity.yOld = instance.previousY;
        entity.zOld = instance.previousZ;
        entity.setPos(instance.x, instance.y, instance.z);
        entity.setDeltaMovement(instance.x - instance.previousX, instance.y - instance.previousY, instance.z - instance.previousZ);
        // Rotation is set before tickClientAi because the manual head look there writes the head
        // yaw on top of this body yaw.
        setRotation(entity, instance.yaw);
        tickClientAi(instance, owner, movedDistance);
        if (entity instanceof LivingEntity living) {
            living.calculateEntityAnimation(instance.definition.flying);
        }
    }

    /**
     * Positions the entity at the simulated point so its bounding box is current, applies gravity
     * of 0.08 per tick down to a limit of -0.8, and clips the requested move against the level's
     * blocks.
     */
    private static void moveOnTerrain(PetInstance instance) {
        Entity entity = instance.entity;
        entity.setPos(instance.x, instance.y, instance.z);
        AABB box = entity.getBoundingBox();
        instance.velocityY = Math.max(-0.8, instance.velocityY - 0.08);
        Vec3 requested = new Vec3(instance.velocityX, instance.velocityY, instance.velocityZ);
        Vec3 movement = Entity.collideBoundingBox(entity, requested, box, instance.level, List.of());
        // Landed means a downward move was cut short by something below.
        boolean landed = requested.y < 0.0 && movement.y > requested.y + 1.0e-7;
        boolean hitHorizontally = movement.horizontalDistanceSqr() + 1.0e-7 < requested.horizontalDistanceSqr();
        // Blocked horizontally: try stepping up, across and back down onto the obstacle.
        if (hitHorizontally && (entity.onGround() || landed)) {
            Vec3 stepUp = Entity.collideBoundingBox(entity, new Vec3(0.0, 1.05, 0.0), box, instance.level, List.of());
            Vec3 stepAcross = Entity.collideBoundingBox(entity, new Vec3(requested.x, 0.0, requested.z), box.move(stepUp), instance.level, List.of());
            Vec3 stepDown = Entity.collideBoundingBox(entity, new Vec3(0.0, -stepUp.y - 0.08, 0.0), box.move(stepUp).move(stepAcross), instance.level, List.of());
            // The step is kept only if it moves further horizontally than the blocked move and the
            // step down was stopped by ground rather than falling its full length.
            if (stepAcross.horizontalDistanceSqr() > movement.horizontalDistanceSqr() + 1.0e-7 && stepDown.y > -stepUp.y - 0.08 + 1.0e-7) {
                movement = stepUp.add(stepAcross).add(stepDown);
                landed = true;
            }
        }
        instance.x += movement.x;
        instance.y += movement.y;
        instance.z += movement.z;
        entity.setOnGround(landed);
        // Vertical velocity resets on landing or whenever collision changed the vertical move,
        // such as hitting a ceiling.
        if (landed || Math.abs(movement.y - requested.y) > 1.0e-7) instance.velocityY = 0.0;
        // Horizontal velocity becomes what was actually moved, so pushing into a wall does not
        // build up speed.
        instance.velocityX = movement.x;
        instance.velocityZ = movement.z;
    }

    /**
     * For mobs, runs the vanilla sensing, goal, navigation, movement, jump and look logic on the
     * client; bees always skip it, and the first runtime error switches that pet to manual look
     * for good, stopping navigation and logging to standard error. Frogs and axolotls also get
     * their movement-dependent animation states driven here.
     */
    private static void tickClientAi(PetInstance instance, AbstractClientPlayer owner, double movedDistance) {
        if (!(instance.entity instanceof Mob mob)) return;
        if (mob instanceof Bee) instance.aiDisabled = true;
        if (!instance.aiDisabled) {
            try {
                mob.getSensing().tick();
                mob.getGoalSelector().tick();
                mob.getNavigation().tick();
                mob.getMoveControl().tick();
                mob.getJumpControl().tick();
                updateVanillaLookTarget(instance, owner, mob);
                mob.getLookControl().tick();
            } catch (RuntimeException exception) {
                instance.aiDisabled = true;
                mob.getNavigation().stop();
                System.err.println("[AmiCosmetics] \u041a\u043b\u0438\u0435\u043d\u0442\u0441\u043a\u0438\u0439 AI \u043f\u0438\u0442\u043e\u043c\u0446\u0430 "
                    + instance.cosmeticId
                    + " \u043e\u0442\u043a\u043b\u044e\u0447\u0451\u043d \u043f\u043e\u0441\u043b\u0435 \u043e\u0448\u0438\u0431\u043a\u0438: "
                    + exception.getMessage());
            }
        }
        if (instance.aiDisabled) tickManualLook(instance, mob);
        // Movement above 0.012 blocks per tick counts as moving for these animations.
        boolean moving = movedDistance > 0.012;
        if (mob instanceof Frog frog) {
            frog.jumpAnimationState.animateWhen(moving, frog.tickCount);
            // A standing frog croaks when its counter runs out, first after 80 ticks and then
            // every 100..240; moving stops the croak.
            if (!moving && --instance.specialAnimationTicks <= 0) {
                frog.croakAnimationState.startIfStopped(frog.tickCount);
                instance.specialAnimationTicks = ThreadLocalRandom.current().nextInt(100, 241);
            } else if (moving) frog.croakAnimationState.stop();
        } else if (mob instanceof Axolotl axolotl) {
            axolotl.walkAnimationState.animateWhen(moving, axolotl.tickCount);
            axolotl.idleOnGroundAnimationState.animateWhen(!moving, axolotl.tickCount);
        }
    }

    /**
     * lookTicks starts at 0, so the first call picks a target at once; afterwards one time in
     * three the mob looks at its owner, otherwise at a random point 3 blocks away and 0.1..1.1
     * blocks up, holding it for 35..100 ticks.
     */
    private static void updateVanillaLookTarget(PetInstance instance, AbstractClientPlayer owner, Mob mob) {
        if (--instance.lookTicks <= 0) {
            ThreadLocalRandom random = ThreadLocalRandom.current();
            if (random.nextInt(3) == 0) {
                mob.getLookControl().setLookAt(owner, 12.0f, 24.0f);
            } else {
                double angle = random.nextDouble(Math.PI * 2.0);
                mob.getLookControl().setLookAt(instance.x + Math.cos(angle) * 3.0, instance.y + random.nextDouble(0.1, 1.1), instance.z + Math.sin(angle) * 3.0, 10.0f, 20.0f);
            }
            instance.lookTicks = random.nextInt(35, 101);
        }
    }

    /**
     * Picks a head offset within 38 degrees of yaw and 12 of pitch, turns the head yaw towards it
     * by 2.5 degrees a tick and eases pitch by 12% a tick, relative to the body yaw.
     */
    private static void tickManualLook(PetInstance instance, Mob mob) {
        if (--instance.lookTicks <= 0) {
            ThreadLocalRandom random = ThreadLocalRandom.current();
            instance.targetHeadYaw = random.nextFloat(-38.0f, 38.0f);
            instance.targetHeadPitch = random.nextFloat(-12.0f, 12.0f);
            instance.lookTicks = random.nextInt(35, 101);
        }
        instance.headYaw = approachDegrees(instance.headYaw, instance.targetHeadYaw, 2.5f);
        instance.headPitch += (instance.targetHeadPitch - instance.headPitch) * 0.12f;
        mob.yHeadRotO = mob.yHeadRot;
        mob.yHeadRot = instance.yaw + instance.headYaw;
        mob.setXRot(instance.headPitch);
        // Once the head has nearly reached its target, the wait before the next target is cut to
        // at most 8 ticks.
        if (Math.abs(instance.targetHeadYaw - instance.headYaw) < 1.0f
            && Math.abs(instance.targetHeadPitch - instance.headPitch) < 0.7f) {
            instance.lookTicks = Math.min(instance.lookTicks, 8);
        }
    }

    /**
     * Picks a point 0.55 to just under 2.35 blocks from the owner at a random angle, 0.55..1.15
     * blocks up for flyers and 0.02 for walkers, valid for 90..180 ticks.
     */
    private static void chooseWanderTarget(PetInstance instance, AbstractClientPlayer owner) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        double angle = random.nextDouble(0.0, Math.PI * 2.0);
        double distance = random.nextDouble(0.55, ROAM_RADIUS);
        instance.targetX = owner.getX() + Math.cos(angle) * distance;
        instance.targetZ = owner.getZ() + Math.sin(angle) * distance;
        instance.targetY = owner.getY() + (instance.definition.flying ? random.nextDouble(0.55, 1.15) : 0.02);
        instance.wanderTicks = random.nextInt(90, 181);
    }

    /**
     * Places the pet on its owner with previous positions equal to current ones, so no
     * interpolation streak is drawn, clears velocity, and starts a short 12..30 tick pause before
     * wandering.
     */
    private static void teleportToOwner(PetInstance instance, AbstractClientPlayer owner) {
        double targetY = owner.getY() + (instance.definition.flying ? 0.85 : 0.02);
        instance.x = instance.previousX = owner.getX();
        instance.y = instance.previousY = targetY;
        instance.z = instance.previousZ = owner.getZ();
        instance.velocityX = 0.0;
        instance.velocityY = 0.0;
        instance.velocityZ = 0.0;
        instance.speed = 0.0f;
        instance.returning = false;
        instance.idleTicks = ThreadLocalRandom.current().nextInt(12, 31);
        chooseWanderTarget(instance, owner);
        Entity entity = instance.entity;
        entity.xo = instance.x;
        entity.yo = instance.y;
        entity.zo = instance.z;
        entity.xOld = instance.x;
        entity.yOld = instance.y;
        entity.zOld = instance.z;
        entity.setDeltaMovement(0.0, 0.0, 0.0);
        entity.setPos(instance.x, instance.y, instance.z);
    }

    private static double square(double value) {
        return value * value;
    }

    /**
     * Only removes the entity if the level still maps its id to this same object, so another
     * entity holding that id is never discarded.
     */
    private static void removePet(PetInstance instance) {
        if (instance.level.getEntity(instance.entity.getId()) == instance.entity) {
            instance.level.removeEntity(instance.entity.getId(), Entity.RemovalReason.DISCARDED);
        }
    }

    // Moves an angle towards the target along the shortest arc, by at most maxStep degrees.
    private static float approachDegrees(float current, float target, float maxStep) {
        // Worked example: current 350 and target 10 give ((10 - 350) % 360 + 540) % 360 - 180 = 20,
        // so the turn goes 20 degrees forward across 360 rather than 340 degrees back.
        float delta = ((target - current) % 360.0f + 540.0f) % 360.0f - 180.0f;
        return current + Math.max(-maxStep, Math.min(maxStep, delta));
    }

    /**
     * Saves the previous body and head rotations before overwriting them so rendering
     * interpolates, and locks body and head to the same yaw with zero pitch.
     */
    private static void setRotation(Entity entity, float yaw) {
        entity.yRotO = entity.getYRot();
        entity.setYRot(yaw);
        entity.setXRot(0.0f);
        if (entity instanceof LivingEntity living) {
            living.yBodyRotO = living.yBodyRot;
            living.yHeadRotO = living.yHeadRot;
            living.yBodyRot = yaw;
            living.yHeadRot = yaw;
        }
    }

    /**
     * Returns null when the type is not found or cannot be created. The entity is silent, without
     * gravity and with noPhysics set, since movement is simulated here; mobs keep AI enabled for
     * tickClientAi, ageable mobs become babies, and the definition scale is applied at once.
     */
    private static Entity createEntity(ClientLevel level, Definition definition) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(definition.entityId);
        if (type == null) return null;
        Entity entity = type.create(level, EntitySpawnReason.LOAD);
        if (entity == null) return null;
        entity.noPhysics = true;
        entity.setNoGravity(true);
        entity.setSilent(true);
        if (entity instanceof Mob mob) {
            mob.setNoAi(false);
            mob.setPersistenceRequired();
        }
        if (entity instanceof AgeableMob ageable) ageable.setBaby(true);
        if (entity instanceof LivingEntity living) {
            AttributeInstance scaleAttribute = living.getAttribute(Attributes.SCALE);
            if (scaleAttribute != null) scaleAttribute.setBaseValue(definition.scale);
        }
        return entity;
    }

    /**
     * Missing or non-primitive values yield an empty string, which the id pattern in syncCatalog
     * then rejects.
     */
    private static String text(JsonObject json, String key) {
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : "";
    }

    /**
     * Scale is already clamped to 0.25..2.0; flying chooses hover heights and movement free of
     * collision.
     */
    private record Definition(Identifier entityId, double scale, boolean flying) { }

    /**
     * Simulation state for one pet: x, y and z are the position of record and are copied onto the
     * entity each tick; the targets, counters and head angles drive wandering, returning and
     * looking.
     */
    private static final class PetInstance {
        final String cosmeticId;
        final Definition definition;
        final ClientLevel level;
        final Entity entity;
        double x;
        double y;
        double z;
        double previousX;
        double previousY;
        double previousZ;
        float yaw;
        float speed;
        float animation;
        double targetX;
        double targetY;
        double targetZ;
        int wanderTicks;
        int idleTicks;
        boolean returning;
        double velocityX;
        double velocityY;
        double velocityZ;
        int lookTicks;
        int specialAnimationTicks = 80;
        boolean aiDisabled;
        String currentVariant = "";
        /**
         * -1 can never match a clamped scale, so the first updateScale always writes the
         * attribute.
         */
        double currentScale = -1.0;
        float headYaw;
        float headPitch;
        float targetHeadYaw;
        float targetHeadPitch;

        /**
         * Targets start at the spawn point, so on the first wander tick the zero wander timer and
         * zero target distance together pick a new target and an 18..60 tick pause.
         */
        PetInstance(String cosmeticId, Definition definition, ClientLevel level, Entity entity, double x, double y, double z) {
            this.cosmeticId = cosmeticId;
            this.definition = definition;
            this.level = level;
            this.entity = entity;
            this.x = x;
            this.y = y;
            this.z = z;
            this.previousX = x;
            this.previousY = y;
            this.previousZ = z;
            this.targetX = x;
            this.targetY = y;
            this.targetZ = z;
        }
    }
}
