/*
 * Declares four purchase and cart actions. Each takes a type string plus some of: a list position,
 * a cart flag, an EduStoreData item.
 */
package series.test.online.com.onlinetestseries.fragmentinterface;

import series.test.online.com.onlinetestseries.store.EduStoreData;

public interface CheckoutCallback {
    void callCheckout(String type, int pos, boolean isCart, EduStoreData esd);

    void callRemoveAndAdd(String removeType, String addType, int pos, boolean isCart);

    void callAddToCart(String type, int pos, EduStoreData esd);

    void callDeleteItemFromCart(String type, EduStoreData esd);
}
