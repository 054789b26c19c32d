/*
 * Part of the quiz server replacement: score card, solutions, performance, leaderboard, incremental analysis, error reports.
 * Everything is computed from the user's submitted attempt of the test ("attempts", written by TestsApi) and the
 * test's questions, scored as TestsApi scores a submit. The incremental (silly vs conceptual) exercise is stored on
 * the attempt as "incremental" {status, score, items}; a second attempt is a quiz of the questions answered wrong or
 * left, in "quizzes" {quiz_id, user_id, test_id, package_id, questions, status} (started and submitted by TestsApi);
 * silly mistakes join the user's revision list ("study_lists", StudyApi). Error reports are kept in "error_reports"
 * {user_id, test_id, package_id, question_id, meta_id, from_page}.
 */
package quizserver;

import static quizserver.Json.str;
import static quizserver.Json.strings;
import static quizserver.TestsApi.find;
import static quizserver.TestsApi.list;
import static quizserver.TestsApi.tree;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the analysis endpoints of a submitted test, each wrapped by onAttempt so it runs only
 * with a valid session and a completed attempt of the named test. results turns an attempt into
 * one scored row per question in section order, and most endpoints build on those rows, so marks,
 * ranks and summaries are recomputed on each request. State is shared through the server's lists
 * attempts, quizzes, study_lists and error_reports, which are read and changed in place.
 * saveIncremental writes the incremental object onto the attempt first and only then creates or
 * reuses the second-attempt quiz.
 */
class AnalysisApi {

    /**
     * Receives the session user, the test looked up again from the attempt, the attempt and the
     * raw request; whatever it returns is the response body.
     */
    interface AttemptEndpoint {
        Object handle(JsonObject user, JsonObject test, JsonObject attempt, QuizServer.Req req) throws Exception;
    }

    /**
     * Each path reads its test id under its own request key (id for the leaderboard, paper_id for
     * error reports), so the key given to onAttempt must match what that path is sent.
     */
    static void register(QuizServer s) {
        s.on("/common/ajax-app-test-analysis/score-card", onAttempt(s, "test_id", (u, t, a, r) -> scoreCard(s, t, a)));
        s.on("/common/ajax-app-test-analysis/overview-v3", onAttempt(s, "test_id", (u, t, a, r) -> overview(s, u, t, a, false)));
        s.on("/common/ajax-app-test-analysis/performance", onAttempt(s, "test_id", (u, t, a, r) -> performance(s, t, a)));
        s.on("/common/ajax-app-test-center/complete-analysis-paper-toppers", onAttempt(s, "id", (u, t, a, r) -> leaderBoard(s, t)));
        s.on("/common/ajax-app-test-analysis/get-incremental-analysis", onAttempt(s, "test_id", (u, t, a, r) -> overview(s, u, t, a, true)));
        // quiz returns the user's existing quiz for this test when there is one, so repeated calls
        // give the same quiz_id.
        s.on("/common/ajax-app-test-analysis/create-new-quiz", onAttempt(s, "test_id", (u, t, a, r) ->
                Json.map("status", "success", "quiz_id", str(quiz(s, u, t, a), "quiz_id"))));
        s.on("/common/ajax-app-test-analysis/save-incremental-score", onAttempt(s, "test_id", (u, t, a, r) -> saveIncremental(s, u, t, a, r)));
        // The attempt is not used here, but the test must still have been submitted before a
        // question can be reported.
        s.on("/common/ajax-app-test-analysis/insert-user-error-report", onAttempt(s, "paper_id", (u, t, a, r) -> errorReport(s, u, t, r)));
    }

    /** Endpoints of a submitted test: a session and the user's submitted attempt of the test named by the key. */
    static QuizServer.Endpoint onAttempt(QuizServer s, String testKey, AttemptEndpoint endpoint) {
        return req -> {
            // A token that matches no user ends the request with a failure status before any test
            // lookup.
            JsonObject user = Users.byToken(s, req.get("authtoken"));
            if (user == null) {
                return Json.status("failure", "Invalid session");
            }
            JsonObject test = find(s, "tests", "test_id", req.get(testKey));
            // Only an attempt of status complete passes, so an unknown test id and an unsubmitted
            // test both get the same error response.
            JsonObject attempt = test == null ? null : TestsApi.attempt(s, user, test, "complete");
            if (attempt == null) {
                return Json.status("error", "This test has not been submitted yet");
            }
            // The handler gets the test found again by the attempt's own test_id, not the one
            // found from the request key.
            return endpoint.handle(user, find(s, "tests", "test_id", str(attempt, "test_id")), attempt, req);
        };
    }

