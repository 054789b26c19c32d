/*
 * Plain data holder for one test schedule entry: every field, including flag-like ones such as
 * isAioot and showAnalysis, is a String set and read through get/set pairs with no checks.
 * toString prints only six of the fields, and kvpyText, tvTestMsg, showAnalysis and serverTime are
 * left out of it.
 */
package series.test.online.com.onlinetestseries.store;

class Schedule {
    private String testName;
    private String validFor;
    private String enableOn;
    private String testPattern;
    private String availStatus;

    public String getKvpyText() {
        return kvpyText;
    }

    public void setKvpyText(String kvpyText) {
        this.kvpyText = kvpyText;
    }

    private String kvpyText;

    /**
     * Returns the value stored by setTestMsg.
     */
    public String getestMsg() {
        return tvTestMsg;
    }

    public void setTestMsg(String tvTestMsg) {
        this.tvTestMsg = tvTestMsg;
    }

    private String tvTestMsg;
    private String isAioot;
    private String showAnalysis;
    /**
     * Kept as text exactly as it was set; nothing here parses it.
     */
    private String serverTime;


    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getShowAnalysis() {
        return showAnalysis;
    }

    public void setShowAnalysis(String showAnalysis) {
        this.showAnalysis = showAnalysis;
    }


    @Override
    public String toString() {
        // Unset fields print as null; for example, with only testName set to "Mock 1", the result
        // is {test_name :Mock 1,valid_for :null,enable_on :null,test_pattern :null,avail_status
        // :null,is_aioot :null}.
        return "{" +
                "test_name :" + testName +
                ",valid_for :" + validFor +
                ",enable_on :" + enableOn +
                ",test_pattern :" + testPattern +
                ",avail_status :" + availStatus +
                ",is_aioot :" + isAioot +
                '}';
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getValidFor() {
        return validFor;
    }

    public void setValidFor(String validFor) {
        this.validFor = validFor;
    }

    public String getEnableOn() {
        return enableOn;
    }

    public void setEnableOn(String enableOn) {
        this.enableOn = enableOn;
    }

    public String getTestPattern() {
        return testPattern;
    }

    public void setTestPattern(String testPattern) {
        this.testPattern = testPattern;
    }

    public String getAvailStatus() {
        return availStatus;
    }

    public void setAvailStatus(String availStatus) {
        this.availStatus = availStatus;
    }

    public String getIsAioot() {
        return isAioot;
    }

    public void setIsAioot(String isAioot) {
        this.isAioot = isAioot;
    }
}
