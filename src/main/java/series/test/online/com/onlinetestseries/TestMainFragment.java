/*
 * Runs one test attempt held entirely in the TestData it was opened with. onCreate flattens the
 * sections into an ordered key list, loads the current section's question keys and picks the
 * resume position. The view setup wires every button and starts a one-second Handler loop on the
 * main thread. Navigation, answer changes, language switches and extra questions all end in
 * showQuestion, which redraws from the current indexes. Statuses, answer sets and seconds are
 * written straight into the TestData objects, which ParseTestObjJson serialises for each save and
 * the submit. mSubmitting and mSubmitted gate the network calls, so only one submit runs and
 * nothing is saved or submitted after a successful submit.
 */
package series.test.online.com.onlinetestseries;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.constant.Constants;
import series.test.online.com.onlinetestseries.fragmentinterface.AllQuestionCallback;
import series.test.online.com.onlinetestseries.model.OtherLang;
import series.test.online.com.onlinetestseries.model.QuestionData;
import series.test.online.com.onlinetestseries.model.SectionData;
import series.test.online.com.onlinetestseries.model.TestData;
import series.test.online.com.onlinetestseries.model.test_models.SubmitTestModel;
import series.test.online.com.onlinetestseries.parser.ParseTestObjJson;
import series.test.online.com.onlinetestseries.utils.AlertDialogHelper;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

/**
 * The test-taking screen, opened by TestInstructionsFragment with the parsed test under "testmodel".
 * Shows one question at a time with its options (or a box for numerical/integer answers), lets the
 * student answer, mark for review, move between questions and sections, and counts the time: the
 * test's remaining time and the time spent on each section and question, in seconds. The attempt
 * is saved (submit off, with the save id) every autoSaveFrequency seconds and submitted when the
 * student submits or the time runs out (unless auto submit is disabled). After the submit the
 * test's survey is asked, if it has one, and ScoredMarksFragment shows the server's answer.
 */
