/*
 * Part of the quiz server replacement: store, cart, scholarships, checkout, payment, orders and documents.
 */
package quizserver;

class StoreApi {

    static void register(QuizServer s) {
    }
}
