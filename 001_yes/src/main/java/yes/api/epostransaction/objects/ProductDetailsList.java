package yes.api.epostransaction.objects;

/**
 * The product lines of a captured transaction.
 */
public class ProductDetailsList {
}
