/*
 * Covers the outgoing-line queue: pop returns lines in push order, blocks while the queue is
 * empty, and returns null when its thread is interrupted.
 */
package app.irc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MessageQueueTest {

    @Test
    public void popsInTheOrderPushed() {
        MessageQueue queue = new MessageQueue();
        queue.push("NICK ana");
        queue.push("USER ana 0 * :Ana");
        queue.push("JOIN #chat");

        assertEquals("NICK ana", queue.pop());
        assertEquals("USER ana 0 * :Ana", queue.pop());
        assertEquals("JOIN #chat", queue.pop());
    }

    @Test
    public void popWaitsForAPushAndInterruptGivesNull() throws Exception {
        MessageQueue queue = new MessageQueue();
        // Capacity two holds both results the writer thread reports.
        BlockingQueue<Object> popped = new ArrayBlockingQueue<>(2);
        Thread writer = new Thread(() -> {
            popped.add(queue.pop());
            Object next = queue.pop();
            // The null from pop is swapped for a marker, because ArrayBlockingQueue.add throws on
            // null.
            popped.add(next == null ? "interrupted" : next);
        });
        writer.start();

        // Nothing is reported after 200 ms, which shows the first pop is still waiting on the
        // empty queue.
        assertNull(popped.poll(200, TimeUnit.MILLISECONDS));
        queue.push("PRIVMSG #chat :hola");
        assertEquals("PRIVMSG #chat :hola", popped.poll(5, TimeUnit.SECONDS));

        // This interrupts the second pop while it waits.
        writer.interrupt();
        assertEquals("interrupted", popped.poll(5, TimeUnit.SECONDS));
    }
}
