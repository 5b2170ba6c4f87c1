/*
 * Exercises the magic guide's layout for every combination of the three volumes, its page
 * stacking, index fallbacks, splitting when paper is shorter, private word wrapping and the error
 * when a label would leave the paper. The ritual square's shape per level is checked here too,
 * through RitualPattern.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import veil.ritual.RitualPattern;

class VeilMagicGuideTest {
    private static final sj FONT = new sj();

    /**
     * Lays out paper at x 33, y 10 and width 360, with the second vertical value 16 px above the
     * bottom, as GuiVeilNote passes it.
     */
    private static VeilMagicGuide guide(int height, int volumes) {
        VeilMagicGuide guide = new VeilMagicGuide();
        guide.layout(FONT, 33, 10, 360, height, 0, 10 + height - 16, volumes);
        return guide;
    }

    @Test
    void layoutGivesTheLeavesOfTheLearnedVolumesAndEveryLeafStaysOnPaper() throws Exception {
        Host.window();
        Minecraft client = Host.client(false);
        // All eight masks of three volume bits. Each leaf must belong to a learned volume, and
        // draw must not throw for any of them.
        for (int mask = 0; mask < 8; mask++) {
            VeilMagicGuide guide = guide(220, mask);
            for (int index = 0; index < guide.size(); index++) {
                assertTrue((mask & 1 << guide.volume(index) - 1) != 0);
                guide.draw(client, index);
            }
            for (int volume = 1; volume <= 3; volume++)
                assertEquals((mask & 1 << volume - 1) != 0, guide.size() > 0 && guide.volume(guide.first(volume)) == volume);
        }
        // An empty guide still draws leaf 0, the leaf GuiVeilNote.turn allows when the guide has
        // no leaves.
        guide(220, 0).draw(client, 0);
    }

    @Test
    void volumePageStacksItsBlocks() throws Exception {
        Host.window();
        VeilMagicGuide guide = guide(220, 1);
        List<VeilMagicGuide.EntryBlock> blocks = new ArrayList<VeilMagicGuide.EntryBlock>();
        guide.collectVolumeBlocks(Host.client(false), FONT, 1, 150, blocks);
        int sum = 0;
        for (VeilMagicGuide.EntryBlock block : blocks) sum += block.height();
        // The right page reports the total height of its stacked blocks at width 150.
        assertEquals(sum, guide.drawVolumeRightPage(Host.client(false), FONT, 1, 250, 0, 150));
        assertTrue(blocks.get(blocks.size() - 3).forceBreakBefore(), "second topic starts a page");
    }

    @Test
    void wrappingIndexFallbacksAndSplitRecipes() throws Exception {
        VeilMagicGuide guide = guide(220, 2);
        // Mask 2 holds only volume 2, yet asking for volume 1 falls back to leaf 0. Volume 3 with
        // part 9 falls back to the last leaf.
        assertEquals(0, guide.first(1));
        assertEquals(0, guide.index(1, 0));
        assertEquals(guide.size() - 1, guide.index(3, 9));
        VeilMagicGuide tall = guide(220, 1);
        VeilMagicGuide low = guide(150, 1);
        // Lowering the paper from 220 to 150 gives volume 1 exactly one more part.
        assertEquals(tall.partsOf(1) + 1, low.partsOf(1), "split recipes get a second leaf");
        java.lang.reflect.Method wrap = VeilMagicGuide.class.getDeclaredMethod("wrap", String.class, int.class);
        wrap.setAccessible(true);
        // wrap is private and reached through reflection. At width 24 the second word does not fit
        // on one line and is split.
        assertEquals(java.util.Arrays.asList("абв", "гдеж", "з"), wrap.invoke(tall, "абв гдежз", 24));
    }

    @Test
    void labelLeavingThePaperThrows() throws Exception {
        Host.window();
        // Paper 60 px high with all three volumes is too short for the first leaf's label.
        VeilMagicGuide guide = guide(60, 7);
        assertThrows(IllegalStateException.class, () -> guide.draw(Host.client(false), 0));
    }

    @Test
    void ritualPatternPerLevel() {
        // Expected radii for levels 1 to 3. The checks below cover the centre, a border corner,
        // the first square outside and the ring-3 pedestal on the axis.
        int[] radius = {4, 6, 10};
        for (int level = 1; level <= 3; level++) {
            int r = RitualPattern.radius(level);
            assertEquals(radius[level - 1], r);
            assertEquals('C', RitualPattern.at(level, 0, 0));
            assertEquals('L', RitualPattern.at(level, r, -r));
            assertEquals('.', RitualPattern.at(level, r + 1, 0));
            assertEquals(level == 1 ? 'A' : (char) ('0' + level), RitualPattern.at(level, 0, 3));
        }
        // At level 3, (7, 0) is on the axis, 7 < 10, and (7 - 3) / 2 = 2 < 3, so it is a pedestal.
        assertEquals('A', RitualPattern.at(3, 7, 0));
        assertEquals('O', RitualPattern.at(1, 1, 1));
        assertEquals(-1, RitualPattern.offeringIndex(2, 0));
        // (0, -1) is offering index 0, an even index, so tier 2. (1, 1) is index 3, so tier 3.
        assertEquals(2, RitualPattern.offeringTier(RitualPattern.offeringIndex(0, -1)));
        assertEquals(3, RitualPattern.offeringTier(RitualPattern.offeringIndex(1, 1)));
        assertThrows(IllegalArgumentException.class, () -> RitualPattern.radius(4));
    }
}
