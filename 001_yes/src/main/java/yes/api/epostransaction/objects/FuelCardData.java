package yes.api.epostransaction.objects;

/**
 * The fuel card details of a transaction, as a request field type (no request sets it).
 */
public class FuelCardData {
}
