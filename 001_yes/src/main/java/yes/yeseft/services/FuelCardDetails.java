/*
 * Immutable holder of one transaction's fuel card data: vehicle registration, mileage, a company
 * flag, and product and tax figures in arrays. The constructor stores, and the getters return, the
 * very arrays passed in, with no copy and no check that their lengths agree.
 */
package yes.yeseft.services;

/**
 * Fuel card data handed with a transaction (vehicle, mileage, products and taxes); the request
 * builders copy it into the authorisation request.
 */
public class FuelCardDetails {
	private final String vehicleRegistrationNumber;
	private final long kilometreMileage;
	private final boolean companyID;
	/**
	 * The arrays are kept by reference, so a caller that changes one after construction changes
	 * what the matching getter returns.
	 */
	private final long[] productCodes;
	private final long[] productValues;
	private final long[] productQuantities;
	private final String[] taxCodes;
	private final long[] taxRates;
	private final long[] taxValues;

	/**
	 * No argument is checked: null arrays, or arrays of different lengths, are stored as given.
	 */
	public FuelCardDetails(String vehicleRegistrationNumber, long kilometreMileage, boolean companyID, long[] productCodes,
			long[] productValues, long[] productQuantities, String[] taxCodes, long[] taxRates, long[] taxValues) {
		this.vehicleRegistrationNumber = vehicleRegistrationNumber;
		this.kilometreMileage = kilometreMileage;
		this.companyID = companyID;
		this.productCodes = productCodes;
		this.productValues = productValues;
		this.productQuantities = productQuantities;
		this.taxCodes = taxCodes;
		this.taxRates = taxRates;
		this.taxValues = taxValues;
	}

	public String getVehicleRegistrationNumber() {
		return vehicleRegistrationNumber;
	}

	/** -1 when no mileage was given. */
	public long getKilometreMileage() {
		return kilometreMileage;
	}

	public boolean getCompanyID() {
		return companyID;
	}

	public long[] getProductCodes() {
		return productCodes;
	}

	public long[] getProductValues() {
		return productValues;
	}

	public long[] getProductQuantities() {
		return productQuantities;
	}

	public String[] getTaxCodes() {
		return taxCodes;
	}

	public long[] getTaxRates() {
		return taxRates;
	}

	public long[] getTaxValues() {
		return taxValues;
	}
}
