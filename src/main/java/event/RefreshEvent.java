package event;

/**
 * The state of the book shown changed and should be read again.
 */
public class RefreshEvent {
}
