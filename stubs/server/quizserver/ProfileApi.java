/*
 * Part of the quiz server replacement: profile, e-mail and mobile changes, settings.
 */
package quizserver;

class ProfileApi {

    static void register(QuizServer s) {
    }
}
