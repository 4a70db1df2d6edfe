/*
 * Maps a factory code to a user message and a reason, and wraps them in a CardDetailsException;
 * CardUtils throws these for each card check that fails. The table row index is the factory code,
 * and the exception keeps the code it was asked for, so its error code is 34000 plus that code.
 */
package yes.yeseft.services;

/**
 * Builds the card error for a factory code.
 */
public class CardDetailsExceptionFactory {
	/**
	 * Row n holds the message and then the reason for factory code n; row 0 is the fallback for
	 * any code the table does not cover.
	 */
	private static final String[][] ERRORS = {
		/* 0 */ {"Card error", "Unknown card error"},
		/* 1 */ {"Invalid card data", "The card data could not be read"},
		/* 2 */ {"Card not accepted", "No card range for this card number"},
		/* 3 */ {"Card not accepted", "No acquirer for this card range"},
		/* 4 */ {"Expired card", "The card has expired"},
		/* 5 */ {"Card not yet valid", "The card start date is in the future"},
		/* 6 */ {"Invalid start date", "The start date length does not match the card range"},
		/* 7 */ {"Transaction not allowed", "Transaction type not allowed for this card"},
		/* 8 */ {"Cash back not allowed", "Cash back not allowed on this card"},
		/* 9 */ {"Invalid expiry date", "The expiry date is not a valid date"},
		/* 10 */ {"Invalid service code", "The service code is not valid"},
		/* 11 */ {"Invalid issue number", "The issue number length does not match the card range"},
		/* 12 */ {"Invalid card number", "The card number is not numeric"},
		/* 13 */ {"Cash limit exceeded", "The cash back amount exceeds the cash limit"},
		/* 14 */ {"Expired card", "The card has expired"},
		/* 15 */ {"Keyed entry not allowed", "Keyed or card not present entry not allowed for this card"},
		/* 16 */ {"Invalid card number", "The card number length does not match the card range"},
		/* 17 */ {"Invalid card number", "Check digit (Luhn) failure"},
		/* 18 */ {"Card data error", "The card details could not be loaded"},
		/* 19 */ {"Insert card", "Magnetic stripe used on a chip card without a chip read failure"},
		/* 20 */ {"Cash not allowed", "Magnetic stripe cash advance not allowed"},
		/* 21 */ {"Card not accepted", "Service code validity check failure"},
		/* 22 */ {"Card not accepted", "Card not accepted"},
		/* 23 */ {"Card not accepted", "Card not accepted"},
		/* 24 */ {"Amount too large", "The amount exceeds the ceiling limit"},
		/* 25 */ {"Pre-auth not allowed", "Pre-authorisation not allowed for this card"},
	};

	public static CardDetailsException getCardDetailsException(int code) {
		// Code 0, negative codes and codes at or beyond the table length all take row 0; for
		// example, 40 gives "Card error" with "Unknown card error".
		String[] error = (code > 0 && code < ERRORS.length) ? ERRORS[code] : ERRORS[0];
		// The code passed in is kept, not the row used, so code 40 still reports error code 34040,
		// while code 2 reports 34002 with its own row's texts.
		return new CardDetailsException(code, error[0], error[1]);
	}
}
