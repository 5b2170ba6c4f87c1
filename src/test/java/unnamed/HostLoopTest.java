/*
 * Drives the client's own loop on a thread and follows it only through captured output. Command
 * lines go through a pipe installed as System.in before the loop starts. A real right click from
 * java.awt.Robot uses the note in slot 0, two server lines confirm and journal it, and the test
 * then expects the note screen and a clean exit on quit.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class HostLoopTest {
    private static void await(String text) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about 10 s, then asserts with the awaited text as the
        // failure message.
        for (int wait = 0; wait < 100 && !Host.out().contains(text); wait++) Thread.sleep(100);
        assertTrue(Host.out().contains(text), text);
    }

    @Test
    void serverLinesAndARightClickOpenTheNote() throws Exception {
        PipedOutputStream lines = new PipedOutputStream();
        // Replaced before the loop thread starts, so the loop reads this pipe.
        System.setIn(new PipedInputStream(lines));
        final Minecraft client = Host.client(false);
        Thread loop = new Thread(client);
        loop.start();
        lines.write("server\ngive 0 520\n".getBytes("UTF-8"));
        lines.flush();
        await("gave slot 0");
        Robot robot = new Robot();
        robot.mouseMove(512, 384);
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
        await("sent: use slot 0 item 520");
        // The first line confirms the use of item 520. The second is a journal line whose effect
        // is awaited through the added-note sound.
        lines.write("recv \u00a70VN2|0|520\nrecv \u00a70VD1|T|1\n".getBytes("UTF-8"));
        lines.flush();
        await("sound: veil.note.added");
        for (int wait = 0; wait < 50 && !(client.r instanceof GuiVeilNote); wait++) Thread.sleep(100);
        assertTrue(client.r instanceof GuiVeilNote);
        lines.write("quit\n".getBytes("UTF-8"));
        lines.flush();
        // Waits up to 10 s, then requires that quit ended the loop.
        loop.join(10000);
        assertFalse(loop.isAlive());
    }
}
