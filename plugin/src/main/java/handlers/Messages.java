package handlers;

/** The handler's strings, kept in the same bundle as the dialog titles. */
public class Messages extends constants.Messages {
}
