package event;

/**
 * Events passed to RunningObjectUIListener.handleEvent(Object, Object...) as the first argument;
 * listeners compare them by identity.
 */
public enum EventType {
    /** Splash loading progress; args[0] is the percent as a Float (negative: failed). */
    SPLASH_PROGRESS,
    /** The bookcase data changed and should be reloaded. */
    BOOKCASE_RELOAD,
    /** A submenu should close; args[0] names it. */
    CLOSE_OPTION_MENU,
    /** The status of a book was checked; args carry the id, the status and the book's sprite. */
    CHECK_BOOK_STATUS,
    /** Any other change. */
    OTHERS,
    SHOW_LOADING,
    CLEAN_LOADING,
    /** A message for the user; args[0] is the text. */
    SHOW_ALERT_MESSAGE,
    /** The rest reminder of the players is due, or over. */
    SHOW_REST_ALERT,
    CLEAN_REST_ALERT
}
