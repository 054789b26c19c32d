package series.test.online.com.onlinetestseries.model;

/**
 * One price of a store product in one currency (an entry of a product's "product_price" array):
 * the currency type ("INR", "USD"), the MRP and the optional split-pricing text.
 */
public class ProductPrice {
    private String pricing;
    private String productMrp;
    private String type;

    public String getPricing() {
        return pricing;
    }

    public void setPricing(String pricing) {
        this.pricing = pricing;
    }

    public String getProductMrp() {
        return productMrp;
    }

    public void setProductMrp(String productMrp) {
        this.productMrp = productMrp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
