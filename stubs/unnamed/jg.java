// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Kind of a ray hit; a is a block. */
public enum jg {
    a
}
