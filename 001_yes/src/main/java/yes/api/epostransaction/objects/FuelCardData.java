package yes.api.epostransaction.objects;

/**
 * The fuel card details of a transaction.
 */
public class FuelCardData {

	private String _vehicleRegNo;
	private long _mileage;
	private String _companyID;
}
