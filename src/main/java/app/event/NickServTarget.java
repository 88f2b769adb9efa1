package app.event;

/**
 * Event base whose no-argument constructor always passes "NickServ" up to BaseEvent.
 */
public class NickServTarget extends BaseEvent {

    public NickServTarget() {
        super("NickServ");
    }
    
}
