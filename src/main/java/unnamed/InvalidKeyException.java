package unnamed;

/**
 * Thrown by MultiTapCycler.nextLetter for a key that is not a digit.
 */
public final class InvalidKeyException extends Exception {
}
