/*
 * Part of the quiz server replacement: classroom, TALLENTEX and third-party activations, call-back enquiries.
 */
package quizserver;

class ActivationApi {

    static void register(QuizServer s) {
    }
}
