/*
 * Turns screen touches into block placing and mining. Another writer appends fixed-size records to
 * the file named by the system property veil.android.blockTouch. tick reads new records into a
 * one-shot place touch and a held mine touch. capture runs during rendering with the current GL
 * matrices, unprojects each touch into a ray and finds the block that ray hits within reach.
 * prepare then clicks the place target once and keeps mining the touched block by swapping
 * client.y, which restore must put back afterwards.
 */
package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import net.minecraft.client.Minecraft;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLU;

public final class VeilMobileBlockTouch {
    /**
     * Read once when the class loads. When it is null, the touch path is off.
     */
    private static final String EVENTS =
            System.getProperty("veil.android.blockTouch");
    private static final int PLACE = 1;
    private static final int MINE = 2;
    private static final int RELEASE = 3;
    /**
     * One int and two floats, four bytes each.
     */
    private static final int RECORD_SIZE = 12;

    private static RandomAccessFile input;
    /**
     * Set after an I/O failure and never cleared, so touches stay off for the rest of the run.
     */
    private static boolean unavailable;
    private static Method click;
    /**
     * place is a one-shot touch consumed by prepare. mine lasts until a RELEASE record arrives or
     * the level, player or playing state changes.
     */
    private static Touch place;
    private static Touch mine;
    /**
     * The block last clicked for mining. Button 0 is clicked again only when the mine hit moves to
     * a different block.
     */
    private static vf lastMine;
    /**
     * The client.y value saved by prepare while replacing is true, and put back by restore.
     */
    private static vf savedHit;
    private static boolean replacing;
    /**
     * Records whether the last prepare came with attack set. While it does, highlight returns
     * client.y instead of the touch target.
     */
    private static boolean manualAttack;
    private static fd level;
    private static dc player;
    /**
     * Direct buffers, allocated on the first capture and then reused. point receives each
     * unprojected position.
     */
    private static FloatBuffer model;
    private static FloatBuffer projection;
    private static FloatBuffer point;
    private static IntBuffer viewport;

    private VeilMobileBlockTouch() {}

    /**
     * Unbounded while playing with no screen open, otherwise 200. Without the property it is
     * always 200.
     */
    public static long mouseInputWindow(Minecraft client) {
        return EVENTS != null && client.N && client.r == null
                ? Long.MAX_VALUE
                : 200L;
    }

    /**
     * Touches are dropped when the level or player object changes or play stops. Records read at
     * that time are discarded, so a stale touch never acts in the new state.
     */
    public static void tick(Minecraft client) {
        if (EVENTS == null || unavailable) return;
        boolean sameLevel =
                level == client.f && player == client.h;
        boolean playing = playing(client);
        if (!sameLevel || !playing) {
            mine = null;
            place = null;
            lastMine = null;
        }
        level = client.f;
        player = client.h;
        readEvents(sameLevel && playing);
    }

    private static boolean playing(Minecraft client) {
        return client.N
                && client.r == null
                && client.h != null
                && client.f != null;
    }

    /**
     * Takes the normal attack flag, and returns it unchanged when touch input is off. A manual
     * attack wins over touch mining. Otherwise it returns true only while client.y has been
     * replaced, which the caller must undo with restore.
     */
    public static boolean prepare(Minecraft client, boolean attack) {
        if (EVENTS == null || unavailable || !playing(client)) {
            return attack;
        }
        manualAttack = attack;
        if (attack) {
            lastMine = null;
            return true;
        }
        // A resolved place touch gets one attempt and is then discarded whether or not it clicked.
        // An unresolved one waits for capture.
        if (place != null && place.resolved) {
            iz stack = client.h.c.b();
            // Item 543 needs VeilReinforcedClient.canApply at the hit block. Any other item id
            // must index a non-null uu.m entry and pass canPlace.
            if (stack != null
                    && ((stack.c == 543
                                    && place.hit != null
                                    && VeilReinforcedClient.canApply(
                                            client.f,
                                            place.hit.b,
                                            place.hit.c,
                                            place.hit.d))
                            || (stack.c > 0
                                    && stack.c < uu.m.length
                                    && uu.m[stack.c] != null
                                    && canPlace(
                                            client.f,
                                            place.hit,
                                            place.supportId)))) {
                click(client, place.hit, 1);
            }
            place = null;
        }
        // mine.hit stays null until capture resolves it, or when the ray hit nothing.
        if (mine == null || mine.hit == null || client.r != null) {
            lastMine = null;
            return false;
        }
        vf hit = mine.hit;
        // A block id of 0 at the hit stops mining and clears lastMine, so the next block touched
        // counts as new.
        if (client.f.a(hit.b, hit.c, hit.d) == 0) {
            lastMine = null;
            return false;
        }
        // Button 0 is clicked once per block. Later frames only substitute client.y and return
        // true.
        if (!sameBlock(lastMine, hit)) {
            click(client, hit, 0);
        }
        lastMine = hit;
        savedHit = client.y;
        client.y = hit;
        replacing = true;
        return true;
    }

