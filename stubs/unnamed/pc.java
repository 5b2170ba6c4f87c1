// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Player controller: uses the held item, gives the reach. */
public class pc {
    public void a(dc player, fd world, iz item) {
        String use = "use slot " + player.c.c + " item " + item.c;
        if (player instanceof tk) ((tk) player).bN.send(use);
        else System.out.println(use);
    }

    public float b() {
        return 4.5F;
    }
}
