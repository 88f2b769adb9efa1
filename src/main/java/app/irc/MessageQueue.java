/*
 * Blocking FIFO queue: push appends an item and wakes one waiter, and pop waits until an item
 * exists and then removes the oldest. Both methods hold the Vector's own monitor, which is also
 * the object used for wait and notify.
 */
package app.irc;

import java.util.Vector;

public class MessageQueue
{
    public Vector<Object> items;
	
	public MessageQueue() {
        this.items = new Vector<Object>();
    }

    public void push(final Object item) {
        synchronized (this.items) {
            this.items.addElement(item);
            this.items.notify();
        }
    }
	
    public Object pop() {
        synchronized (this.items) {
            // Waits while empty; an interrupt returns null. A pushed null also pops as null.
            while (this.items.size() == 0) {
                try {
                    items.wait();
                } catch (InterruptedException ex) {
                    return null;
                }
            }
            try {
                final Object firstElement = items.firstElement();
				items.removeElementAt(0);
                return firstElement;
            }
            catch (ArrayIndexOutOfBoundsException ex) {
				// Checking for items and removing one happen under the same lock, so an empty
				// Vector at this point is reported as an InternalError.
				throw new InternalError("Race hazard in Queue object.");
            }
        }
    }
}
