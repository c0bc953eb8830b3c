package event;

/**
 * A download message for the user; the text comes as the handleEvent argument after it.
 */
public class MessageEvent {
}
