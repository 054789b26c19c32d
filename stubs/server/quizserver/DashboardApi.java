/*
 * Part of the quiz server replacement: the dashboard, its tiles, offers, subscriptions and rating.
 */
package quizserver;

class DashboardApi {

    static void register(QuizServer s) {
    }
}
