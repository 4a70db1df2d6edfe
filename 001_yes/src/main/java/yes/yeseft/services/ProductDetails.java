/*
 * Mutable set of a transaction's products, held as three arrays of codes, values and quantities;
 * reset empties them once they have been sent.
 */
package yes.yeseft.services;

/**
 * Products of a transaction (terminalData "ProductDetails"); cleared once sent.
 */
public class ProductDetails {
	private String[] productCodes;
	private long[] productValues;
	private int[] productQuantities;

	public ProductDetails(String[] productCodes, long[] productValues, int[] productQuantities) {
		this.productCodes = productCodes;
		this.productValues = productValues;
		this.productQuantities = productQuantities;
	}

	public String[] getProductCodes() {
		return productCodes;
	}

	public long[] getProductValues() {
		return productValues;
	}

	public int[] getProductQuantities() {
		return productQuantities;
	}

	/**
	 * Uses empty arrays, not null, so code that loops over the getters after a reset sees zero
	 * entries instead of failing.
	 */
	public void reset() {
		productCodes = new String[0];
		productValues = new long[0];
		productQuantities = new int[0];
	}
}
