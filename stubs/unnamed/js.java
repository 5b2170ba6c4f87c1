// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Recipe data handed to VeilNotesClient.populate. */
public class js {
}
