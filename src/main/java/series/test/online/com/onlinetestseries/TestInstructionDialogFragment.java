/*
 * Shows a test's instructions in a dialog-styled fragment that cannot be cancelled, whose only
 * button, labelled Back, dismisses it. The caller hands over the test data and a language listener
 * through setLanguageInstructions, and onFragmentViewHolderCreated reads that data once to fill
 * the view. When the test lists languages, two spinners share one adapter: one switches which
 * language's instructions the web view shows, the other reports the chosen language to the
 * listener. Otherwise the single instruction text is loaded. Each instruction string is wrapped in
 * an HTML page that loads a bundled font.
 */
package series.test.online.com.onlinetestseries;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import series.test.online.com.onlinetestseries.model.TestData;
import series.test.online.com.onlinetestseries.utils.AlertDialogHelper;

public class TestInstructionDialogFragment extends BaseMaterialFragment implements View.OnClickListener {
    private TestData testDataModel;
    /**
     * Set in onAttach and used as the context for the spinner adapter and the language info alert.
     */
    private FragmentActivity mActivity;
    private LanguageSelectionListener mLanguageSelectionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NORMAL, R.style.DialogCustomStyle);
        // With cancel turned off, the Back button handled in onClick is the way this dialog
        // closes.
        this.setCancelable (false);

    }

    @Override
    public TestInstructionsViewHolder getFragmentViewHolder () {
        return (TestInstructionsViewHolder) super.getFragmentViewHolder ();
    }

    @Override
    public void onFragmentViewHolderCreated (BaseFragmentViewHolder baseFragmentViewHolder, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewHolderCreated (baseFragmentViewHolder, savedInstanceState);
        getFragmentViewHolder ().testStartLayout.setOnClickListener (this);
        getFragmentViewHolder ().startTest.setText ("Back");
        getFragmentViewHolder ().chooseLngTv.setText ("Select your default language");
        // With no test data nothing is loaded and the web view stays empty; a null or empty
        // language list falls back to the single instruction text.
        if (testDataModel != null)
            if (testDataModel.getLanguages () != null && !testDataModel.getLanguages ().isEmpty ())
                showLanguageInstructions ();
            else
                getFragmentViewHolder().instructionWebView.loadDataWithBaseURL(
                        null,
                        getFormattedHtmlText(testDataModel.getTestInstruction()),
                        "text/html", "utf-8", null);
    }

    @Override
    public TestInstructionsViewHolder createFragmentViewHolder (View rootView) {
        return new TestInstructionsViewHolder (rootView);
    }

    @Override
    public void onClick (View v) {
        if (v.getId () == R.id.startTestButtonLayout) {
            getDialog ().dismiss ();
        }
    }


    public static TestInstructionDialogFragment newInstance () {
        return new TestInstructionDialogFragment ();
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach (activity);
        mActivity = (FragmentActivity) activity;
    }

    /**
     * Only stores the references; the view reads them when its holder is created, so data set
     * after that is not shown until the view is rebuilt.
     */
    public void setLanguageInstructions (TestData dataModel, LanguageSelectionListener listener) {
        testDataModel = dataModel;
        mLanguageSelectionListener = listener;
    }

    public void showLanguageInstructions () {

        final TestInstructionsViewHolder viewHolder = getFragmentViewHolder ();
        // Consume long clicks so the instruction text can't be selected
        viewHolder.instructionWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        viewHolder.lngDropDownContainer.setVisibility(View.VISIBLE);
        viewHolder.llChooseLanguage.setVisibility(View.VISIBLE);
        // Both spinners share this one adapter, so a position in either spinner indexes the same
        // language list; position n maps back to getLanguages().get(n) in both listeners below.
        ArrayAdapter<String> adapter = new ArrayAdapter(mActivity, R.layout.language_spinner_item,
                testDataModel.getLanguages());
        viewHolder.languageSpinner.setAdapter(adapter);
        viewHolder.insrTransSpinner.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        viewHolder.languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                       int position, long id) {
                // With no listener set, a language pick in this spinner has no effect.
                if (mLanguageSelectionListener != null)
                    mLanguageSelectionListener.onLanguageSelect (testDataModel.getLanguages ().get (position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        viewHolder.insrTransSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                       int position, long id) {
                // The chosen language is the key into the instructions map, so picking position 1
                // of ["English", "Hindi"] loads the text stored under "Hindi".
                viewHolder.instructionWebView.loadDataWithBaseURL(
                        null,
                        getFormattedHtmlText(testDataModel.getInstructionsLangMap()
                                .get(testDataModel.getLanguages().get(position))),
                        "text/html", "utf-8", null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });


        viewHolder.languageInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogHelper.showAlertDialog(mActivity, null,
                        getString(R.string.languae_info));
            }
        });


        // Preselects the stored language in both spinners by its index in the list; with no stored
        // language both start at their first entry.
        if (testDataModel.getSelectedLang() != null) {
            viewHolder.insrTransSpinner.setSelection(testDataModel.getLanguages().indexOf(testDataModel.getSelectedLang()));
            viewHolder.languageSpinner.setSelection(testDataModel.getLanguages().indexOf(testDataModel.getSelectedLang()));

        }
    }

    /**
     * Puts the text inside a full HTML page whose style loads the font file from the app assets
     * and applies it to the body. For example "Read carefully" becomes
     * "<html><head><style>…</style></head><body>Read carefully</body></html>". The text is
     * inserted unchanged, so any markup in it is rendered as HTML.
     */
    public String getFormattedHtmlText(String str) {
        return "<html><head>"
                + "<style>@font-face {font-family: " +
                "'HelveticaNeueLTCom_MdCn';" +
                "src: url('file:///android_asset/HelveticaNeueLTCom_MdCn.ttf');}" +
                "body {font-family: 'HelveticaNeueLTCom_MdCn';}" +
                "</style></head><body>"
                + str
                + "</body></html>";

    }


    @Override
    public int getFragmentLayout () {
        return R.layout.layout_instruction;
    }

    @Override
    @NonNull
    protected void onRestoreInstanceState (BaseFragmentViewHolder holder, Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState (BaseFragmentViewHolder holder, Bundle outState) {
    }

    /**
     * Looks up each child view once in the constructor; the fields have package access so the
     * outer fragment reads them directly.
     */
    public class TestInstructionsViewHolder extends BaseFragmentViewHolder {

        Spinner insrTransSpinner;
        TextView startTest, chooseLngTv;
        Spinner languageSpinner;
        WebView instructionWebView;
        LinearLayout testStartLayout, lngDropDownContainer, llChooseLanguage;
        ImageView languageInfoIcon;

        public TestInstructionsViewHolder (View rootView) {
            super (rootView);
            startTest = (TextView) getViewById (R.id.startTestTextView);
            chooseLngTv = (TextView) getViewById (R.id.choose_lng_tv);
            instructionWebView = (WebView) getViewById (R.id.instruction_web_view);
            languageSpinner = (Spinner) getViewById (R.id.language_spinner);
            testStartLayout = (LinearLayout) getViewById (R.id.startTestButtonLayout);
            lngDropDownContainer = (LinearLayout) getViewById (R.id.ll_lng_spinner);
            llChooseLanguage = (LinearLayout) getViewById (R.id.ll_lng_choose);
            instructionWebView = (WebView) getViewById (R.id.instruction_web_view);
            insrTransSpinner = (Spinner) getViewById (R.id.instr_language_spinner);
            languageInfoIcon = (ImageView) getViewById(R.id.language_info_icon);
        }
    }

    /**
     * Receives the language string at the chosen position of the test's language list.
     */
    public interface LanguageSelectionListener {
        void onLanguageSelect (String language);
    }
}
