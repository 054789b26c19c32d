/*
 * A plain holder of one question's texts in an alternate language. Its values are only stored and
 * returned, with no parsing or checks. It is Serializable so it can travel along with the question
 * data.
 */
package series.test.online.com.onlinetestseries.model;

import java.io.Serializable;

/**
 * A question's content in one of the test's other languages (group header/content, question content
 * and the options JSON array), keyed by language in QuestionData's other-language map.
 */
public class OtherLang implements Serializable {
    private String groupHeader, groupContent, groupAutoHeader, options, content, langName;

    /**
     * The text fields start empty rather than null, so readers can use them without null checks
     * until a setter stores null. langName alone starts null.
     */
    public OtherLang() {
        this.groupHeader = "";
        this.groupContent = "";
        this.groupAutoHeader = "";
        this.options = "";
        this.content = "";
    }

    public String getGroupHeader() {
        return groupHeader;
    }

    public void setGroupHeader(String groupHeader) {
        this.groupHeader = groupHeader;
    }

    public String getGroupContent() {
        return groupContent;
    }

    public void setGroupContent(String groupContent) {
        this.groupContent = groupContent;
    }

    public String getGroupAutoHeader() {
        return groupAutoHeader;
    }

    public void setGroupAutoHeader(String groupAutoHeader) {
        this.groupAutoHeader = groupAutoHeader;
    }

    /**
     * The options stay raw JSON array text, so callers must parse them themselves.
     */
    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLangName() {
        return langName;
    }

    public void setLangName(String langName) {
        this.langName = langName;
    }
}
