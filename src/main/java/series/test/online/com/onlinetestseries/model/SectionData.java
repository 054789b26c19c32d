/*
 * Holds one test section: its names, a sequence id, marks as text, a time duration, and its
 * questions keyed by string in a LinkedHashMap. The constructor sets defaults for the name,
 * sequence id, marks and duration. It leaves questions and modifiedSectionName null, so questions
 * must be set before they are read.
 */
package series.test.online.com.onlinetestseries.model;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class SectionData implements Serializable {
    private String modifiedSectionName, sectionName, sequenceId, marks;
    private long timeDuration;
    /**
     * Iteration follows insertion order, so any loop over the questions sees them in the order
     * they were put in.
     */
    private LinkedHashMap<String, QuestionData> questions;

    public String getModifiedSectionName() {
        return modifiedSectionName;
    }

    public void setModifiedSectionName(String modifiedSectionName) {
        this.modifiedSectionName = modifiedSectionName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(String sequenceId) {
        this.sequenceId = sequenceId;
    }

    public String getMarks() {
        return marks;
    }

    public void setMarks(String marks) {
        this.marks = marks;
    }

    public long getTimeDuration() {
        return timeDuration;
    }

    public void setTimeDuration(long timeDuration) {
        this.timeDuration = timeDuration;
    }

    public LinkedHashMap<String, QuestionData> getQuestions() {
        return questions;
    }

    public void setQuestions(LinkedHashMap<String, QuestionData> questions) {
        this.questions = questions;
    }

    public SectionData() {
        this.sectionName = "";
        this.sequenceId = "1";
        this.marks = "";
        this.timeDuration = 0;

    }
}
