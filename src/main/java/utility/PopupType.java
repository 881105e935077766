/*
 * Enumerates popup kinds; each carries a fixed lowercase label set in its constructor and returned
 * unchanged by getImageId.
 */
package utility;

public enum PopupType {
    CONGRATS("congrats"),
    ALERT("alert"),
    OOPS("oops.."),
    EXIT("exit"),
    OUT_OF_COINS("out of coins"),
    ENJOY("enjoy"),
    INSTRUCTION("note"),
    PURCHASE("purchase"),
    BUYORSELL("buy or sell"),
    PURCHASEFAILED("purchase failed");

    String imageId;

    PopupType(String imageId) {
        this.imageId = imageId;
    }

    public String getImageId() {
        return imageId;
    }
}