    // ---- results of an attempt ----

    /** One question of an attempt: the user's answer, its status and the marks it got. */
    static class Result {
        JsonObject q;
        String section, answer, status;
        /**
         * seq numbers questions across all sections: with three questions in the first section,
         * the second section starts at 4.
         */
        int seq, time;
        /**
         * Signed marks: the question's marks when correct, its neg_marks as stored when incorrect,
         * zero when unattempted.
         */
        BigDecimal marks;
    }

    /**
     * Walks the test's sections in order and, in each, its question ids, giving one Result per id;
     * a question with no entry in answers gets an empty object and so counts as Unattempted with
     * zero time.
     */
    static List<Result> results(QuizServer s, JsonObject test, JsonObject attempt) {
        List<Result> out = new ArrayList<>();
        JsonObject answers = attempt.getAsJsonObject("answers");
        for (JsonElement se : test.getAsJsonArray("sections")) {
            for (String id : strings(se.getAsJsonObject(), "questions")) {
                Result r = new Result();
                r.q = find(s, "questions", "id", id);
                r.section = str(se.getAsJsonObject(), "name");
                r.seq = out.size() + 1;
                JsonObject a = answers.has(id) ? answers.getAsJsonObject(id) : new JsonObject();
                // A stored answer of "0" is treated exactly like no answer.
                r.answer = "0".equals(str(a, "answer")) ? "" : str(a, "answer");
                // An empty time_taken reads as 0; any other value must be an integer string or
                // parseInt throws.
                r.time = str(a, "time_taken").isEmpty() ? 0 : Integer.parseInt(str(a, "time_taken"));
                if (r.answer.isEmpty()) {
                    r.status = "Unattempted";
                    r.marks = BigDecimal.ZERO;
                } else if (TestsApi.sameAnswer(r.answer, str(r.q, "answer"), "numerical".equals(str(r.q, "sub_type")))) {
                    r.status = "Correct";
                    r.marks = new BigDecimal(str(r.q, "marks"));
                } else {
                    r.status = "Incorrect";
                    // neg_marks is added as stored, so a penalty lowers the totals only when it is
                    // stored as a negative number such as -1.
                    r.marks = new BigDecimal(str(r.q, "neg_marks"));
                }
                out.add(r);
            }
        }
        return out;
    }

    /**
     * Zero is returned as "0" directly; other values lose trailing zeros without exponent form, so
     * 2.50 gives "2.5" and 1E+2 gives "100".
     */
    static String plain(BigDecimal n) {
        return n.signum() == 0 ? "0" : n.stripTrailingZeros().toPlainString();
    }

