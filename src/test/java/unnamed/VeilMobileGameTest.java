/*
 * launch takes exactly one argument. Both no arguments and two arguments make it throw
 * IllegalArgumentException.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class VeilMobileGameTest {
    @Test
    void launchWantsOneArgument() {
        assertThrows(IllegalArgumentException.class, () -> VeilMobileGame.launch(new String[0]));
        assertThrows(IllegalArgumentException.class, () -> VeilMobileGame.launch(new String[] {"a", "b"}));
    }
}
