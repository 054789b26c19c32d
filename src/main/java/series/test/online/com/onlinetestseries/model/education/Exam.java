package series.test.online.com.onlinetestseries.model.education;

/**
 * One exam a student can prepare for. The prepare-for dialogs tick copies and write the ticks back
 * by looking the exams up with equals, so two Exam objects are equal when their keys are.
 */
public class Exam {

    private String key;
    private String value;
    private boolean selected;
    private boolean mainExam;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isMainExam() {
        return mainExam;
    }

    public void setMainExam(boolean mainExam) {
        this.mainExam = mainExam;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Exam)) {
            return false;
        }
        Exam other = (Exam) o;
        return key == null ? other.key == null : key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
