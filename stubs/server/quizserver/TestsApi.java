/*
 * Part of the quiz server replacement: free tests, my packages, starting, saving and submitting tests.
 */
package quizserver;

class TestsApi {

    static void register(QuizServer s) {
    }
}
