/*
 * Part of the quiz server replacement: score card, solutions, performance, leaderboard, incremental analysis, error reports.
 */
package quizserver;

class AnalysisApi {

    static void register(QuizServer s) {
    }
}
