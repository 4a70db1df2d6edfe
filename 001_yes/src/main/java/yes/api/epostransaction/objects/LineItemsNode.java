package yes.api.epostransaction.objects;

/**
 * One line item of the VAT fields.
 */
public class LineItemsNode {
}
