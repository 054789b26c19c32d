/*
 * Part of the quiz server replacement: login, sign-up, mobile and e-mail verification, basic info and password reset.
 */
package quizserver;

class AuthApi {

    static void register(QuizServer s) {
    }
}
