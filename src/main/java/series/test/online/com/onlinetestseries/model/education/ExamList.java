/*
 * Turns one exam_list object into two lists of Exam, stamping each with mainExam so the flag still
 * tells the two kinds apart after the lists are merged.
 */
package series.test.online.com.onlinetestseries.model.education;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Exams of one class: the main ones ("exam"), listed first, and the related ones
 * ("relevant_exam"), shown after "show more".
 */
public class ExamList {

    private List<Exam> exam;
    private List<Exam> relevantExam;

    public ExamList(JSONObject examListJson) {
        exam = parseExams(examListJson.optJSONArray("exam"), true);
        relevantExam = parseExams(examListJson.optJSONArray("relevant_exam"), false);
    }

    private static List<Exam> parseExams(JSONArray examsJson, boolean mainExam) {
        // A missing array gives null, not an empty list, so getExam and getRelevantExam can both
        // return null; an empty array gives an empty list.
        if (examsJson == null) {
            return null;
        }
        List<Exam> exams = new ArrayList<>();
        for (int i = 0; i < examsJson.length(); i++) {
            JSONObject examJson = examsJson.optJSONObject(i);
            // Entries that are not objects are skipped, and optString gives "" for a missing key
            // or value.
            if (examJson != null) {
                Exam exam = new Exam();
                exam.setKey(examJson.optString("key"));
                exam.setValue(examJson.optString("value"));
                exam.setMainExam(mainExam);
                exams.add(exam);
            }
        }
        return exams;
    }

    public List<Exam> getExam() {
        return exam;
    }

    public List<Exam> getRelevantExam() {
        return relevantExam;
    }
}