    /**
     * Sums the signed marks: +4, -1 and 0 give 3.
     */
    static BigDecimal total(List<Result> results) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Result r : results) {
            sum = sum.add(r.marks);
        }
        return sum;
    }

    /** Marks, counts, time and percentage of some questions of an attempt, under the keys of the score card. */
    static Map<String, Object> summary(List<Result> results) {
        // positive takes only marks above zero and negative takes the rest, so unattempted
        // questions add their zero to negative.
        BigDecimal positive = BigDecimal.ZERO, negative = BigDecimal.ZERO;
        int max = 0, time = 0, correct = 0, incorrect = 0, unattempted = 0;
        for (Result r : results) {
            // max counts every question's full marks whether answered or not, parsed as an int, so
            // marks must be whole numbers here even though results accepts decimals.
            max += Integer.parseInt(str(r.q, "marks"));
            time += r.time;
            if (r.marks.signum() > 0) {
                positive = positive.add(r.marks);
            } else {
                negative = negative.add(r.marks);
            }
            correct += "Correct".equals(r.status) ? 1 : 0;
            incorrect += "Incorrect".equals(r.status) ? 1 : 0;
            unattempted += "Unattempted".equals(r.status) ? 1 : 0;
        }
        BigDecimal marks = positive.add(negative);
        // Rounded half up to two places: 7 marks of 12 gives 700 / 12 = 58.33; with no marks
        // available (for example an empty list) the percentage is 0.
        BigDecimal percentage = max == 0 ? BigDecimal.ZERO : marks.multiply(BigDecimal.valueOf(100)).divide(BigDecimal.valueOf(max), 2, RoundingMode.HALF_UP);
        return Json.map("marks", plain(marks), "max_marks", String.valueOf(max), "positive_marks", plain(positive),
                "neg_marks", plain(negative), "percentage", plain(percentage), "correct", String.valueOf(correct),
                "incorrect", String.valueOf(incorrect), "unattempted", String.valueOf(unattempted), "time_taken", String.valueOf(time));
    }

    /** One row of a test's ranking: a user's first submitted attempt, its marks, time and rank. */
    static class Rank {
        /**
         * rank is filled in by ranking after sorting; time is the summed time_taken of the
         * attempt's questions.
         */
        String userId;
        BigDecimal marks;
        int time, rank;
    }

    /** The first submitted attempt of each user of the test, best marks first (less time first on equal marks). */
    static List<Rank> ranking(QuizServer s, JsonObject test) {
        // The insertion-ordered map keeps only the first complete attempt per user in the attempts
        // list; later attempts by the same user are skipped by the containsKey check.
        Map<String, Rank> byUser = new LinkedHashMap<>();
        for (JsonElement e : list(s, "attempts")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "test_id").equals(str(test, "test_id")) && "complete".equals(str(a, "status")) && !byUser.containsKey(str(a, "user_id"))) {
                List<Result> results = results(s, test, a);
                Rank r = new Rank();
                r.userId = str(a, "user_id");
                r.marks = total(results);
                // The total time is read back from the string that summary stores under
                // time_taken.
                r.time = Integer.parseInt((String) summary(results).get("time_taken"));
                byUser.put(r.userId, r);
            }
        }
        List<Rank> order = new ArrayList<>(byUser.values());
        // Higher marks come first; on equal marks the smaller total time comes first.
        order.sort((x, y) -> x.marks.compareTo(y.marks) != 0 ? y.marks.compareTo(x.marks) : x.time - y.time);
        // A rank is 1 plus the number of users with strictly more marks, so ties share a rank and
        // the next one skips: marks 10, 10 and 8 give ranks 1, 1 and 3, and time orders the list
        // but never changes a rank.
        for (Rank r : order) {
            r.rank = 1;
            for (Rank other : order) {
                r.rank += other.marks.compareTo(r.marks) > 0 ? 1 : 0;
            }
        }
        return order;
    }

    // ---- score card ----

    static Object scoreCard(QuizServer s, JsonObject test, JsonObject attempt) {
        List<Result> results = results(s, test, attempt);
        Map<String, Object> sections = new LinkedHashMap<>();
        for (JsonElement se : test.getAsJsonArray("sections")) {
            // Each section's summary uses a copy of all results filtered to that section's name.
            List<Result> part = new ArrayList<>(results);
            part.removeIf(r -> !r.section.equals(str(se.getAsJsonObject(), "name")));
            sections.put(str(se.getAsJsonObject(), "name"), summary(part));
        }
        List<Rank> ranking = ranking(s, test);
        Map<String, Object> t = summary(results);
        for (Rank r : ranking) {
            // The rank shown is that of the user's first complete attempt, as ranking keeps per
            // user, written as rank over the number of ranked users, such as "3/20".
            if (r.userId.equals(str(attempt, "user_id"))) {
                t.put("rank", r.rank + "/" + ranking.size());
            }
        }
        // submitted_at must parse with TestsApi.TIME; it is shown as a two-digit day, short month
        // name and four-digit year.
        t.put("test_taken_date", LocalDateTime.parse(str(attempt, "submitted_at"), TestsApi.TIME).format(DateTimeFormatter.ofPattern("dd MMM yyyy")));
        // duration_sec must be present on the test and readable as an int.
        t.put("test_max_time", test.get("duration_sec").getAsInt());
        t.put("sections", sections);
        // summary gives counts as strings, so they are compared with "0"; the popup shows when any
        // question was wrong or left and the exercise has not been saved with status "1".
        boolean mistakes = !"0".equals(t.get("incorrect")) || !"0".equals(t.get("unattempted"));
        boolean done = attempt.has("incremental") && "1".equals(str(attempt.getAsJsonObject("incremental"), "status"));
        return Json.map("status", "success", "test_name", str(test, "test_name"), "test", t,
                "static_text", Json.map("show_incremental_analysis_popup", mistakes && !done ? "1" : "0",
                        "heading", "Incremental Analysis",
                        "heading_msg", "You lost marks on " + t.get("incorrect") + " incorrect and " + t.get("unattempted")
                                + " unattempted questions. Mark which were silly mistakes to see the score you could have got.",
                        "click_btn_text", "Start now", "skip_btn_text", "Later"));
    }

    // ---- the questions with the answers (all, or those to classify as silly or conceptual) ----

    static Object overview(QuizServer s, JsonObject user, JsonObject test, JsonObject attempt, boolean incremental) {
        // The last saved classification, if any, used to restore each question's mistake type and
        // reason.
        JsonObject saved = attempt.has("incremental") ? attempt.getAsJsonObject("incremental") : new JsonObject();
        Map<String, Object> questions = new LinkedHashMap<>();
        Map<String, Object> byStatus = new LinkedHashMap<>(), bySection = new LinkedHashMap<>();
        for (Result r : results(s, test, attempt)) {
            String id = str(r.q, "id");
            // In the exercise only the questions answered wrong or left are listed, since those
            // are the ones to classify.
            if (incremental && "Correct".equals(r.status)) {
                continue;
            }
            // An existing report for this user and question makes the question offer the withdraw
            // form (pageType EUR) instead of the report form.
            boolean reported = report(s, user, str(test, "test_id"), id) != null;
            // difficulty_level falls back to Medium when the question has none; meta_id joins test
            // and question ids with a hyphen.
            Map<String, Object> q = Json.map("id", id, "sequence_id", String.valueOf(r.seq), "content", str(r.q, "content"),
                    "options", r.q.get("options"), "sub_type", str(r.q, "sub_type"), "marks", str(r.q, "marks"),
                    // in the exercise: the marks the answer lost, so marks + neg_marks is what a right answer would add
                    "neg_marks", incremental ? plain(r.marks.negate()) : str(r.q, "neg_marks"),
                    "marks_obtained", plain(r.marks), "answer", str(r.q, "answer"), "user_answer", r.answer, "status", r.status,
                    "difficulty_level", r.q.has("difficulty") ? str(r.q, "difficulty") : "Medium",
                    "topic", str(r.q, "topic"), "section", r.section, "time_taken", r.time, "solution", str(r.q, "solution"),
                    "meta_id", str(test, "test_id") + "-" + id,
                    "array_ER", Json.map("pageType", reported ? "EUR" : "ER", "ER_heading", "Report an error",
                            "query_from_page", incremental ? "incremental" : "overview", "image_url", "",
                            "ER_message", reported ? "You have reported an error in this question." : "Is something wrong in this question or its answer? Report it to our faculty.",
                            "show_QError_reporting", 1));
            if (r.q.has("translations")) {
                q.put("question_content_other_language", r.q.get("translations"));
            }
            // Items are the raw score_details of the last save; if a question appears more than
            // once, the last matching item's values remain.
            if (saved.has("items")) {
                for (JsonElement e : saved.getAsJsonArray("items")) {
                    if (str(e.getAsJsonObject(), "ques_id").equals(id)) {
                        q.put("mistake_type", str(e.getAsJsonObject(), "mistake_type"));
                        q.put("mistake_reason", str(e.getAsJsonObject(), "mistake_reason"));
                    }
                }
            }
            questions.put(id, q);
            // filter_data lists question ids by status and by section, each list in question
            // order.
            group(byStatus, r.status, id);
            group(bySection, r.section, id);
        }
        // Without primary_language the paper is taken as English, and the user's default language
        // falls back to the primary one.
        String primary = test.has("primary_language") ? str(test, "primary_language") : "English";
        Map<String, Object> t = Json.map("language", strings(test, "languages"), "primary_paper_language", primary,
                "user_default_language", attempt.has("default_language") ? str(attempt, "default_language") : primary,
                "zoom_level", 2, "question_data", questions, "filter_data", Json.map("Status", byStatus, "Section", bySection));
        Map<String, Object> out = Json.map("status", "success", "test_name", str(test, "test_name"), "test", t);
        // The lists of reasons for silly and conceptual mistakes are sent only in the exercise.
        if (incremental) {
            out.put("static_text", Json.map(
                    "silly_mistake", Json.map("heading", "Why was it a silly mistake?", "option", options(
                            "Misread the question", "Calculation error", "Marked the wrong option", "Other reason")),
                    "conceptual_mistake", Json.map("heading", "Why was it a conceptual mistake?", "option", options(
                            "Did not know the concept", "Forgot the formula", "Other reason"))));
        }
        return out;
    }

    /**
     * Appends the id to the list under the key, creating the list the first time the key is seen.
     */
    @SuppressWarnings("unchecked")
    static void group(Map<String, Object> groups, String key, String id) {
        ((List<String>) groups.computeIfAbsent(key, k -> new ArrayList<String>())).add(id);
    }

    /**
     * Wraps each text as an object with a single text key, the form the reason options are sent
     * in.
     */
    static List<Object> options(String... texts) {
        List<Object> out = new ArrayList<>();
        for (String text : texts) {
            out.add(Json.map("text", text));
        }
        return out;
    }

    // ---- performance ----

    /** Per section, its topics with marks, attempted marks and time; good when they got at least half the topic's marks. */
    static Object performance(QuizServer s, JsonObject test, JsonObject attempt) {
        // Groups results by section and then by topic, each in the order first met, so the output
        // follows question order.
        Map<String, Object> sections = new LinkedHashMap<>();
        Map<String, Map<String, List<Result>>> topics = new LinkedHashMap<>();
        for (Result r : results(s, test, attempt)) {
            topics.computeIfAbsent(r.section, k -> new LinkedHashMap<>()).computeIfAbsent(str(r.q, "topic"), k -> new ArrayList<>()).add(r);
        }
        for (Map.Entry<String, Map<String, List<Result>>> section : topics.entrySet()) {
            List<Object> good = new ArrayList<>(), bad = new ArrayList<>();
            for (Map.Entry<String, List<Result>> topic : section.getValue().entrySet()) {
                // full is the topic's total marks and decides good or bad, while attempted sums
                // only the answered questions' marks and is what is sent as max_marks.
                int attempted = 0, time = 0, full = 0;
                for (Result r : topic.getValue()) {
                    full += Integer.parseInt(str(r.q, "marks"));
                    attempted += r.answer.isEmpty() ? 0 : Integer.parseInt(str(r.q, "marks"));
                    time += r.time;
                }
                BigDecimal marks = total(topic.getValue());
                (marks.multiply(BigDecimal.valueOf(2)).compareTo(BigDecimal.valueOf(full)) >= 0 ? good : bad).add(Json.map(
                        "name", topic.getKey(), "marks", plain(marks), "max_marks", String.valueOf(attempted), "time_taken", String.valueOf(time)));
            }
            sections.put(section.getKey(), Json.map("good_topics", good, "bad_topics", bad));
        }
        return Json.map("status", "success", "performance_data", Json.map("sections", sections));
    }

    // ---- leaderboard ----

    static Object leaderBoard(QuizServer s, JsonObject test) {
        List<Object> rows = new ArrayList<>();
        // The test's maximum marks come from scoring it with no answers and are the same on every
        // row.
        Object max = TestsApi.score(s, TestsApi.questionIds(test), new JsonObject()).get("max_marks");
        for (Rank r : ranking(s, test)) {
            JsonObject u = Users.byId(s, r.userId);
            rows.add(Json.map("rank", String.valueOf(r.rank), "name", str(u, "real_fname") + " " + str(u, "real_lname"),
                    "marks", plain(r.marks), "max_marks", max, "time_taken", r.time));
        }
        // msg is always included; data_available, 0 for an empty ranking, tells whether rows are
        // present.
        return Json.map("status", "success", "data_available", rows.isEmpty() ? 0 : 1, "msg", "No one has submitted this test yet", "data", rows);
    }

    // ---- incremental exercise and second attempt ----

    /** The user's second-attempt quiz of this attempt, created on first use: the questions answered wrong or left. */
    static JsonObject quiz(QuizServer s, JsonObject user, JsonObject test, JsonObject attempt) {
        // A quiz already made for this user and test is returned whatever its status, so each user
        // gets one per test and its question list is fixed when it is first made.
        for (JsonElement e : list(s, "quizzes")) {
            JsonObject q = e.getAsJsonObject();
            if (str(q, "user_id").equals(str(user, "user_id")) && str(q, "test_id").equals(str(test, "test_id"))) {
                return q;
            }
        }
        // Wrong here means any status but Correct, so unattempted questions are included.
        List<String> wrong = new ArrayList<>();
        for (Result r : results(s, test, attempt)) {
            if (!"Correct".equals(r.status)) {
                wrong.add(str(r.q, "id"));
            }
        }
        // Ids start at QZ followed by the list size plus one and step up until unused: with QZ1
        // and QZ3 stored, QZ3 is taken and QZ4 is used.
        int n = list(s, "quizzes").size() + 1;
        while (find(s, "quizzes", "quiz_id", "QZ" + n) != null) {
            n++;
        }
        JsonObject q = tree(Json.map("quiz_id", "QZ" + n, "user_id", str(user, "user_id"),
                "test_id", str(test, "test_id"), "package_id", str(test, "package_id"), "questions", wrong, "status", "new",
                "created_at", LocalDateTime.now().format(TestsApi.TIME))).getAsJsonObject();
        list(s, "quizzes").add(q);
        QuizServer.log("second attempt quiz " + str(q, "quiz_id") + " of " + str(test, "test_id") + " for " + str(user, "user_id") + ": " + wrong);
        return q;
    }

    /** Stores the classification; the score is the attempt's marks plus, for each silly mistake, the marks it lost and the marks it would have got. */
    static Object saveIncremental(QuizServer s, JsonObject user, JsonObject test, JsonObject attempt, QuizServer.Req req) {
        // Example: a total of 10 with one silly mistake on a 4-mark question marked -1 gives 10 +
        // 4 - (-1) = 15; a silly unattempted 4-mark question adds 4.
        List<Result> results = results(s, test, attempt);
        BigDecimal score = total(results);
        JsonObject items = new JsonObject();
        // score_details must be a JSON array of objects with ques_id; a later entry with the same
        // id replaces an earlier one, and malformed JSON throws out of the handler.
        for (JsonElement e : JsonParser.parseString(req.get("score_details")).getAsJsonArray()) {
            items.add(str(e.getAsJsonObject(), "ques_id"), e);
        }
        int wrong = 0;
        for (Result r : results) {
            wrong += "Correct".equals(r.status) ? 0 : 1;
            // A classification sent for a correctly answered question changes nothing in the
            // score.
            if (!"Correct".equals(r.status) && items.has(str(r.q, "id"))
                    && "silly".equals(str(items.getAsJsonObject(str(r.q, "id")), "mistake_type"))) {
                score = score.add(new BigDecimal(str(r.q, "marks"))).subtract(r.marks);
            }
        }
        // Each question in revision_list_t1 joins the user's revision list unless the user already
        // has it there, whatever test it came from; ques_type is stored in lower case.
        for (JsonElement e : JsonParser.parseString(req.get("revision_list_t1")).getAsJsonArray()) {
            String id = str(e.getAsJsonObject(), "ques_id");
            boolean listed = false;
            for (JsonElement l : list(s, "study_lists")) {
                listed |= str(l.getAsJsonObject(), "user_id").equals(str(user, "user_id")) && str(l.getAsJsonObject(), "list").equals("revision")
                        && str(l.getAsJsonObject(), "ques_id").equals(id);
            }
            if (!listed) {
                list(s, "study_lists").add(tree(Json.map("user_id", str(user, "user_id"), "list", "revision", "ques_id", id,
                        "test_id", str(test, "test_id"), "package_id", str(test, "package_id"), "note", "",
                        "ques_type", str(e.getAsJsonObject(), "ques_type").toLowerCase())));
            }
        }
        // Status "1" means the number of distinct classified ids equals the number of questions
        // wrong or left; the ids themselves are not compared.
        String status = items.size() == wrong ? "1" : "0";
        // Replaces any earlier exercise on the attempt: the score is rounded half up to two places
        // and items keep score_details as sent.
        attempt.add("incremental", tree(Json.map("status", status, "score", score.setScale(2, RoundingMode.HALF_UP).toPlainString(),
                "items", JsonParser.parseString(req.get("score_details")))));
        // The quiz is made only now if missing, after the attempt has been updated.
        JsonObject quiz = quiz(s, user, test, attempt);
        // The second attempt is offered only when the exercise is complete, the quiz has questions
        // and the quiz is not complete.
        boolean second = "1".equals(status) && !strings(quiz, "questions").isEmpty() && !"complete".equals(str(quiz, "status"));
        return Json.map("status", "success", "message", "Your exercise is saved", "quiz_id", str(quiz, "quiz_id"),
                "show_second_attempt", second ? 1 : 0,
                "help_text", "The second attempt is a new test of the " + strings(quiz, "questions").size()
                        + " questions you got wrong or left in " + str(test, "test_name") + ", 2 minutes a question.",
                "second_attempt_btn_text", "Attempt again", "skip_btn_text", "Detailed analysis");
    }

    // ---- error reports ----

    static JsonObject report(QuizServer s, JsonObject user, String testId, String questionId) {
        // The first report by this user on this question of this test, or null.
        for (JsonElement e : list(s, "error_reports")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "user_id").equals(str(user, "user_id")) && str(r, "test_id").equals(testId) && str(r, "question_id").equals(questionId)) {
                return r;
            }
        }
        return null;
    }

    /** Reports an error in a question of the test, or takes the report back when the question shows "Unreport" (pageType EUR). */
    static Object errorReport(QuizServer s, JsonObject user, JsonObject test, QuizServer.Req req) {
        // The question must belong to the test; the id is not checked against anything else.
        String id = req.get("question_id");
        if (!TestsApi.questionIds(test).contains(id)) {
            return Json.status("error", "No such question in this test");
        }
        JsonObject existing = report(s, user, str(test, "test_id"), id);
        // pageType EUR, in any letter case, asks to withdraw; any other value asks to report.
        boolean unreport = "EUR".equalsIgnoreCase(req.get("pageType"));
        // Withdrawing when nothing is reported, or reporting twice, changes nothing but still
        // answers success.
        if (unreport && existing != null) {
            list(s, "error_reports").remove(existing);
        } else if (!unreport && existing == null) {
            list(s, "error_reports").add(tree(Json.map("user_id", str(user, "user_id"), "test_id", str(test, "test_id"),
                    "package_id", req.get("package_id"), "question_id", id, "meta_id", req.get("meta_id"),
                    "from_page", req.get("query_from_page"), "reported_at", LocalDateTime.now().format(TestsApi.TIME))));
            QuizServer.log("error report on " + id + " of " + str(test, "test_id") + " by " + str(user, "user_id"));
        }
        // The pageType returned flips, so after a report the question offers withdrawal and after
        // a withdrawal it offers reporting again.
        return Json.map("status", "success", "pageType", unreport ? "ER" : "EUR", "ER_heading", "Report an error", "image_url", "",
                "ER_message", unreport ? "Is something wrong in this question or its answer? Report it to our faculty."
                        : "You have reported an error in this question.",
                "status_message", unreport ? "Your report is withdrawn" : "Thank you, our faculty will check this question");
    }
}
