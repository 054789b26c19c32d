/*
 * Part of the quiz server replacement: revision and bookmark lists, syllabus meter, learning index, test scheduler, test report.
 *
 * Data (seed.json): "study_lists" holds each user's revision and bookmark entries {user_id, list,
 * ques_id, test_id, package_id, note, ques_type} (the incremental analysis of AnalysisApi adds
 * revision entries too; its "error_reports" give a question's report state); "syllabus" the topics and weightages of a
 * package (10000 per package) and "syllabus_progress" the topics each user ticked;
 * "test_windows" the days each test can be scheduled on and "test_schedules" the days users
 * picked. The learning index and the test report are computed from "attempts".
 */
package quizserver;

import static quizserver.Json.str;
import static quizserver.Json.strings;
import static quizserver.TestsApi.find;
import static quizserver.TestsApi.list;
import static quizserver.TestsApi.questionIds;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class StudyApi {

    interface UserEndpoint {
        Object handle(JsonObject user, QuizServer.Req req) throws Exception;
    }

    static void register(QuizServer s) {
        on(s, "/common/ajax-app-my-revision-list/index", (u, r) -> listing(s, u, "revision"));
        on(s, "/common/ajax-app-my-bookmark-list/index", (u, r) -> listing(s, u, "bookmark"));
        on(s, "/common/ajax-app-my-revision-list/get-complete-question-content", (u, r) -> question(s, u, r, "revision"));
        on(s, "/common/ajax-app-my-bookmark-list/get-complete-question-content", (u, r) -> question(s, u, r, "bookmark"));
        on(s, "/common/ajax-app-my-revision-list/add-user-question", (u, r) -> addToList(s, u, r));
        on(s, "/common/ajax-app-my-bookmark-list/update-user-question-note", (u, r) -> updateNote(s, u, r));
        on(s, "/common/ajax-app-my-revision-list/remove-user-question", (u, r) -> removeFromList(s, u, r));
        on(s, "/common/ajax-app-my-syllabus-meter/index", (u, r) -> syllabus(s, u));
        on(s, "/common/ajax-app-my-syllabus-meter/update-syllabus", (u, r) -> updateSyllabus(s, u, r));
        on(s, "/common/ajax-app-my-learning-index/index", (u, r) -> learningIndex(s, u));
        on(s, "/common/ajax-app-my-test-scheduler", (u, r) -> schedule(s, u));
        on(s, "/common/ajax-app-my-test-scheduler/insert-update-user-test-schedule", (u, r) -> updateSchedule(s, u, r));
        on(s, "/common/ajax-app-test-report/index", (u, r) -> report(s, u));
    }

    /** Registers an endpoint that needs a session: an unknown or empty token answers failure. */
    private static void on(QuizServer s, String path, UserEndpoint endpoint) {
        s.on(path, req -> {
            JsonObject user = Users.byToken(s, req.get("authtoken"));
            return user == null ? Json.status("failure", "Your session has expired. Please log in again.") : endpoint.handle(user, req);
        });
    }

    // ---- revision and bookmark lists ----

    /** The user's entries of a list, grouped by package, subject and topic (revision topics are objects keyed by question, bookmark topics arrays). */
    static Object listing(QuizServer s, JsonObject user, String list) {
        Map<String, Object> out = Json.status("success", "");
        JsonArray bought = new JsonArray();
        JsonObject data = new JsonObject();
        for (JsonObject pkg : packagesOf(s, user)) {
            String packageId = str(pkg, "package_id");
            bought.add(obj("id", packageId, "name", str(pkg, "package_sort_name")));
            for (JsonObject entry : entries(s, user, list)) {
                JsonObject q = find(s, "questions", "id", str(entry, "ques_id"));
                if (!packageId.equals(str(entry, "package_id")) || q == null) {
                    continue;
                }
                JsonObject subjects = child(data, packageId);
                JsonObject topics = child(subjects, str(q, "subject"));
                JsonObject item = entryJson(s, entry, q, pkg);
                if (list.equals("revision")) {
                    child(topics, str(q, "topic")).add(str(q, "id"), item);
                } else {
                    if (!topics.has(str(q, "topic"))) {
                        topics.add(str(q, "topic"), new JsonArray());
                    }
                    topics.getAsJsonArray(str(q, "topic")).add(item);
                }
            }
        }
        if (bought.size() > 0) {
            out.put("bought_my_packages", bought);
        }
        out.put("data", data);
        JsonObject images = new JsonObject();
        images.add("background", new JsonObject());
        out.put("all_images", images);
        out.put("package_class_mapping", new JsonArray());
        out.put("msg_empty", "You have no packages yet. Take a free test or buy a package from the EduStore.");
        out.put("no_data_msg_bottom", list.equals("revision")
                ? "No questions to revise in this package. Questions you add from a test's analysis show here."
                : "No bookmarked questions in this package. Bookmark a question from your revision list to keep it here.");
        return out;
    }

    /** One list entry as the app's SubjectTopicDetailModel reads it. */
    private static JsonObject entryJson(QuizServer s, JsonObject entry, JsonObject q, JsonObject pkg) {
        JsonObject test = find(s, "tests", "test_id", str(entry, "test_id"));
        return obj("ques_id", str(q, "id"), "ques_type", str(entry, "ques_type"), "comment", str(entry, "note"),
                "package_id", str(entry, "package_id"), "paper_id", str(entry, "test_id"), "topic", str(q, "topic"),
                "subject", str(q, "subject"), "subtopic", "", "group_id", str(q, "id"), "meta_id", str(entry, "test_id"),
                "sub_type", str(q, "sub_type"), "render_qid", str(q, "id"), "package_sort_name", str(pkg, "package_sort_name"),
                "category", str(pkg, "category"), "paper_type", "test", "content_name", test == null ? "" : str(test, "test_name"),
                "enable_error_report", "1", "content_type", "question");
    }

    /** The full question of a list entry with its answer, in the test-question shape RevisionListTestParser reads. */
    static Object question(QuizServer s, JsonObject user, QuizServer.Req req, String list) {
        String quesId = req.get("ques_id");
        JsonObject entry = entry(s, user, list, quesId);
        JsonObject q = find(s, "questions", "id", quesId);
        if (entry == null || q == null) {
            return Json.status("error", "This question is no longer in your " + list + " list.");
        }
        String seq = String.valueOf(sequence(s, str(entry, "test_id"), quesId));
        JsonObject sub = obj("id", quesId, "group_id", quesId, "sequence_id", seq, "type", "question",
                "is_mco", q.has("is_mco") ? str(q, "is_mco") : (str(q, "answer").contains(",") ? "yes" : "no"),
                "marks", str(q, "marks"), "neg_marks", str(q, "neg_marks"), "answer", str(q, "answer"),
                "content", str(q, "content"), "solution", str(q, "solution"), "sub_type", str(q, "sub_type"),
                "answer_type", str(q, "answer_type"), "sp_answer", str(q, "sp_answer"), "integer_length", str(q, "integer_length"));
        sub.add("options", q.has("options") ? q.get("options").deepCopy() : new JsonArray());
        JsonArray subquestions = new JsonArray();
        subquestions.add(sub);
        JsonObject group = new JsonObject();
        group.add("subquestion", subquestions);
        JsonObject qdata = new JsonObject();
        qdata.add(seq, group);
        JsonObject bookmark = entry(s, user, "bookmark", quesId);
        boolean reported = AnalysisApi.report(s, user, str(entry, "test_id"), quesId) != null;
        Map<String, Object> out = Json.status("success", "");
        out.put("sequence_id", seq);
        out.put("num_ques", "1");
        out.put("qdata", qdata);
        out.put("header", "");
        out.put("content", "");
        out.put("bookmark_added", bookmark == null ? 0 : 1);
        out.put("bookmark_msg", bookmark == null ? "Add to Bookmark List" : "This question is already in your bookmark list.");
        out.put("comment", bookmark == null ? "" : str(bookmark, "note"));
        JsonObject er = obj("pageType", reported ? "EUR" : "ER", "ER_heading", "Report an error",
                "query_from_page", list + "_list", "image_url", "",
                "ER_message", reported ? "You reported an error in this question. Take your report back?"
                        : "Found a mistake in this question or its answer? Report it and our faculty will check it.");
        er.addProperty("show_QError_reporting", req.get("enable_error_report").equals("1") ? 1 : 0);
        out.put("array_ER", er);
        return out;
    }

    /** Adds a question to the user's bookmark (or revision) list with its note. */
    static Object addToList(QuizServer s, JsonObject user, QuizServer.Req req) {
        String list = req.get("list_type").equals("revision") ? "revision" : "bookmark";
        String quesId = req.get("ques_id");
        if (find(s, "questions", "id", quesId) == null || find(s, "tests", "test_id", req.get("paper_id")) == null) {
            return Json.status("error", "This question can't be added.");
        }
        if (entry(s, user, list, quesId) != null) {
            return Json.status("error", "This question is already in your " + list + " list.");
        }
        JsonObject entry = obj("user_id", str(user, "user_id"), "list", list, "ques_id", quesId, "test_id", req.get("paper_id"),
                "package_id", req.get("package_id"), "note", req.get("note"), "ques_type", list);
        list(s, "study_lists").add(entry);
        return Json.status("success", "Added to your " + list + " list.");
    }

    static Object updateNote(QuizServer s, JsonObject user, QuizServer.Req req) {
        JsonObject entry = entry(s, user, req.get("list_type"), req.get("ques_id"));
        if (entry == null) {
            return Json.status("error", "This question is no longer in your bookmark list.");
        }
        entry.addProperty("note", req.get("note"));
        return Json.status("success", "Your note is saved.");
    }

    static Object removeFromList(QuizServer s, JsonObject user, QuizServer.Req req) {
        String list = req.get("list_type");
        JsonObject entry = entry(s, user, list, req.get("ques_id"));
        if (entry == null) {
            return Json.status("error", "This question is not in your " + list + " list.");
        }
        list(s, "study_lists").remove(entry);
        return Json.status("success", "Removed from your " + list + " list.");
    }

    private static List<JsonObject> entries(QuizServer s, JsonObject user, String list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(s, "study_lists")) {
            JsonObject entry = e.getAsJsonObject();
            if (str(entry, "user_id").equals(str(user, "user_id")) && str(entry, "list").equals(list)) {
                out.add(entry);
            }
        }
        return out;
    }

    private static JsonObject entry(QuizServer s, JsonObject user, String list, String quesId) {
        for (JsonObject entry : entries(s, user, list)) {
            if (str(entry, "ques_id").equals(quesId)) {
                return entry;
            }
        }
        return null;
    }

    /** The 1-based number of the question in its test (over all sections), 1 if not found. */
    private static int sequence(QuizServer s, String testId, String quesId) {
        JsonObject test = find(s, "tests", "test_id", testId);
        return test == null ? 1 : Math.max(1, questionIds(test).indexOf(quesId) + 1);
    }

    // ---- syllabus meter ----

    static Object syllabus(QuizServer s, JsonObject user) {
        JsonArray packages = new JsonArray();
        for (JsonObject pkg : packagesOf(s, user)) {
            JsonObject syl = find(s, "syllabus", "package_id", str(pkg, "package_id"));
            if (syl == null) {
                continue;
            }
            JsonObject progress = progress(s, user, str(syl, "syllabus_id"));
            List<String> ticked = progress == null ? new ArrayList<>() : strings(progress, "topic_ids");
            JsonArray subjects = new JsonArray();
            for (JsonElement se : syl.getAsJsonArray("subjects")) {
                JsonArray topics = new JsonArray();
                double done = 0;
                double total = 0;
                for (JsonElement te : se.getAsJsonObject().getAsJsonArray("topics")) {
                    JsonObject t = te.getAsJsonObject();
                    boolean checked = ticked.contains(str(t, "topic_id"));
                    double weight = t.get("weightage").getAsDouble();
                    total += weight;
                    done += checked ? weight : 0;
                    JsonObject topic = obj("topic_id", str(t, "topic_id"), "topic_name", str(t, "topic_name"),
                            "status", checked ? "Completed" : "Not Completed");
                    topic.addProperty("weightage", weight);
                    topic.addProperty("checkbox", checked);
                    topics.add(topic);
                }
                JsonObject subject = obj("subject_name", str(se.getAsJsonObject(), "subject_name"));
                subject.addProperty("completed_weightage", done);
                subject.addProperty("total_weightage", total);
                subject.addProperty("subject_percentage", total == 0 ? 0 : done / total * 100);
                subject.add("topic", topics);
                subjects.add(subject);
            }
            JsonObject p = obj("package_sort_name", str(pkg, "package_sort_name"), "header_text", str(syl, "header_text"),
                    "syllabus_id", str(syl, "syllabus_id"));
            p.addProperty("completion_percentage", progress == null ? 0 : Math.round(progress.get("percentage").getAsDouble()));
            p.add("subject", subjects);
            packages.add(p);
        }
        Map<String, Object> out = Json.status("success", packages.size() == 0 ? "There is no syllabus for your packages yet." : "");
        out.put("package_array", packages);
        return out;
    }

    /** Saves the ticked topics and the overall percentage the app computed for a syllabus. */
    static Object updateSyllabus(QuizServer s, JsonObject user, QuizServer.Req req) {
        JsonObject syl = find(s, "syllabus", "syllabus_id", req.get("syllabus_id"));
        if (syl == null) {
            return Json.status("error", "This syllabus is not available.");
        }
        List<String> known = new ArrayList<>();
        for (JsonElement se : syl.getAsJsonArray("subjects")) {
            for (JsonElement te : se.getAsJsonObject().getAsJsonArray("topics")) {
                known.add(str(te.getAsJsonObject(), "topic_id"));
            }
        }
        JsonArray ids = new JsonArray();
        for (String id : req.get("topic_ids").split(",")) {
            if (!id.isEmpty()) {
                if (!known.contains(id)) {
                    return Json.status("error", "Unknown topic " + id + ".");
                }
                ids.add(id);
            }
        }
        double percentage;
        try {
            percentage = Double.parseDouble(req.get("percentage"));
        } catch (NumberFormatException e) {
            return Json.status("error", "The percentage is not a number.");
        }
        JsonObject progress = progress(s, user, str(syl, "syllabus_id"));
        if (progress == null) {
            progress = obj("user_id", str(user, "user_id"), "syllabus_id", str(syl, "syllabus_id"));
            list(s, "syllabus_progress").add(progress);
        }
        progress.add("topic_ids", ids);
        progress.addProperty("percentage", percentage);
        return Json.status("success", "Your syllabus meter is updated.");
    }

    private static JsonObject progress(QuizServer s, JsonObject user, String syllabusId) {
        for (JsonElement e : list(s, "syllabus_progress")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "user_id").equals(str(user, "user_id")) && str(p, "syllabus_id").equals(syllabusId)) {
                return p;
            }
        }
        return null;
    }

    // ---- learning index ----

    /** Accuracy (correct / attempted questions) and grade per package, subject and topic, from the user's attempts. */
    static Object learningIndex(QuizServer s, JsonObject user) {
        JsonArray packages = new JsonArray();
        for (JsonObject pkg : packagesOf(s, user)) {
            Map<String, Map<String, int[]>> bySubject = new LinkedHashMap<>();
            int[] overall = new int[2];
            for (JsonObject test : tests(s, pkg)) {
                JsonObject attempt = TestsApi.attempt(s, user, test, "complete");
                for (String qid : questionIds(test)) {
                    JsonObject q = find(s, "questions", "id", qid);
                    int[] topic = bySubject.computeIfAbsent(str(q, "subject"), k -> new LinkedHashMap<>())
                            .computeIfAbsent(str(q, "topic"), k -> new int[2]);
                    String given = attempt == null ? "" : given(attempt, qid);
                    if (!given.isEmpty()) {
                        int right = TestsApi.sameAnswer(given, str(q, "answer"), "numerical".equals(str(q, "sub_type"))) ? 1 : 0;
                        topic[0] += right;
                        topic[1]++;
                        overall[0] += right;
                        overall[1]++;
                    }
                }
            }
            JsonArray subjects = new JsonArray();
            for (Map.Entry<String, Map<String, int[]>> se : bySubject.entrySet()) {
                int[] sum = new int[2];
                JsonArray topics = new JsonArray();
                for (Map.Entry<String, int[]> te : se.getValue().entrySet()) {
                    sum[0] += te.getValue()[0];
                    sum[1] += te.getValue()[1];
                    topics.add(index(obj("topic_name", te.getKey()), te.getValue()));
                }
                JsonObject subject = index(obj("subject_name", se.getKey()), sum);
                subject.add("topic", topics);
                subjects.add(subject);
            }
            JsonObject p = index(obj("package_sort_name", str(pkg, "package_sort_name"),
                    "header_text", "Overall learning index of " + str(pkg, "package_name")), overall);
            p.add("subject", subjects);
            packages.add(p);
        }
        Map<String, Object> out = Json.status("success", "");
        out.put("package", packages);
        JsonObject images = new JsonObject();
        images.add("background", new JsonObject());
        out.put("all_images", images);
        out.put("no_content_message", "Take a test to see your learning index.");
        return out;
    }

    /** Adds accuracy and grade from {correct, attempted}: "NA" while nothing was attempted. */
    private static JsonObject index(JsonObject target, int[] counts) {
        if (counts[1] == 0) {
            target.addProperty("accuracy", "NA");
            target.addProperty("grade", "NA");
            return target;
        }
        double accuracy = counts[0] * 100.0 / counts[1];
        target.addProperty("accuracy", number(accuracy));
        target.addProperty("grade", accuracy >= 90 ? "A+" : accuracy >= 75 ? "A" : accuracy >= 60 ? "B" : accuracy >= 40 ? "C" : "D");
        return target;
    }

    // ---- test scheduler ----

    static Object schedule(QuizServer s, JsonObject user) {
        JsonArray data = new JsonArray();
        for (JsonObject pkg : packagesOf(s, user)) {
            JsonArray tests = new JsonArray();
            boolean scheduled = false;
            for (String testId : strings(pkg, "tests")) {
                JsonObject window = windows(s).getAsJsonObject(testId);
                if (window == null) {
                    continue;
                }
                JsonObject picked = scheduleOf(s, user, testId);
                scheduled |= picked != null;
                JsonObject t = obj("content_id", testId, "content_name", str(find(s, "tests", "test_id", testId), "test_name"),
                        "enable_on", str(window, "enable_on"), "valid_for", str(window, "valid_for"),
                        "test_pattern_heading", "Test pattern", "test_pattern", str(window, "test_pattern"));
                t.addProperty("schedule_date", picked == null ? 0 : day(str(picked, "date")).getTime() / 1000);
                t.addProperty("is_reminder", picked != null && picked.get("reminder").getAsBoolean());
                JsonObject syllabus = new JsonObject();
                for (Map.Entry<String, JsonElement> e : window.getAsJsonObject("syllabus").entrySet()) {
                    syllabus.add(e.getKey(), obj("syllabus", e.getValue().getAsString()));
                }
                t.add("paper_syllabus", syllabus);
                tests.add(t);
            }
            if (tests.size() > 0) {
                JsonObject p = obj("package_id", str(pkg, "package_id"), "package_name", str(pkg, "package_sort_name"));
                p.addProperty("having_schedule_test", scheduled);
                p.add("schedule_data", tests);
                data.add(p);
            }
        }
        Map<String, Object> out = Json.status("success", data.size() == 0 ? "Your packages have no tests to schedule." : "");
        out.put("data", data);
        return out;
    }

    /** data "testId:yyyy-MM-dd:1|0" schedules one test (reminder flag last); reset_all=yes with "testId::0,..." clears them. */
    static Object updateSchedule(QuizServer s, JsonObject user, QuizServer.Req req) {
        JsonObject pkg = null;
        for (JsonObject p : packagesOf(s, user)) {
            if (str(p, "package_id").equals(req.get("packageId"))) {
                pkg = p;
            }
        }
        if (pkg == null) {
            return Json.status("error", "This package is not yours.");
        }
        List<String> tests = strings(pkg, "tests");
        if (req.get("reset_all").equals("yes")) {
            for (String item : req.get("data").split(",")) {
                String testId = item.split(":")[0];
                JsonObject picked = scheduleOf(s, user, testId);
                if (picked != null && tests.contains(testId)) {
                    list(s, "test_schedules").remove(picked);
                }
            }
            return Json.status("success", "Your test schedule is reset.");
        }
        String[] parts = req.get("data").split(":");
        JsonObject window = parts.length == 3 ? windows(s).getAsJsonObject(parts[0]) : null;
        if (window == null || !tests.contains(parts[0])) {
            return Json.status("error", "This test can't be scheduled.");
        }
        Date day = day(parts[1]);
        String from = str(window, "enable_on").substring(0, 10);
        String to = str(window, "valid_for").substring(0, 10);
        if (day == null || parts[1].compareTo(from) < 0 || parts[1].compareTo(to) > 0) {
            return Json.status("error", "Choose a day between " + from + " and " + to + ".");
        }
        JsonObject picked = scheduleOf(s, user, parts[0]);
        if (picked == null) {
            picked = obj("user_id", str(user, "user_id"), "test_id", parts[0]);
            list(s, "test_schedules").add(picked);
        }
        picked.addProperty("date", parts[1]);
        picked.addProperty("reminder", parts[2].equals("1"));
        return Json.status("success", "Test scheduled on " + new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(day) + ".");
    }

    private static JsonObject windows(QuizServer s) {
        return s.db.has("test_windows") ? s.db.getAsJsonObject("test_windows") : new JsonObject();
    }

    private static JsonObject scheduleOf(QuizServer s, JsonObject user, String testId) {
        for (JsonElement e : list(s, "test_schedules")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "user_id").equals(str(user, "user_id")) && str(p, "test_id").equals(testId)) {
                return p;
            }
        }
        return null;
    }

    /** Noon UTC of a "yyyy-MM-dd" day, so the day is the same in every time zone the phone may use; null if unreadable. */
    private static Date day(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        try {
            return format.parse(text + " 12:00");
        } catch (ParseException e) {
            return null;
        }
    }

    // ---- test report ----

    /** Marks, percentage and rank of each submitted test of the user, per package, scored as TestsApi scores a submit. */
    static Object report(QuizServer s, JsonObject user) {
        JsonArray bought = new JsonArray();
        JsonObject reports = new JsonObject();
        for (JsonObject pkg : packagesOf(s, user)) {
            String packageId = str(pkg, "package_id");
            bought.add(obj("id", packageId, "package_sort_name", str(pkg, "package_sort_name")));
            JsonArray tests = new JsonArray();
            for (JsonObject test : tests(s, pkg)) {
                JsonObject attempt = TestsApi.attempt(s, user, test, "complete");
                if (attempt == null) {
                    continue;
                }
                Map<String, Object> score = TestsApi.score(s, questionIds(test), attempt.getAsJsonObject("answers"));
                BigDecimal marks = new BigDecimal((String) score.get("marks"));
                int rank = 1;
                int students = 0;
                for (JsonElement e : list(s, "attempts")) {
                    JsonObject other = e.getAsJsonObject();
                    if (str(other, "test_id").equals(str(test, "test_id")) && str(other, "status").equals("complete")) {
                        students++;
                        Object theirs = TestsApi.score(s, questionIds(test), other.getAsJsonObject("answers")).get("marks");
                        rank += new BigDecimal((String) theirs).compareTo(marks) > 0 ? 1 : 0;
                    }
                }
                double max = Double.parseDouble((String) score.get("max_marks"));
                String date = str(attempt, "submitted_at");
                try {
                    date = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date));
                } catch (ParseException ignored) {
                    // shown as stored
                }
                tests.add(obj("test_name", str(test, "test_name"), "attempt_date", date, "marks", number(marks.doubleValue()),
                        "max_marks", number(max), "percentage", number(max == 0 ? 0 : marks.doubleValue() * 100 / max),
                        "rank", String.valueOf(rank), "total_students", String.valueOf(students)));
            }
            JsonObject report = obj("msg", tests.size() == 0 ? "You have not finished a test of this package yet." : "");
            report.add("tests", tests);
            reports.add(packageId, report);
        }
        JsonObject data = new JsonObject();
        data.add("bought_packages", bought);
        data.add("report_data", reports);
        Map<String, Object> out = Json.status("success", bought.size() == 0 ? "You have no packages yet." : "");
        out.put("data", data);
        return out;
    }

    // ---- shared helpers ----

    /** The packages whose lists, index, schedule and report the user sees: the free ones and those the user owns. */
    static List<JsonObject> packagesOf(QuizServer s, JsonObject user) {
        List<String> owned = strings(user, "packages");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(s, "packages")) {
            JsonObject pkg = e.getAsJsonObject();
            if (str(pkg, "type").equals("free") || owned.contains(str(pkg, "package_id"))) {
                out.add(pkg);
            }
        }
        return out;
    }

    private static List<JsonObject> tests(QuizServer s, JsonObject pkg) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : strings(pkg, "tests")) {
            JsonObject test = find(s, "tests", "test_id", id);
            if (test != null) {
                out.add(test);
            }
        }
        return out;
    }

    private static String given(JsonObject attempt, String qid) {
        JsonObject answers = attempt.getAsJsonObject("answers");
        String answer = answers != null && answers.has(qid) ? str(answers.getAsJsonObject(qid), "answer") : "";
        return "0".equals(answer) ? "" : answer;
    }

    /** "66.67", "50", "-1": at most two decimals, no trailing zeros. */
    private static String number(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static JsonObject child(JsonObject parent, String key) {
        if (!parent.has(key)) {
            parent.add(key, new JsonObject());
        }
        return parent.getAsJsonObject(key);
    }

    private static JsonObject obj(String... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }
}
