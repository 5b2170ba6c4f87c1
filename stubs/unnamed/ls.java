// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Entity seen by the camera: bl bm bn previous, aM aN aO current eye position, yaw and pitch in degrees. */
public class ls {
    public double bl, bm, bn, aM, aN, aO;
    public float yaw, pitch;

    public void moveTo(double x, double y, double z) {
        bl = aM = x;
        bm = aN = y;
        bn = aO = z;
    }
}