    /**
     * During touch mining it shows the touched block only after it has been clicked, and returns
     * null before that instead of client.y.
     */
    public static vf highlight(Minecraft client) {
        if (EVENTS == null || manualAttack || mine == null
                || client.r != null || !client.N) {
            return client.y;
        }
        return mine.hit != null && sameBlock(lastMine, mine.hit)
                ? mine.hit
                : null;
    }

    public static void restore(Minecraft client) {
        // Does nothing unless prepare swapped client.y.
        if (!replacing) return;
        client.y = savedHit;
        savedHit = null;
        replacing = false;
    }

    public static void capture(Minecraft client, float partialTicks) {
        // The GL model-view and projection matrices are read as they stand, so this must run while
        // they hold the world view. The viewport covers the whole client.d by client.e window.
        if (EVENTS == null
                || (place == null && mine == null)
                || client.r != null
                || client.i == null
                || client.h == null
                || client.f == null
                || client.d <= 0
                || client.e <= 0) {
            return;
        }
        if (model == null) {
            model = BufferUtils.createFloatBuffer(16);
            projection = BufferUtils.createFloatBuffer(16);
            point = BufferUtils.createFloatBuffer(3);
            viewport = BufferUtils.createIntBuffer(4);
        }
        model.clear();
        projection.clear();
        GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, model);
        GL11.glGetFloat(GL11.GL_PROJECTION_MATRIX, projection);
        viewport.put(0, 0).put(1, 0)
                .put(2, client.d).put(3, client.e);
        bt position = client.h.e(partialTicks);
        ls camera = client.i;
        // Interpolates camera.bl..bn toward camera.aM..aO by partialTicks: at 0.5, values 10 and
        // 12 give 11.
        bt view = bt.b(
                camera.bl + (camera.aM - camera.bl) * partialTicks,
                camera.bm + (camera.aN - camera.bm) * partialTicks,
                camera.bn + (camera.aO - camera.bn) * partialTicks);
        // A place touch is resolved only once, but a mine touch is re-resolved every frame so its
        // target follows camera movement.
        if (place != null && !place.resolved) {
            resolve(client, position, view, place);
        }
        if (mine != null) {
            resolve(client, position, view, mine);
        }
    }

    private static void resolve(
            Minecraft client,
            bt position,
            bt view,
            Touch touch) {
        // Marked resolved before any early return, so a failed unprojection leaves hit null
        // instead of retrying.
        touch.resolved = true;
        touch.hit = null;
        float x = touch.x * client.d;
        // GL window y grows upward, so the touch y is flipped: with a height of 800, a touch at y
        // 0.25 becomes 600.
        float y = (1F - touch.y) * client.e;
        // Unprojecting at depths 0 and 0.8 gives two points on the touch ray. Their difference is
        // the direction, whose length blockAlongRay normalises away.
        if (!unproject(x, y, 0F)) return;
        float nearX = point.get(0);
        float nearY = point.get(1);
        float nearZ = point.get(2);
        if (!unproject(x, y, 0.8F)) return;
        double directionX = point.get(0) - nearX;
        double directionY = point.get(1) - nearY;
        double directionZ = point.get(2) - nearZ;
        bt start = view.c(nearX, nearY, nearZ);
        touch.hit = blockAlongRay(
                client.f,
                position,
                start,
                directionX,
                directionY,
                directionZ,
                client.c.b(),
                touch.placement);
        // The id of the hit block is stored so canPlace can refuse if that block changes before
        // prepare runs.
        if (touch.placement && touch.hit != null) {
            vf hit = touch.hit;
            touch.supportId = client.f.a(hit.b, hit.c, hit.d);
        }
    }

    /**
     * Casts from start along the normalised direction to the point exactly reach away from
     * position, so the ray ends on that sphere whatever the offset between start and position. It
     * keeps a hit only if its a equals jg.a and its f.c(position) is within reach squared plus
     * 1e-6.
     */
    static vf blockAlongRay(
            fd world,
            bt position,
            bt start,
            double directionX,
            double directionY,
            double directionZ,
            double reach,
            boolean targetSupport) {
        double length =
                Math.sqrt(directionX * directionX
                        + directionY * directionY
                        + directionZ * directionZ);
        // The negated comparison also rejects NaN, which fails every comparison.
        if (!(length > 0) || Double.isInfinite(length)) return null;
        double x = directionX / length;
        double y = directionY / length;
        double z = directionZ / length;
        double eyeX = start.a - position.a;
        double eyeY = start.b - position.b;
        double eyeZ = start.c - position.c;
        // distance is the positive root of |eye + t·dir|² = reach². With eye 1 unit ahead along
        // the ray and reach 4, insideSquare is 16 - 1 + 1 = 16 and distance is 4 - 1 = 3.
        double along = eyeX * x + eyeY * y + eyeZ * z;
        double limit = reach * reach;
        double insideSquare =
                limit
                        - (eyeX * eyeX + eyeY * eyeY + eyeZ * eyeZ)
                        + along * along;
        // A negative value means the line of the ray misses the reach sphere.
        if (!(insideSquare >= 0)) return null;
        double distance = Math.sqrt(insideSquare) - along;
        // A non-positive distance means the sphere boundary lies behind start.
        if (!(distance > 0)) return null;
        vf hit =
                world.a(
                        start,
                        start.c(x * distance, y * distance, z * distance),
                        false,
                        targetSupport);
        return hit != null
                        && hit.a == jg.a
                        && hit.f.c(position) <= limit + 1.0E-6
                ? hit
                : null;
    }

    /**
     * Needs a hit whose a is jg.a, on face 0 to 5, whose block id still equals blockId, and whose
     * uu.m entry gives a non-null result from e. The neighbour on that face, such as (10, 65, 10)
     * for face 1 at (10, 64, 10), must not hold a wb.
     */
    static boolean canPlace(fd world, vf hit, int blockId) {
        if (hit == null || hit.a != jg.a || hit.e < 0 || hit.e > 5) {
            return false;
        }
        if (blockId <= 0) return false;
        int x = hit.b;
        int y = hit.c;
        int z = hit.d;
        if (world.a(x, y, z) != blockId
                || uu.m[blockId] == null
                || uu.m[blockId].e(world, x, y, z) == null) {
            return false;
        }
        switch (hit.e) {
            case 0:
                y--;
                break;
            case 1:
                y++;
                break;
            case 2:
                z--;
                break;
            case 3:
                z++;
                break;
            case 4:
                x--;
                break;
            case 5:
                x++;
                break;
            default:
                break;
        }
        // An id with no uu.m entry gives null, which is not a wb, so that neighbour passes.
        return !(uu.m[world.a(x, y, z)] instanceof wb);
    }

    private static boolean unproject(float x, float y, float z) {
        // The result is written into point, and GLU's success flag is returned.
        point.clear();
        return GLU.gluUnProject(
                x,
                y,
                z,
                model,
                projection,
                viewport,
                point);
    }

    /**
     * Runs Minecraft's declared a(int) with client.y temporarily set to hit, so the normal action
     * applies to the touched block. finally restores the previous value even when the call fails,
     * and reflection failures are rethrown as IllegalStateException.
     */
    private static void click(
            Minecraft client,
            vf hit,
            int button) {
        vf previous = client.y;
        client.y = hit;
        try {
            if (click == null) {
                click =
                        Minecraft.class.getDeclaredMethod(
                                "a", int.class);
                click.setAccessible(true);
            }
            click.invoke(client, button);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(
                    "Could not run the normal touch block action",
                    exception);
        } finally {
            client.y = previous;
        }
    }

    /**
     * Compares block coordinates only, not the face. left may be null, but right must not be.
     */
    private static boolean sameBlock(vf left, vf right) {
        return left != null
                && left.b == right.b
                && left.c == right.c
                && left.d == right.d;
    }

    // Each record is an int action followed by normalized float x and y.
    private static void readEvents(boolean allowed) {
        // RandomAccessFile reads big-endian. The loop stops before a trailing partial record and
        // leaves the pointer there, so that record is read once it is complete. Records read while
        // not allowed are skipped, but the pointer still advances past them.
        try {
            if (input == null) {
                input = new RandomAccessFile(EVENTS, "r");
            }
            long size = input.length();
            while (input.getFilePointer() <= size - RECORD_SIZE) {
                int action = input.readInt();
                float x = input.readFloat();
                float y = input.readFloat();
                if (!allowed) continue;
                // RELEASE stops mining whatever its coordinates. PLACE and MINE records outside 0
                // to 1 are ignored, and within one read the latest of each wins.
                if (action == RELEASE) {
                    mine = null;
                    lastMine = null;
                } else if (x >= 0 && x <= 1 && y >= 0 && y <= 1) {
                    if (action == PLACE) {
                        place = new Touch(x, y, true);
                    }
                    if (action == MINE) {
                        mine = new Touch(x, y, false);
                        lastMine = null;
                    }
                }
            }
        } catch (IOException exception) {
            // Any read failure, including a missing file on the first open, turns the feature off
            // for good.
            unavailable = true;
            System.err.println(
                    "Could not read Android block touches: "
                            + exception);
        }
    }

    /**
     * A normalised touch point. placement selects the support flag for the ray cast and the
     * recording of supportId, and resolve writes resolved and hit.
     */
    private static final class Touch {
        final float x;
        final float y;
        final boolean placement;
        boolean resolved;
        vf hit;
        int supportId;

        Touch(float x, float y, boolean placement) {
            this.x = x;
            this.y = y;
            this.placement = placement;
        }
    }
}
