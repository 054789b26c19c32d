package series.test.online.com.onlinetestseries.model;

import java.util.LinkedHashMap;

/**
 * The saved state of a test being resumed ("resume_data" of the start-test answer): the current
 * question's sequence id, the total time taken, each section's time keyed by section name and each
 * question's saved state keyed by question id.
 */
public class ResumeData {
    private String currentQuestion;
    private long timeTaken;
    private LinkedHashMap<String, String> sectionTimeMap;
    private LinkedHashMap<String, QueData> resumeQueDataMap;

    public ResumeData() {
        this.currentQuestion = "";
        this.sectionTimeMap = new LinkedHashMap<>();
        this.resumeQueDataMap = new LinkedHashMap<>();
    }

    public String getCurrentQuestion() {
        return currentQuestion;
    }

    public void setCurrentQuestion(String currentQuestion) {
        this.currentQuestion = currentQuestion;
    }

    public long getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(long timeTaken) {
        this.timeTaken = timeTaken;
    }

    public LinkedHashMap<String, String> getSectionTimeMap() {
        return sectionTimeMap;
    }

    public void setSectionTimeMap(LinkedHashMap<String, String> sectionTimeMap) {
        this.sectionTimeMap = sectionTimeMap;
    }

    public LinkedHashMap<String, QueData> getResumeQueDataMap() {
        return resumeQueDataMap;
    }

    public void setResumeQueDataMap(LinkedHashMap<String, QueData> resumeQueDataMap) {
        this.resumeQueDataMap = resumeQueDataMap;
    }

    /**
     * One saved question; flag holds the question status derived by the parser.
     */
    public static class QueData {
        private String answer, id, marks, timeTaken, flag;

        public QueData() {
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMarks() {
            return marks;
        }

        public void setMarks(String marks) {
            this.marks = marks;
        }

        public String getTimeTaken() {
            return timeTaken;
        }

        public void setTimeTaken(String timeTaken) {
            this.timeTaken = timeTaken;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }
    }
}