public class TestMainFragment extends BaseMaterialFragment implements View.OnClickListener, AllQuestionCallback,
        TestInstructionDialogFragment.LanguageSelectionListener {

    /**
     * Tags under which the save, submit and survey requests are added to the app's request queue.
     */
    private static final String ID_SAVE_TEST_API = "save_test";
    private static final String ID_SUBMIT_TEST_API = "submit_test";
    private static final String ID_SURVEY_SUBMIT_API = "submit_survey";

    /**
     * Set in onAttach and cleared in onDetach. Response callbacks and dialog handlers check it for
     * null because they can run after the fragment has left its activity.
     */
    private FragmentActivity mActivity;
    private TestData mTestData;
    /**
     * Built over mTestData and rebuilt once the extra questions are taken, so the merge it
     * performs sees the new flag.
     */
    private ParseTestObjJson mParseTestObjJson;
    /**
     * Section keys in the map's iteration order. The spinner positions and mSectionIndex index
     * into this list.
     */
    private final List<String> mSectionKeys = new ArrayList<>();
    /**
     * Holds only the current section's question keys. loadSectionKeys reloads it whenever
     * mSectionIndex changes, so mQuestionIndex is always relative to the section shown.
     */
    private final List<String> mQuestionKeys = new ArrayList<>();
    /**
     * Out-of-range values are tolerated: getCurrentSection and getCurrentQuestion then return
     * null, and the screen shows its empty state.
     */
    private int mSectionIndex, mQuestionIndex;
    /**
     * The attempt's id sent with every save and the submit; starts as the test's resume id and is
     * replaced by the "save_id" each save answers with.
     */
    private String mSaveId;
    /**
     * Computed once in onCreate as the duration minus the time already used, then lowered by one
     * on each tick. It is only checked against zero when the test has a positive duration.
     */
    private long mRemainingSeconds;
    /**
     * Ticks since the last automatic save, reset to zero each time one is sent.
     */
    private int mSecondsSinceSave;
    /**
     * mSubmitting is true while a submit request is in flight. mSubmitted is set once the server
     * accepts the submit. Both make saveTest and submitTest return at once.
     */
    private boolean mSubmitting, mSubmitted;
    /**
     * Set while the answer box is filled from the question, so the watcher doesn't store it back.
     */
    private boolean mBindingAnswer;
    /**
     * Bound to the main looper, so ticks run on the UI thread alongside clicks and view updates
     * and touch the same TestData without locking.
     */
    private final Handler mTimerHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            onTimerTick();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast assumes the host is a FragmentActivity, whose support fragment manager is used
        // for dialogs and the score screen.
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The question index in the arguments counts from one. It is turned into a zero-based
        // index after the section keys are loaded.
        int index = 1;
        if (getArguments() != null) {
            mTestData = (TestData) getArguments().getSerializable(Constants.TEST_MODEL);
            index = getArguments().getInt(Constants.QUES_INDEX, 1);
            setTitle(getArguments().getString(Constants.SELECTED_TEST_NAME));
        }
        // Without arguments an empty TestData stands in, so the code below always has an object to
        // read.
        if (mTestData == null) {
            mTestData = new TestData();
        }
        // Merges the extra-question sections when the resumed attempt had taken them.
        mParseTestObjJson = new ParseTestObjJson(mTestData, mActivity);
        // Continues the resumed attempt's id when the test carries one. Otherwise it starts from
        // the constant default until the first save answers with an id.
        mSaveId = ValidationUtils.validateObject(mTestData.getResumeId()) ? mTestData.getResumeId() : Constants.SAVED_ID;
        mSectionKeys.addAll(mTestData.getSections().keySet());

        // A special (AIOOT) exam runs from its fixed start, so the time since then is used up.
        long elapsed = mTestData.getTimeTaken();
        // Example: the time taken is 120 s, 600 s have passed since the fixed start and the
        // duration is 3600 s. Elapsed becomes 600 and the remaining time 3000.
        if (mTestData.isAioot() && mTestData.getStartNCurrentTimeDifferenceInSec() > elapsed) {
            elapsed = mTestData.getStartNCurrentTimeDifferenceInSec();
        }
        // This can be zero or negative when the time is already used up; startTimer then goes
        // straight to onTimeUp.
        mRemainingSeconds = mTestData.getTimeDuration() - elapsed;

        mSectionIndex = 0;
        loadSectionKeys();
        // Clamps the one-based index into the section: 1 gives 0, and 50 in a 20-question section
        // gives 19. An empty section gives max(0, -1) = 0, and getCurrentQuestionKey then falls
        // back because the list is empty.
        mQuestionIndex = Math.max(0, Math.min(index - 1, mQuestionKeys.size() - 1));
        // Runs last, so a recorded current question overrides both the first section and the index
        // from the arguments.
        setResumePosition();
    }

    /**
     * Reopens the question the attempt was on (the resumed current question and its section).
     */
    private void setResumePosition() {
        String current = mTestData.getCurrentQuestion();
        if (TextUtils.isEmpty(current)) {
            return;
        }
        // The first section containing the key wins. When a resumed section name is recorded, it
        // must also match, which separates equal keys in different sections.
        for (int s = 0; s < mSectionKeys.size(); s++) {
            SectionData section = mTestData.getSections().get(mSectionKeys.get(s));
            if (section.getQuestions() != null && section.getQuestions().containsKey(current)
                    && (TextUtils.isEmpty(mTestData.getResumedSection()) || mTestData.getResumedSection().equals(section.getSectionName()))) {
                mSectionIndex = s;
                loadSectionKeys();
                // Reloading first is needed because indexOf must search the matched section's
                // keys, not those of section 0.
                mQuestionIndex = mQuestionKeys.indexOf(current);
                return;
            }
        }
    }

    private void loadSectionKeys() {
        // Cleared first so that keys from the previous section never mix into the new one.
        mQuestionKeys.clear();
        SectionData section = getCurrentSection();
        if (section != null && section.getQuestions() != null) {
            mQuestionKeys.addAll(section.getQuestions().keySet());
        }
    }

    /**
     * Returns null for an index outside the section list, for example when the test has no
     * sections.
     */
    private SectionData getCurrentSection() {
        if (mSectionIndex < 0 || mSectionIndex >= mSectionKeys.size()) {
            return null;
        }
        return mTestData.getSections().get(mSectionKeys.get(mSectionIndex));
    }

    private String getCurrentQuestionKey() {
        if (mQuestionIndex < 0 || mQuestionIndex >= mQuestionKeys.size()) {
            return "";
        }
        return mQuestionKeys.get(mQuestionIndex);
    }

    private QuestionData getCurrentQuestion() {
        // Every lookup goes through the current indexes, so callers always see the question on
        // screen, or null when there is none.
        SectionData section = getCurrentSection();
        if (section == null || section.getQuestions() == null) {
            return null;
        }
        return section.getQuestions().get(getCurrentQuestionKey());
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder viewHolder, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState);
        // Every button shares this fragment's onClick, which tells them apart by view id.
        final TestMainViewHolder holder = getFragmentViewHolder();
        holder.questionListButton.setOnClickListener(this);
        holder.instructionsButton.setOnClickListener(this);
        holder.markReviewButton.setOnClickListener(this);
        holder.clearButton.setOnClickListener(this);
        holder.previousButton.setOnClickListener(this);
        holder.nextButton.setOnClickListener(this);
        holder.extraQuestionsButton.setOnClickListener(this);
        holder.saveButton.setOnClickListener(this);
        holder.submitButton.setOnClickListener(this);
        // The save button shows only when the enableSave flag reads as on under isFlagOn, that is
        // "yes", "1" or "true".
        holder.saveButton.setVisibility(isFlagOn(mTestData.getEnableSave()) ? View.VISIBLE : View.GONE);
        updateExtraQuestionsButton();

        List<String> sectionNames = new ArrayList<>();
        for (String key : mSectionKeys) {
            SectionData section = mTestData.getSections().get(key);
            // The spinner shows the modified section name when there is one, and the plain section
            // name otherwise.
            sectionNames.add(TextUtils.isEmpty(section.getModifiedSectionName()) ? section.getSectionName() : section.getModifiedSectionName());
        }
        ArrayAdapter<String> sectionAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, sectionNames);
        sectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        holder.sectionSpinner.setAdapter(sectionAdapter);
        // Passing false selects without animation. The position guard in the listener makes the
        // selection of the current section a no-op, including the sync selection made in
        // showQuestion.
        holder.sectionSpinner.setSelection(mSectionIndex, false);
        holder.sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Moving to another section opens its first question.
                if (position != mSectionIndex) {
                    // The status is updated before the index changes, because updateStatusOnLeave
                    // reads the question currently selected.
                    updateStatusOnLeave();
                    mSectionIndex = position;
                    loadSectionKeys();
                    mQuestionIndex = 0;
                    showQuestion();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        holder.answerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                QuestionData question = getCurrentQuestion();
                // Only numeric questions store typed text. mBindingAnswer screens out the setText
                // that showQuestion makes while filling the box.
                if (mBindingAnswer || question == null || !isNumericType(question)) {
                    return;
                }
                // The set ends up holding at most the one trimmed entry, and a blank box leaves it
                // empty, which counts as unanswered.
                question.getAnswerSet().clear();
                String answer = s.toString().trim();
                if (!answer.isEmpty()) {
                    question.getAnswerSet().add(answer);
                }
            }
        });

        // The first question is drawn before the timer starts, so the first tick already has a
        // current question to charge time to.
        showQuestion();
        startTimer();
    }

    private void updateExtraQuestionsButton() {
        // Shown only while extra sections exist and have not been taken. Confirming them sets the
        // flag, which hides the button for good.
        boolean hasExtra = mTestData.getSectionsExtra() != null && !mTestData.getSectionsExtra().isEmpty();
        getFragmentViewHolder().extraQuestionsButton.setVisibility(hasExtra && !mTestData.isExtraQueAttempted() ? View.VISIBLE : View.GONE);
    }

    /**
     * Draws the current question in the chosen language: number, marks, type, the group header and
     * content before the question, and the options or the answer box.
     */
    private void showQuestion() {
        TestMainViewHolder holder = getFragmentViewHolder();
        if (holder == null) {
            return;
        }
        // Next and Previous can cross into another section. This keeps the spinner in step, and
        // its listener then sees an equal index and does nothing.
        if (holder.sectionSpinner.getSelectedItemPosition() != mSectionIndex && mSectionIndex < mSectionKeys.size()) {
            holder.sectionSpinner.setSelection(mSectionIndex);
        }
        // Option rows are rebuilt on every draw, so old rows from the previous question or
        // selection are removed first.
        holder.optionsLayout.removeAllViews();
        QuestionData question = getCurrentQuestion();
        if (question == null) {
            holder.questionNumberTextView.setText("");
            holder.marksTextView.setText("");
            holder.questionTypeTextView.setText("");
            holder.questionTextView.setText("No questions in this section");
            holder.answerEditText.setVisibility(View.GONE);
            return;
        }
        // A question that has been seen is no longer "not visited".
        if (question.getQuestionStatus() == Constants.UNATTEMPTED_STATUS) {
            // UNATTEMPTED becomes SKIPPED on display, so the question list and the submit summary
            // count it as "Not answered" rather than "Not visited".
            question.setQuestionStatus(Constants.SKIPPED_STATUS);
        }
        SectionData section = getCurrentSection();
        // Recording the position in TestData lets the next save or submit carry it, and
        // setResumePosition reopens here on resume.
        mTestData.setCurrentQuestion(getCurrentQuestionKey());
        mTestData.setResumedSection(section.getSectionName());
        mTestData.setResumedModifiedSection(section.getModifiedSectionName());

        // The number counts within the section: the third of ten questions reads "Question 3 of
        // 10".
        holder.questionNumberTextView.setText("Question " + (mQuestionIndex + 1) + " of " + mQuestionKeys.size());
        holder.marksTextView.setText("Marks: " + question.getMarks() + "   Negative marks: " + question.getNegMarks());

        String groupAutoHeader = question.getGroupAutoHeader();
        String groupHeader = question.getGroupHeader();
        String groupContent = question.getGroupContent();
        String content = question.getContent();
        String options = question.getOptions();
        String language = mTestData.getSelectedLang();
        // The paper's primary language is the question's own content; another language is used
        // when the question has it.
        if (language != null && !language.equalsIgnoreCase(mTestData.getPaperPrimaryLanguage())
                && question.getOtherLangHashMap() != null && question.getOtherLangHashMap().containsKey(language)) {
            OtherLang otherLang = question.getOtherLangHashMap().get(language);
            groupAutoHeader = otherLang.getGroupAutoHeader();
            groupHeader = otherLang.getGroupHeader();
            groupContent = otherLang.getGroupContent();
            content = otherLang.getContent();
            // A translation without options keeps the primary options, while the text fields are
            // always taken from the translation.
            if (!TextUtils.isEmpty(otherLang.getOptions())) {
                options = otherLang.getOptions();
            }
        }
        String header = groupAutoHeader + groupHeader + groupContent;
        // The header parts are joined. When they add up to nothing, the content shows alone;
        // otherwise a line break separates the header from the content.
        String questionText = header.isEmpty() ? content : header + "<br>" + content;
        holder.questionTextView.setText(Html.fromHtml(questionText));

        if (isNumericType(question)) {
            holder.questionTypeTextView.setText(question.getSubType().equalsIgnoreCase("integer")
                    ? "Type an integer answer" : "Type a numerical answer");
            holder.answerEditText.setVisibility(View.VISIBLE);
            // Integer answers allow a sign only, while numerical answers also allow a decimal
            // point.
            if (question.getSubType().equalsIgnoreCase("integer")) {
                holder.answerEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            } else {
                holder.answerEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }
            // A positive integer length caps the characters typed. Otherwise an empty filter array
            // clears any cap left by the previous question, since the same box is reused.
            holder.answerEditText.setFilters(question.getIntegerLength() > 0
                    ? new InputFilter[]{new InputFilter.LengthFilter(question.getIntegerLength())} : new InputFilter[0]);
            mBindingAnswer = true;
            // A numeric answer is stored as the single entry of the answer set, so the first
            // element is the typed text.
            holder.answerEditText.setText(question.getAnswerSet().isEmpty() ? "" : question.getAnswerSet().iterator().next());
            mBindingAnswer = false;
        } else {
            holder.questionTypeTextView.setText(isMultipleCorrect(question)
                    ? "One or more options may be correct" : "Only one option is correct");
            holder.answerEditText.setVisibility(View.GONE);
            // options is either the primary options or the translated ones chosen above.
            showOptions(question, options);
        }
    }

    /**
     * One row per option of the JSON array; the answers hold the chosen options' numbers from 1.
     */
    private void showOptions(QuestionData question, String options) {
        TestMainViewHolder holder = getFragmentViewHolder();
        JSONArray optionsArray;
        try {
            // Options that are not a valid JSON array produce no rows instead of an exception.
            optionsArray = new JSONArray(options);
        } catch (JSONException e) {
            optionsArray = new JSONArray();
        }
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        for (int i = 0; i < optionsArray.length(); i++) {
            // Option numbers are strings from "1" to n, the same form stored in the answer set, so
            // contains can compare them directly.
            String optionNumber = String.valueOf(i + 1);
            View row = inflater.inflate(R.layout.layout_test_main_fragment_option, holder.optionsLayout, false);
            TextView numberTextView = (TextView) row.findViewById(R.id.tv_test_main_option_number);
            TextView optionTextView = (TextView) row.findViewById(R.id.tv_test_main_option_text);
            numberTextView.setText(optionNumber);
            optionTextView.setText(Html.fromHtml(optionsArray.optString(i)));
            boolean selected = question.getAnswerSet().contains(optionNumber);
            numberTextView.setBackgroundResource(selected ? R.drawable.selected_answer_bg : R.drawable.serial_num_bg);
            row.setSelected(selected);
            // The tag carries the option number to the shared click listener.
            row.setTag(optionNumber);
            row.setOnClickListener(mOptionClickListener);
            holder.optionsLayout.addView(row);
        }
    }

    /**
     * A single listener serves all option rows and finds the option through the row's tag.
     */
    private final View.OnClickListener mOptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QuestionData question = getCurrentQuestion();
            if (question == null) {
                return;
            }
            String optionNumber = (String) v.getTag();
            Set<String> answers = question.getAnswerSet();
            // Tapping a chosen option takes it back; a single-correct question keeps one option.
            if (answers.contains(optionNumber)) {
                answers.remove(optionNumber);
            } else {
                if (!isMultipleCorrect(question)) {
                    answers.clear();
                }
                answers.add(optionNumber);
            }
            // Redrawing rebuilds the rows, so the selection backgrounds follow the updated set.
            showQuestion();
        }
    };

    private boolean isNumericType(QuestionData question) {
        // The comparison ignores case, so "Integer" and "NUMERICAL" also get the answer box.
        return question.getSubType().equalsIgnoreCase("numerical") || question.getSubType().equalsIgnoreCase("integer");
    }

    private boolean isMultipleCorrect(QuestionData question) {
        return "yes".equalsIgnoreCase(question.getIsMcq());
    }

    private boolean isFlagOn(String value) {
        // Treats "yes" and "true" in any case, or exactly "1", as on. Null and anything else count
        // as off.
        return value != null && (value.equalsIgnoreCase("yes") || value.equals("1") || value.equalsIgnoreCase("true"));
    }

    /**
     * Leaving a question keeps a review mark; otherwise it is answered or not by its answers.
     */
    private void updateStatusOnLeave() {
        QuestionData question = getCurrentQuestion();
        // A review mark survives leaving the question. Every other status, including UNATTEMPTED,
        // is replaced by answered or skipped according to the answer set.
        if (question != null && question.getQuestionStatus() != Constants.REVIEW_LATER_STATUS) {
            question.setQuestionStatus(question.getAnswerSet().isEmpty() ? Constants.SKIPPED_STATUS : Constants.ANSWER_STATUS);
        }
    }

    private void moveToNextQuestion() {
        // Past the last question of a section, the first question of the next section opens. On
        // the last question of the last section the indexes stay put and only a toast appears.
        if (mQuestionIndex < mQuestionKeys.size() - 1) {
            mQuestionIndex++;
        } else if (mSectionIndex < mSectionKeys.size() - 1) {
            mSectionIndex++;
            loadSectionKeys();
            mQuestionIndex = 0;
        } else {
            Toast.makeText(mActivity, "This is the last question", Toast.LENGTH_SHORT).show();
        }
        showQuestion();
    }

    private void moveToPreviousQuestion() {
        if (mQuestionIndex > 0) {
            mQuestionIndex--;
        } else if (mSectionIndex > 0) {
            mSectionIndex--;
            loadSectionKeys();
            // This opens the previous section's last question. An empty section gives -1, which
            // the getters treat as out of range.
            mQuestionIndex = mQuestionKeys.size() - 1;
        } else {
            Toast.makeText(mActivity, "This is the first question", Toast.LENGTH_SHORT).show();
        }
        showQuestion();
    }

    @Override
    public void onClick(View v) {
        QuestionData question = getCurrentQuestion();
        switch (v.getId()) {
            case R.id.btn_test_main_next:
                if (question != null) {
                    // Next sets the status outright, so it also replaces a review mark, unlike
                    // leaving through other routes.
                    question.setQuestionStatus(question.getAnswerSet().isEmpty() ? Constants.SKIPPED_STATUS : Constants.ANSWER_STATUS);
                }
                moveToNextQuestion();
                break;
            case R.id.btn_test_main_mark_review:
                if (question != null) {
                    // Advancing through moveToNextQuestion does not call updateStatusOnLeave, so
                    // the review mark set here stays.
                    question.setQuestionStatus(Constants.REVIEW_LATER_STATUS);
                }
                moveToNextQuestion();
                break;
            case R.id.btn_test_main_previous:
                updateStatusOnLeave();
                moveToPreviousQuestion();
                break;
            case R.id.btn_test_main_clear:
                if (question != null) {
                    question.getAnswerSet().clear();
                    // A review mark is kept after clearing; only an answered status drops back to
                    // skipped.
                    if (question.getQuestionStatus() == Constants.ANSWER_STATUS) {
                        question.setQuestionStatus(Constants.SKIPPED_STATUS);
                    }
                    showQuestion();
                }
                break;
            case R.id.btn_test_main_question_list:
                // The status is updated first so the list shows the current question's real state.
                updateStatusOnLeave();
                showAllQuestions(this);
                break;
            case R.id.btn_test_main_instructions:
                TestInstructionDialogFragment instructionDialog = TestInstructionDialogFragment.newInstance();
                // Passing this fragment as the listener means a language picked in the dialog
                // arrives at onLanguageSelect.
                instructionDialog.setLanguageInstructions(mTestData, this);
                instructionDialog.show(mActivity.getSupportFragmentManager(), "test_instructions");
                break;
            case R.id.btn_test_main_extra_questions:
                confirmExtraQuestions();
                break;
            case R.id.btn_test_main_save:
                // The status is updated first so the saved data reflects the question being
                // viewed.
                updateStatusOnLeave();
                saveTest(true);
                break;
            case R.id.btn_test_main_submit:
                confirmSubmit();
                break;
        }
    }

    /**
     * Lists the questions of the current section with their status; a tap jumps to the question.
     */
    private void showAllQuestions(final AllQuestionCallback callback) {
        SectionData section = getCurrentSection();
        // There is nothing to list when the section is missing or has no questions.
        if (section == null || mQuestionKeys.isEmpty()) {
            return;
        }
        // One label per key, in key order, so the tapped row's position maps back to
        // mQuestionKeys.
        String[] items = new String[mQuestionKeys.size()];
        for (int i = 0; i < mQuestionKeys.size(); i++) {
            QuestionData question = section.getQuestions().get(mQuestionKeys.get(i));
            items[i] = "Question " + (i + 1) + " - " + getStatusLabel(question.getQuestionStatus());
        }
        new AlertDialog.Builder(mActivity)
                .setTitle(TextUtils.isEmpty(section.getModifiedSectionName()) ? section.getSectionName() : section.getModifiedSectionName())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback passed in is this fragment, so a tap ends in
                        // returnQuestionKey.
                        callback.returnQuestionKey(mQuestionKeys.get(which), which);
                    }
                })
                .setNegativeButton("Close", null)
                .show();
    }

    @Override
    public void returnQuestionKey(String key, int currentPosition) {
        updateStatusOnLeave();
        // The key is looked up again, and the tapped position is used only when the key is no
        // longer in the list.
        mQuestionIndex = mQuestionKeys.indexOf(key) >= 0 ? mQuestionKeys.indexOf(key) : currentPosition;
        showQuestion();
    }

    private String getStatusLabel(int status) {
        switch (status) {
            case Constants.ANSWER_STATUS:
                return "Answered";
            case Constants.REVIEW_LATER_STATUS:
                return "Marked for review";
            case Constants.SKIPPED_STATUS:
                return "Not answered";
            // Any other status, UNATTEMPTED among them, reads "Not visited", the same bucket
            // confirmSubmit counts as not visited.
            default:
                return "Not visited";
        }
    }

    @Override
    public void onLanguageSelect(String language) {
        // Stored in TestData, so showQuestion and later saves use it until another language is
        // picked.
        mTestData.setSelectedLang(language);
        showQuestion();
    }

    /**
     * Taking the extra questions adds them to their sections' questions (ParseTestObjJson merges
     * them and sends them from then on); each section's time so far is kept.
     */
    private void confirmExtraQuestions() {
        AlertDialogHelper.showActionConfirmationAlertDialog(mActivity, null,
                "Do you want to attempt the extra questions? They are added to the end of their sections.",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Extra sections are matched to main sections by their shared key. An
                        // extra section without a main counterpart keeps its own time.
                        for (Map.Entry<String, SectionData> extra : mTestData.getSectionsExtra().entrySet()) {
                            SectionData section = mTestData.getSections().get(extra.getKey());
                            if (section != null) {
                                extra.getValue().setTimeDuration(section.getTimeDuration());
                            }
                        }
                        mTestData.setExtraQueAttempted(true);
                        mParseTestObjJson = new ParseTestObjJson(mTestData, mActivity);
                        // Reloads the current section's keys so the added questions become
                        // reachable without changing section.
                        loadSectionKeys();
                        // The dialog can be confirmed after the view is gone, so the UI is touched
                        // only while a holder exists.
                        if (getFragmentViewHolder() != null) {
                            updateExtraQuestionsButton();
                            showQuestion();
                        }
                    }
                });
    }

    private void startTimer() {
        // Removing any pending tick first means a second call never starts a second loop.
        mTimerHandler.removeCallbacks(mTimerRunnable);
        showTime();
        // After a successful submit only the time is drawn and no loop starts.
        if (mSubmitted) {
            return;
        }
        // A test whose time is already used up when opened goes straight to onTimeUp. A duration
        // of zero means untimed, so the loop runs and counts up.
        if (mTestData.getTimeDuration() > 0 && mRemainingSeconds <= 0) {
            onTimeUp();
        } else {
            mTimerHandler.postDelayed(mTimerRunnable, 1000);
        }
    }

    private void stopTimer() {
        mTimerHandler.removeCallbacks(mTimerRunnable);
    }

    /**
     * Once a second: the test, the section and the question shown each take one more second, the
     * remaining time drops, and the attempt is saved every autoSaveFrequency seconds.
     */
    private void onTimerTick() {
        // The test, the section and the question each gain one second on every tick, so their
        // totals stay consistent with one another.
        mTestData.setTimeTaken(mTestData.getTimeTaken() + 1);
        SectionData section = getCurrentSection();
        if (section != null) {
            section.setTimeDuration(section.getTimeDuration() + 1);
        }
        QuestionData question = getCurrentQuestion();
        if (question != null) {
            question.setTimeTaken(question.getTimeTaken() + 1);
        }
        mRemainingSeconds--;
        showTime();
        // Returning without reposting ends the loop. The decrement above has already been applied,
        // so the time shows zero.
        if (mTestData.getTimeDuration() > 0 && mRemainingSeconds <= 0) {
            onTimeUp();
            return;
        }
        mSecondsSinceSave++;
        // With a frequency of 60, saves go out on the 60th, 120th and later ticks. A frequency of
        // zero or less never saves automatically.
        if (mTestData.getAutoSaveFrequency() > 0 && mSecondsSinceSave >= mTestData.getAutoSaveFrequency()) {
            mSecondsSinceSave = 0;
            saveTest(false);
        }
        // Reposting on every tick, rather than once, is what keeps the loop going, and stopTimer
        // only needs to remove the pending post.
        mTimerHandler.postDelayed(mTimerRunnable, 1000);
    }

    private void showTime() {
        TestMainViewHolder holder = getFragmentViewHolder();
        if (holder == null) {
            return;
        }
        // A test without a duration shows the time taken instead.
        long seconds = mTestData.getTimeDuration() > 0 ? Math.max(mRemainingSeconds, 0) : mTestData.getTimeTaken();
        holder.timerTextView.setText(CommonUtils.getCountDownStringInMinutes((int) seconds));
    }

    private void onTimeUp() {
        stopTimer();
        // Records the status of the question on screen before the attempt is sent or the student
        // is told to submit.
        updateStatusOnLeave();
        // With auto submit disabled, the timer stays stopped and the student must press Submit;
        // until then saves and navigation still work.
        if (isFlagOn(mTestData.getDisableAutoSubmit())) {
            AlertDialogHelper.showAlertDialog(mActivity, "Time is up", "Your time is over. Please submit your test.");
        } else {
            Toast.makeText(mActivity, "Time is up. Your test is being submitted.", Toast.LENGTH_LONG).show();
            submitTest();
        }
    }

    private void confirmSubmit() {
        // Counts every section, not only the current one, after settling the status of the
        // question on screen.
        updateStatusOnLeave();
        int answered = 0, review = 0, notAnswered = 0, notVisited = 0;
        for (SectionData section : mTestData.getSections().values()) {
            if (section.getQuestions() == null) {
                continue;
            }
            for (QuestionData question : section.getQuestions().values()) {
                switch (question.getQuestionStatus()) {
                    case Constants.ANSWER_STATUS:
                        answered++;
                        break;
                    case Constants.REVIEW_LATER_STATUS:
                        review++;
                        break;
                    case Constants.SKIPPED_STATUS:
                        notAnswered++;
                        break;
                    default:
                        // UNATTEMPTED and any unknown status fall here, matching the "Not visited"
                        // label.
                        notVisited++;
                }
            }
        }
        String message = "Answered: " + answered + "\nMarked for review: " + review + "\nNot answered: " + notAnswered
                + "\nNot visited: " + notVisited + "\n\nDo you want to submit the test?";
        AlertDialogHelper.showActionConfirmationAlertDialog(mActivity, "Submit Test", message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitTest();
            }
        });
    }

    /**
     * Saves the attempt with submit off. showProgress is true for the student's own save, which
     * reports the result; the automatic save runs quietly.
     */
    private void saveTest(final boolean showProgress) {
        // Returns quietly when detached, while a submit is in flight, or after a successful
        // submit, so a late automatic save never overwrites the submitted attempt.
        if (mActivity == null || mSubmitting || mSubmitted) {
            return;
        }
        final Context context = mActivity.getApplicationContext();
        // The attempt is serialised when the save is built, so answers changed while the request
        // is in flight go with the next save. The save passes "1" here and the submit passes "0".
        final String testData = mParseTestObjJson.getParsedString("1", getCurrentQuestionKey(), "");
        if (showProgress) {
            showLoadingDialog(mActivity, getString(R.string.please_wait));
        }
        StringRequest request = new StringRequest(Request.Method.POST, WebServiceConstants.TEST_SUBMIT_API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (showProgress) {
                    hideLoadingDialog();
                }
                OnlineTestLog.d(String.format(" Response handled: (%s)", response));
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optString("status").equalsIgnoreCase(Constants.SUCCESS)) {
                        // Later saves and the submit send this id; a response without "save_id"
                        // keeps the previous one.
                        mSaveId = json.optString("save_id", mSaveId);
                        if (showProgress && mActivity != null) {
                            Toast.makeText(mActivity, "Your test has been saved", Toast.LENGTH_SHORT).show();
                        }
                    } else if (showProgress && ValidationUtils.validateVolleyResponse(json, mActivity)) {
                        CommonUtils.showStatusMessageDialog(json.optString("status"), json.optString("msg"), mActivity, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                OnlineTestLog.e("Test save failed: " + error);
                if (showProgress) {
                    hideLoadingDialog();
                    CommonUtils.createErrorMessageAlertDialog(mActivity);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when the request is sent, so it uses the mSaveId current at
                // that moment.
                return PostParameters.makeSubmitTestParams(context, testData, Constants.IS_SAVED, mSaveId, mTestData.getOriginalTestId());
            }
        };
        // 90-second timeout with zero retries, so a timed-out request is not resent automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request, ID_SAVE_TEST_API);
    }

    private void submitTest() {
        if (mActivity == null || mSubmitting || mSubmitted) {
            return;
        }
        // Set before the request is queued, so double taps or a time-up during the request are
        // ignored by the guard above.
        mSubmitting = true;
        final Context context = mActivity.getApplicationContext();
        final String testData = mParseTestObjJson.getParsedString("0", getCurrentQuestionKey(), "");
        showLoadingDialog(mActivity, getString(R.string.please_wait));
        StringRequest request = new StringRequest(Request.Method.POST, WebServiceConstants.TEST_SUBMIT_API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoadingDialog();
                // Cleared on any response, so a rejected submit can be tried again. Only success
                // sets mSubmitted.
                mSubmitting = false;
                OnlineTestLog.d(String.format(" Response handled: (%s)", response));
                try {
                    JSONObject json = new JSONObject(response);
                    if (ValidationUtils.validateVolleyResponse(json, mActivity)) {
                        if (json.optString("status").equalsIgnoreCase(Constants.SUCCESS)) {
                            mSubmitted = true;
                            // Stopping the timer after success ends the loop, so no further
                            // seconds are counted or saves attempted.
                            stopTimer();
                            CommonUtils.pushCustomEvent(mActivity, "test_submit_test", "Test Submit");
                            SubmitTestModel submitTestModel = new Gson().fromJson(response, SubmitTestModel.class);
                            // Only a non-empty survey string leads to the survey. showSurvey still
                            // falls back to the score if it parses to nothing.
                            if (TextUtils.isEmpty(mTestData.getSurveydata())) {
                                openScoredMarks(submitTestModel);
                            } else {
                                showSurvey(submitTestModel);
                            }
                        } else {
                            CommonUtils.showStatusMessageDialog(json.optString("status"), json.optString("msg"), mActivity, true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();
                mSubmitting = false;
                CommonUtils.createErrorMessageAlertDialog(mActivity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.makeSubmitTestParams(context, testData, Constants.IS_SUBMIT, mSaveId, mTestData.getOriginalTestId());
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request, ID_SUBMIT_TEST_API);
    }

    /**
     * The test's survey: each item of survey_data is {"id", "question", "options": [..]}; every
     * question needs a choice, and the answer sent is {id: chosen option}.
     */
    private void showSurvey(final SubmitTestModel submitTestModel) {
        // Survey data that is not a JSON array becomes an empty array, so the student goes
        // straight to the score.
        JSONArray surveyArray;
        try {
            surveyArray = new JSONArray(mTestData.getSurveydata());
        } catch (JSONException e) {
            surveyArray = new JSONArray();
        }
        if (surveyArray.length() == 0 || mActivity == null) {
            openScoredMarks(submitTestModel);
            return;
        }
        View surveyView = LayoutInflater.from(mActivity).inflate(R.layout.layout_test_main_fragment_survey, null, false);
        TextView titleTextView = (TextView) surveyView.findViewById(R.id.tv_test_main_survey_title);
        LinearLayout questionsLayout = (LinearLayout) surveyView.findViewById(R.id.ll_test_main_survey_questions);
        final TextView errorTextView = (TextView) surveyView.findViewById(R.id.tv_test_main_survey_error);
        Button submitButton = (Button) surveyView.findViewById(R.id.btn_test_main_survey_submit);
        titleTextView.setText(mTestData.getSurveyTitle());

        final List<String> surveyIds = new ArrayList<>();
        final List<RadioGroup> answerGroups = new ArrayList<>();
        for (int i = 0; i < surveyArray.length(); i++) {
            JSONObject surveyItem = surveyArray.optJSONObject(i);
            // Items that are not objects are skipped. An id and a group are added together only
            // for valid items, which keeps surveyIds and answerGroups parallel.
            if (surveyItem == null) {
                continue;
            }
            TextView questionTextView = new TextView(mActivity);
            questionTextView.setText(Html.fromHtml(surveyItem.optString("question")));
            questionTextView.setPadding(0, 24, 0, 8);
            questionsLayout.addView(questionTextView);
            RadioGroup radioGroup = new RadioGroup(mActivity);
            JSONArray surveyOptions = surveyItem.optJSONArray("options");
            for (int j = 0; surveyOptions != null && j < surveyOptions.length(); j++) {
                RadioButton radioButton = new RadioButton(mActivity);
                // Each radio button needs its own id, because the RadioGroup reports its checked
                // child by id.
                radioButton.setId(View.generateViewId());
                radioButton.setText(surveyOptions.optString(j));
                radioGroup.addView(radioButton);
            }
            questionsLayout.addView(radioGroup);
            surveyIds.add(surveyItem.optString("id"));
            answerGroups.add(radioGroup);
        }

        // The dialog cannot be cancelled, so the only way on to the score is a successful survey
        // submit.
        final AlertDialog surveyDialog = new AlertDialog.Builder(mActivity).setView(surveyView).setCancelable(false).create();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject surveyResponse = new JSONObject();
                try {
                    for (int i = 0; i < answerGroups.size(); i++) {
                        RadioGroup group = answerGroups.get(i);
                        // The first unanswered group stops the loop, and no request goes out until
                        // every group has a choice.
                        if (group.getCheckedRadioButtonId() == View.NO_ID) {
                            errorTextView.setText(TextUtils.isEmpty(mTestData.getSurveyError()) ? "Please answer every question" : mTestData.getSurveyError());
                            errorTextView.setVisibility(View.VISIBLE);
                            return;
                        }
                        RadioButton checked = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                        // The chosen option's text, not its position, is sent as the answer for
                        // that id.
                        surveyResponse.put(surveyIds.get(i), checked.getText().toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                errorTextView.setVisibility(View.GONE);
                // The dialog is passed along so that it closes only when the server accepts the
                // survey.
                submitSurvey(surveyResponse.toString(), surveyDialog, submitTestModel);
            }
        });
        surveyDialog.show();
    }

    private void submitSurvey(final String surveyResponse, final AlertDialog surveyDialog, final SubmitTestModel submitTestModel) {
        if (mActivity == null) {
            return;
        }
        final Context context = mActivity.getApplicationContext();
        showLoadingDialog(mActivity, getString(R.string.please_wait));
        StringRequest request = new StringRequest(Request.Method.POST, WebServiceConstants.SURVEY_SUBMIT_API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoadingDialog();
                OnlineTestLog.d(String.format(" Response handled: (%s)", response));
                try {
                    JSONObject json = new JSONObject(response);
                    if (ValidationUtils.validateVolleyResponse(json, mActivity)) {
                        if (json.optString("status").equalsIgnoreCase(Constants.SUCCESS)) {
                            // On failure the dialog stays open, so the student can submit the
                            // survey again.
                            surveyDialog.dismiss();
                            if (mActivity != null && !TextUtils.isEmpty(mTestData.getSurveyThanksMsg())) {
                                Toast.makeText(mActivity, mTestData.getSurveyThanksMsg(), Toast.LENGTH_LONG).show();
                            }
                            openScoredMarks(submitTestModel);
                        } else {
                            CommonUtils.showStatusMessageDialog(json.optString("status"), json.optString("msg"), mActivity, true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();
                CommonUtils.createErrorMessageAlertDialog(mActivity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The survey answer is the JSON object string built in showSurvey, keyed by survey
                // item id.
                return PostParameters.makeSurveySubmitParams(context, mTestData.getTestId(), mTestData.getPackageId(), surveyResponse);
            }
        };
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request, ID_SURVEY_SUBMIT_API);
    }

    /**
     * The submitted test and its instructions leave the back stack, so back from the score goes to
     * the screen the test was opened from (instructions shown in place of the analysis, as the
     * incremental analysis does, are not on the stack: then the test alone leaves it).
     */
    private void openScoredMarks(SubmitTestModel submitTestModel) {
        if (mActivity == null) {
            return;
        }
        ScoredMarksFragment scoredMarksFragment = new ScoredMarksFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("submit_test_response", submitTestModel);
        scoredMarksFragment.setArguments(bundle);
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        FragmentManager.BackStackEntry opened = null;
        // Searches from the top of the back stack for the most recent entry named after
        // TestInstructionsFragment.
        for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0 && opened == null; i--) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
            if (TestInstructionsFragment.class.getName().equals(entry.getName())) {
                opened = entry;
            }
        }
        // When no such entry exists, the top entry, the one holding this test, is used instead.
        if (opened == null && fragmentManager.getBackStackEntryCount() > 0) {
            opened = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
        }
        if (opened != null) {
            popBackStackTo(fragmentManager, opened);
        }
        // The score screen is added after the pop, on top of the screen the test came from.
        addToBackStack(mActivity, scoredMarksFragment);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the tick loop when the view goes, so ticks do not keep running against a fragment
        // without a view.
        stopTimer();
    }

    @Override
    protected boolean isShowOverFlowMenu() {
        return false;
    }

    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder viewHolder, Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder viewHolder, Bundle outState) {
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.layout_test_main_fragment;
    }

    @Override
    public TestMainViewHolder getFragmentViewHolder() {
        return (TestMainViewHolder) super.getFragmentViewHolder();
    }

    @Override
    public TestMainViewHolder createFragmentViewHolder(View rootView) {
        return new TestMainViewHolder(rootView);
    }

    /**
     * Looks up the screen's views once from the inflated layout, so the fragment's methods reach
     * them through fields.
     */
    public class TestMainViewHolder extends BaseFragmentViewHolder {

        Spinner sectionSpinner;
        TextView timerTextView, questionNumberTextView, marksTextView, questionTypeTextView, questionTextView;
        LinearLayout optionsLayout;
        EditText answerEditText;
        Button questionListButton, instructionsButton, markReviewButton, clearButton, previousButton, nextButton,
                extraQuestionsButton, saveButton, submitButton;

        public TestMainViewHolder(View rootView) {
            super(rootView);
            sectionSpinner = (Spinner) getViewById(R.id.sp_test_main_section);
            timerTextView = (TextView) getViewById(R.id.tv_test_main_timer);
            questionNumberTextView = (TextView) getViewById(R.id.tv_test_main_question_number);
            marksTextView = (TextView) getViewById(R.id.tv_test_main_marks);
            questionTypeTextView = (TextView) getViewById(R.id.tv_test_main_question_type);
            questionTextView = (TextView) getViewById(R.id.tv_test_main_question);
            optionsLayout = (LinearLayout) getViewById(R.id.ll_test_main_options);
            answerEditText = (EditText) getViewById(R.id.et_test_main_answer);
            questionListButton = (Button) getViewById(R.id.btn_test_main_question_list);
            instructionsButton = (Button) getViewById(R.id.btn_test_main_instructions);
            markReviewButton = (Button) getViewById(R.id.btn_test_main_mark_review);
            clearButton = (Button) getViewById(R.id.btn_test_main_clear);
            previousButton = (Button) getViewById(R.id.btn_test_main_previous);
            nextButton = (Button) getViewById(R.id.btn_test_main_next);
            extraQuestionsButton = (Button) getViewById(R.id.btn_test_main_extra_questions);
            saveButton = (Button) getViewById(R.id.btn_test_main_save);
            submitButton = (Button) getViewById(R.id.btn_test_main_submit);
        }
    }
}
