package event;

/**
 * The user asked to read the book shown, from its brief.
 */
public class ReadEvent {
}
