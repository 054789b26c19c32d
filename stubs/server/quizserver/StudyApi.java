/*
 * Part of the quiz server replacement: revision and bookmark lists, syllabus meter, learning index, test scheduler, test report.
 */
package quizserver;

class StudyApi {

    static void register(QuizServer s) {
    }
}
