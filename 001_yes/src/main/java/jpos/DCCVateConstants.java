package jpos;

/**
 * Marker for the DCC / VAT refund request builders.
 */
public interface DCCVateConstants {
}
