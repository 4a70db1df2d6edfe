package yes.api.epostransaction.objects;

/**
 * The chip data of a transaction, as a request field type (no request sets it).
 */
public class ICCData {
}
