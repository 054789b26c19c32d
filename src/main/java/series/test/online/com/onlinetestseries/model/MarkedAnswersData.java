package series.test.online.com.onlinetestseries.model;

import java.io.Serializable;

/**
 * One option row of an analysed question: the option's number (1-based, as in the answers) and
 * whether it is the right answer, the user's answer or a wrong answer the user picked. Rows are
 * kept in a LinkedHashSet, so two rows are equal only when the option and all three marks match.
 */
public class MarkedAnswersData implements Serializable {
    private String option;
    private boolean rightAnswer, userAnswer, wrongAnswer;

    public MarkedAnswersData() {
        this.option = "";
    }

    public MarkedAnswersData(String option, boolean rightAnswer, boolean userAnswer, boolean wrongAnswer) {
        this.option = option;
        this.rightAnswer = rightAnswer;
        this.userAnswer = userAnswer;
        this.wrongAnswer = wrongAnswer;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public boolean isRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(boolean rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public boolean isUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(boolean userAnswer) {
        this.userAnswer = userAnswer;
    }

    public boolean isWrongAnswer() {
        return wrongAnswer;
    }

    public void setWrongAnswer(boolean wrongAnswer) {
        this.wrongAnswer = wrongAnswer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MarkedAnswersData)) return false;
        MarkedAnswersData that = (MarkedAnswersData) o;
        return rightAnswer == that.rightAnswer && userAnswer == that.userAnswer && wrongAnswer == that.wrongAnswer
                && (option == null ? that.option == null : option.equals(that.option));
    }

    @Override
    public int hashCode() {
        int result = option != null ? option.hashCode() : 0;
        result = 31 * result + (rightAnswer ? 1 : 0);
        result = 31 * result + (userAnswer ? 1 : 0);
        result = 31 * result + (wrongAnswer ? 1 : 0);
        return result;
    }
}
