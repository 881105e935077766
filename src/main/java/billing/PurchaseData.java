package billing;

import com.android.billingclient.api.ProductDetails;

/**
 * One product on sale: its id, the coins and diamonds it grants per unit, the formatted price shown to the player, and
 * the store's product details a purchase is launched with.
 */
public class PurchaseData {
    private final String productId;
    private final long coins;
    private final String price;
    private final int diamonds;
    private final ProductDetails productDetails;

    public PurchaseData(String productId, long coins, String price, int diamonds, ProductDetails productDetails) {
        this.productId = productId;
        this.coins = coins;
        this.price = price;
        this.diamonds = diamonds;
        this.productDetails = productDetails;
    }

    public String getProductId() {
        return productId;
    }

    public long getCoins() {
        return coins;
    }

    public String getPrice() {
        return price;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }
}
