/*
 * Shows how a user did on each section of a test, topic by topic. When the view holder is created,
 * the fragment either reuses the cached response or posts the test, package and type to the
 * performance endpoint through Volley; onResponse then parses and caches the JSON. setData fills a
 * section spinner from performance_data.sections and renders the first section. Each section's
 * good_topics and bad_topics arrays become inflated rows and, through setChartViewforSections and
 * createChart, a grouped bar chart of minutes and marks per topic. sectionsHashMap and
 * sectionsArrayList hold the same section keys in the same order, and choosing a spinner entry
 * other than the prompt re-renders that section.
 */
package series.test.online.com.onlinetestseries;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.graphs.GraphModal;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.CustomSpinnerAdapter;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

/**
 * The fragment is its own Volley success listener, error listener and spinner listener; onClick
 * and onNothingSelected do nothing.
 */
public class TestPerformanceFragment extends BaseMaterialFragment implements Response.Listener<String>, Response.ErrorListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Tag under which the performance request is added to the AppController request queue.
     */
    private static final String ID_PERFORMANCE_DATA_API = "test_performance";

    /**
     * Set in onAttach, which runs before onCreate, so it is available there for the analytics
     * event and later for dialogs, request parameters and the spinner adapter.
     */
    private FragmentActivity mActivity;
    private LayoutInflater inflater;
    /**
     * ARGB colour for the marks bars and the "Marks" legend entry; CHEMO_COLOR is used for the
     * time bars and the "Time (in mins)" legend entry.
     */
    public static int BLUE_COLOR = 0xFF479CB6;
    public static int CHEMO_COLOR = 0xFFCAA4C3;
    /**
     * Held per fragment instance, so the last parsed response outlives this fragment's view;
     * onFragmentViewHolderCreated reuses it instead of calling the API again when it is non-empty.
     */
    private JSONObject responseObject;
    /**
     * These three values come from the fragment arguments and are passed to
     * PostParameters.makeTestOverviewParams; if a key is missing from the arguments,
     * Bundle.getString leaves the field null.
     */
    private String testId = "";
    private String packageId = "";
    private String type = "";
    /**
     * Maps a section key to its JSON object; LinkedHashMap keeps the keys in the order they were
     * added, so they match the spinner order and sectionsArrayList.
     */
    private LinkedHashMap<String, JSONObject> sectionsHashMap = new LinkedHashMap<>();
    /**
     * The same section keys by position; index 0 is the section shown first, and
     * getSectionNameArray reads the labels from here.
     */
    private ArrayList<String> sectionsArrayList = new ArrayList<>();
    /**
     * Holds the last label array built by getSectionNameArray.
     */
    private String[] sectionArray;

    /**
     * The cast holds because createFragmentViewHolder always returns a TestPerformanceViewHolder.
     */
    @Override
    public TestPerformanceViewHolder getFragmentViewHolder() {
        return (TestPerformanceViewHolder) super.getFragmentViewHolder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start clears the cached response so the API is called again; on a restore the
        // response is null, so the API is also called again.
        if(savedInstanceState == null)
            responseObject = new JSONObject();
        // Used later to inflate one row per topic.
        inflater = LayoutInflater.from(getActivity());
        if(getArguments() != null){
            this.testId = getArguments().getString("test_id");
            this.packageId = getArguments().getString("package_id");
            this.type = getArguments().getString("type");
        }
        // mActivity is already set here because onAttach runs before onCreate.
        CommonUtils.pushCustomEvent(mActivity, "test_analysis_performance", "test_analysis_performance");
    }

    @Override
    public TestPerformanceViewHolder createFragmentViewHolder(View view) {
        return new TestPerformanceViewHolder(view);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.layout_test_performance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity)activity;
    }

    /**
     * Left empty, so nothing is read back from the Bundle; only responseObject, held on the
     * instance, survives view recreation.
     */
    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle savedInstanceState) {

    }

    /**
     * Nothing is written to the Bundle.
     */
    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle outState) {

    }

    /**
     * Shows a loading dialog that onResponse and onErrorResponse both hide, then queues a POST
     * whose form parameters are built in getParams when Volley sends the request.
     */
    private void callTestPerformanceAPI(){
        showLoadingDialog(mActivity, "Loading...");
        StringRequest performaceRequest = new StringRequest(Request.Method.POST, WebServiceConstants.TEST_PERFORMANCE_API, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.makeTestOverviewParams(mActivity, testId, packageId, type);
            }
        };
        // Turns off Volley's response cache, so each call reaches the server.
        performaceRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(performaceRequest, ID_PERFORMANCE_DATA_API);
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder fragmentViewHolder, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewHolderCreated(fragmentViewHolder, savedInstanceState);
        // A null or empty cached object means no usable response yet, so the API is called.
        // Otherwise the saved JSON is rendered again without a network call.
        if(responseObject == null || responseObject.length() == 0){
            callTestPerformanceAPI();
        } else {
            setData(responseObject);
        }
       // The listener is attached each time a view holder is created, because each new view has
       // its own spinner.
       getFragmentViewHolder().sectionSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Builds the chart data for one section. Topics go into a LinkedHashMap keyed by name, good
     * topics first and then bad topics. A repeated name replaces the earlier value but keeps that
     * entry's place in the map. Any exception is printed and leaves the chart as it was.
     */
    void setChartViewforSections(JSONObject performanceTabData)
    {
        try
        {
            LinkedHashMap<String, GraphModal> topicsData = new LinkedHashMap<>();
            JSONArray goodTopicsArray = performanceTabData.optJSONArray("good_topics");
            JSONArray badTopicsArray = performanceTabData.optJSONArray("bad_topics");

            if (goodTopicsArray != null)
                for (int i = 0; i < goodTopicsArray.length(); i++) {
                    GraphModal graphModal = new GraphModal();
                    JSONObject topicInfo = goodTopicsArray.getJSONObject(i);
                    graphModal.setGoodTopic(true);
                    // time_taken is divided by 60 to match the "Time (in mins)" legend; for
                    // example, 150 becomes 2.5. A missing value counts as 0.
                    graphModal.setTime(topicInfo.optDouble("time_taken", 0) / 60);
                    graphModal.setMarks(topicInfo.optDouble("marks", 0));
                    graphModal.setTopicName(topicInfo.optString("name"));
                    topicsData.put(graphModal.getTopicName(), graphModal);
                }

            if (badTopicsArray != null)
                for (int i = 0; i < badTopicsArray.length(); i++) {
                    GraphModal graphModal = new GraphModal();
                    JSONObject topicInfo = badTopicsArray.getJSONObject(i);
                    graphModal.setGoodTopic(true);
                    graphModal.setTime(topicInfo.optDouble("time_taken", 0) / 60);
                    graphModal.setMarks(topicInfo.optDouble("marks", 0));
                    graphModal.setTopicName(topicInfo.optString("name"));
                    topicsData.put(graphModal.getTopicName(), graphModal);
                }
            // Runs only after both arrays are read, so the chart is drawn once per section with
            // every topic.
            this.createChart(getFragmentViewHolder().barChart, topicsData);
            getFragmentViewHolder().chartLl.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Hides the dialog and shows an alert only when there is no connection; any other failure
     * leaves the screen as it was.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        hideLoadingDialog();
        if(!CommonUtils.isConnectionAvailable(mActivity))
            CommonUtils.createErrorMessageAlertDialog(mActivity);
    }

    /**
     * Logs the raw body, then caches the parsed object before rendering it. A body that is not
     * valid JSON throws before the assignment, so responseObject keeps its previous value and the
     * next view creation calls the API again.
     */
    @Override
    public void onResponse(String response) {
        hideLoadingDialog();
        OnlineTestLog.d(String.format(" Response handled: (%s)", response.toString()));
        try {
            responseObject = new JSONObject(response);
            setData(responseObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders a whole response. ValidationUtils decides first whether to go on at all. The status
     * must then be "success" (any case), or else the status string is shown in a dialog. A
     * non-empty performance_data.sections shows the layouts and loads the sections; anything else
     * hides the top section and shows the empty state.
     */
    private void setData(JSONObject responseObject) {
        TestPerformanceViewHolder fragmentViewHolder = getFragmentViewHolder();
        if(ValidationUtils.validateVolleyResponse(responseObject, getActivity())) {
            if (responseObject != null && responseObject.length() > 0 && responseObject.optString("status").equalsIgnoreCase("success")) {
                // get the performance data tab here
                if(responseObject.optJSONObject("performance_data") != null && responseObject.optJSONObject("performance_data").length() > 0){
                    if(responseObject.optJSONObject("performance_data").optJSONObject("sections")!=null && responseObject.optJSONObject("performance_data").optJSONObject("sections").length() > 0) {
                        fragmentViewHolder.noPerformanceTextView.setVisibility(View.GONE);
                        fragmentViewHolder.chartLl.setVisibility(View.VISIBLE);
                        fragmentViewHolder.topSectionLayout.setVisibility(View.VISIBLE);
                        fragmentViewHolder.goodPerformanceParentLL.setVisibility(View.VISIBLE);
                        fragmentViewHolder.badPerformanceParentLL.setVisibility(View.VISIBLE);
                        JSONObject sections = responseObject.optJSONObject("performance_data").optJSONObject("sections");
                        // Keys are read in the order sections.keys() yields them, and that order
                        // becomes the spinner order.
                        Iterator<String> keys = sections.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            sectionsHashMap.put(key, sections.optJSONObject(key));
                            sectionsArrayList.add(key);
                        }
                        // The adapter gets "Choose section" followed by every section key.
                        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getSectionNameArray(), R.layout.list_item_custom_spinner, mActivity);
                        fragmentViewHolder.sectionSpinner.setAdapter(customSpinnerAdapter);
                        // Index 1 is the first real section, so the prompt at index 0 is never the
                        // initial choice.
                        fragmentViewHolder.sectionSpinner.setSelection(1);

                        // A length of 2 means the prompt plus exactly one section. The spinner is
                        // hidden with INVISIBLE, which keeps its space in the layout, and the
                        // label reads "Full Test".
                        if(getSectionNameArray().length == 2){
                            fragmentViewHolder.sectionSpinner.setVisibility(View.INVISIBLE);
                            fragmentViewHolder.sectionNameTextview.setText("Full Test");
                        }
                        // The first section is rendered directly; index 0 exists because the
                        // sections object was checked to be non-empty.
                        setPerfromanceTabularData(sectionsHashMap.get(sectionsArrayList.get(0)));
                    } else {
                        // The sections object is missing or empty.
                        fragmentViewHolder.topSectionLayout.setVisibility(View.GONE);
                        setVisibilityOflayouts();
                    }
                } else {
                    // performance_data is missing or empty.
                    fragmentViewHolder.topSectionLayout.setVisibility(View.GONE);
                   setVisibilityOflayouts();
                }
            } else {
                CommonUtils.showStatusMessageDialog(responseObject.optString("status"), "", mActivity, true);
            }
        }
    }

    /**
     * Renders one section object, which must not be null. If both topic arrays are missing or
     * empty, it shows the empty state. A single topic named "miscellaneous" (any case), with the
     * other list empty, also counts as no data. Otherwise it draws the chart and rebuilds the rows
     * for each non-empty list. Row containers are cleared before rows are added, so switching
     * sections does not stack rows.
     */
    void setPerfromanceTabularData(JSONObject perfomanceTabularObject) {

        TestPerformanceViewHolder fragmentViewHolder = getFragmentViewHolder();
        JSONArray goodTopicsArray = perfomanceTabularObject.optJSONArray("good_topics");
        JSONArray badTopicsArray = perfomanceTabularObject.optJSONArray("bad_topics");

        if((goodTopicsArray != null && goodTopicsArray.length() != 0 ) || (badTopicsArray != null && badTopicsArray.length() != 0)) {

            // either list may be absent from the response
            int badTopicsArrayCount = badTopicsArray != null ? badTopicsArray.length() : 0;
            int goodTopicsArrayCount = goodTopicsArray != null ? goodTopicsArray.length() : 0;

            // For example, good_topics with one entry named "Miscellaneous" and no bad_topics
            // gives the empty state, while one entry named "Algebra" gives a one-row good list and
            // hides the bad list.
            if(badTopicsArrayCount == 0 && goodTopicsArrayCount == 1){

                // goodTopicsArray is non-null here because its count is 1.
                if(goodTopicsArray.optJSONObject(0).optString("name").equalsIgnoreCase("miscellaneous")){
                   setVisibilityOflayouts();
                } else {
                    setChartViewforSections(perfomanceTabularObject);
                    fragmentViewHolder.badPerformanceParentLL.setVisibility(View.GONE);
                    if (fragmentViewHolder.goodPerformanceLL.getChildCount() > 0)
                        fragmentViewHolder.goodPerformanceLL.removeAllViews();
                    fragmentViewHolder.noPerformanceTextView.setVisibility(View.GONE);
                    fragmentViewHolder.goodPerformanceParentLL.setVisibility(View.VISIBLE);
                    for (int i = 0; i < goodTopicsArrayCount; i++) {
                        View good_topics = inflater.inflate(R.layout.item_test_performance, null);
                        inflateTopicsSectionData(good_topics, i, goodTopicsArray);
                        fragmentViewHolder.goodPerformanceLL.addView(good_topics);

                    }
                }
            } else if(goodTopicsArrayCount == 0 && badTopicsArrayCount == 1){

                if(badTopicsArray.optJSONObject(0).optString("name").equalsIgnoreCase("miscellaneous")){
                    setVisibilityOflayouts();
                } else {
                    setChartViewforSections(perfomanceTabularObject);
                    fragmentViewHolder.goodPerformanceParentLL.setVisibility(View.GONE);
                    if (fragmentViewHolder.badPerformanceLL.getChildCount() > 0)
                        fragmentViewHolder.badPerformanceLL.removeAllViews();
                    fragmentViewHolder.noPerformanceTextView.setVisibility(View.GONE);
                    fragmentViewHolder.badPerformanceParentLL.setVisibility(View.VISIBLE);
                    for (int i = 0; i < badTopicsArrayCount; i++) {
                        View bad_topics = inflater.inflate(R.layout.item_test_performance, null);
                        inflateTopicsSectionData(bad_topics, i, badTopicsArray);
                        fragmentViewHolder.badPerformanceLL.addView(bad_topics);

                    }
                }
            } else {
                // Covers every other mix: both lists present, or one list with more than one
                // topic. Each list is shown only when it has entries.
                setChartViewforSections(perfomanceTabularObject);
                fragmentViewHolder.noPerformanceTextView.setVisibility(View.GONE);

                if (fragmentViewHolder.goodPerformanceLL.getChildCount() > 0)
                    fragmentViewHolder.goodPerformanceLL.removeAllViews();

                if (goodTopicsArray != null && goodTopicsArrayCount > 0) {
                    fragmentViewHolder.goodPerformanceParentLL.setVisibility(View.VISIBLE);
                    for (int i = 0; i < goodTopicsArrayCount; i++) {
                        View good_topics = inflater.inflate(R.layout.item_test_performance, null);
                        inflateTopicsSectionData(good_topics, i, goodTopicsArray);
                        fragmentViewHolder.goodPerformanceLL.addView(good_topics);

                    }
                } else {
                    fragmentViewHolder.goodPerformanceParentLL.setVisibility(View.GONE);
                }

                if (fragmentViewHolder.badPerformanceLL.getChildCount() > 0)
                    fragmentViewHolder.badPerformanceLL.removeAllViews();

                if (badTopicsArray != null && badTopicsArrayCount > 0) {
                    fragmentViewHolder.badPerformanceParentLL.setVisibility(View.VISIBLE);
                    for (int i = 0; i < badTopicsArrayCount; i++) {
                        View bad_topics = inflater.inflate(R.layout.item_test_performance, null);
                        inflateTopicsSectionData(bad_topics, i, badTopicsArray);
                        fragmentViewHolder.badPerformanceLL.addView(bad_topics);

                    }
                } else {
                    fragmentViewHolder.badPerformanceParentLL.setVisibility(View.GONE);
                }
            }

        }else{
            setVisibilityOflayouts();
        }
    }

    /**
     * Fills one inflated row from the topic at position, which must be within the array's bounds
     * because optJSONObject returns null outside them. max_marks is shown as text, so a missing
     * value gives an empty string after the label.
     */
    private void inflateTopicsSectionData(View view, int position, JSONArray topicArray){

        TextView testNameTextView = (TextView) view.findViewById(R.id.testNameTextView);
        TextView testTimeTextView = (TextView) view.findViewById(R.id.testTimeTextView);
        TextView testMarksValTextView = (TextView) view.findViewById(R.id.testMarksValTextView);
        TextView obtainedMarksTextView = (TextView) view.findViewById(R.id.obtainedMarksTextView);
        JSONObject object = topicArray.optJSONObject(position);
        testNameTextView.setText(object.optString("name"));
        // time_taken is read as a number; a missing value counts as 0 and a fraction is dropped.
        testTimeTextView.setText(CommonUtils.getCountDownStringInMinutes((int) object.optDouble("time_taken", 0)));
        testMarksValTextView.setText("Attempted Marks: "+object.optString("max_marks"));
        // marks is read as a number (missing counts as 0); it is shown with two decimals, e.g.
        // "7.5" becomes "7.50".
        Float marks = (float) object.optDouble("marks", 0);
        obtainedMarksTextView.setText( "Obtained Marks: "+ String.format("%.2f", marks));
    }

    /**
     * Position 0 is the "Choose section" prompt and is ignored.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (position != 0) {
            // Child 0 of the spinner is the view showing the current choice. The padding values
            // are given in dp and turned into pixels with the display metrics; at a density of
            // 2.0, 10 dp becomes 20 px and 35 dp becomes 70 px.
            TextView textView = (TextView) parent.getChildAt(0);
            if(textView != null ) {
                textView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mActivity.getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mActivity.getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, mActivity.getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mActivity.getResources().getDisplayMetrics()));
            }
            // The label text is the section key itself, because getSectionNameArray copies the
            // keys in, so it works directly as the map key.
            String sectionLabel = parent.getItemAtPosition(position).toString();
            setPerfromanceTabularData(sectionsHashMap.get(sectionLabel));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns the prompt followed by the section keys; for example, keys [Physics, Maths] give
     * ["Choose section", "Physics", "Maths"]. The count comes from the map but the labels come
     * from the list, so both must hold the same number of keys. The array is rebuilt and stored in
     * sectionArray on each call.
     */
    public String[] getSectionNameArray()
    {
        sectionArray = new String[sectionsHashMap.size()+1];
        sectionArray[0] = "Choose section";

        for(int i=0;i< sectionsHashMap.size(); i++){
            sectionArray[i+1] = sectionsArrayList.get(i);
        }
        return sectionArray;
    }

    /**
     * Empty state: hides both topic lists and the chart and shows the no-performance text.
     * topSectionLayout is left to the caller.
     */
    void setVisibilityOflayouts(){
        TestPerformanceViewHolder fragmentViewHolder = getFragmentViewHolder();
        fragmentViewHolder.badPerformanceParentLL.setVisibility(View.GONE);
        fragmentViewHolder.goodPerformanceParentLL.setVisibility(View.GONE);
        fragmentViewHolder.chartLl.setVisibility(View.GONE);
        fragmentViewHolder.noPerformanceTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the topic map into two bar sets with one entry per topic, in map order: time in
     * CHEMO_COLOR and marks in BLUE_COLOR. Every entry is made at x = 0, and the grouping step
     * moves them into place. Time is the first set, so in each group its bar sits to the left of
     * the marks bar.
     */
    void createChart(BarChart chart, LinkedHashMap<String, GraphModal> topicsData)
    {
        Iterator iterator = topicsData.entrySet().iterator();
        ArrayList<String> xAxis = new ArrayList<>();

        ArrayList<BarEntry> barEntriesOver = new ArrayList<>();
        ArrayList<BarEntry> barEntriesBelowZero = new ArrayList<>();

        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();
            GraphModal reportModal = topicsData.get(pair.getKey());

            barEntriesBelowZero.add(new BarEntry(0, (float) reportModal.getTime()));
            barEntriesOver.add(new BarEntry(0, (float) reportModal.getMarks()));

            // Spaces in a topic name become line breaks in its axis label.
            xAxis.add(reportModal.getTopicName().replace(" ","\n"));
        }
        BarDataSet lectureDataset = new BarDataSet(barEntriesBelowZero, "");
        lectureDataset.setColors(new int[]{CHEMO_COLOR});
        BarDataSet timeDataset = new BarDataSet(barEntriesOver, "");
        timeDataset.setColors(new int[]{BLUE_COLOR});
        // With the two sets built here, the grouped layout in setMultipleDataSet is the one
        // applied.
        BarDataSet[] dataSets = new BarDataSet[]{lectureDataset, timeDataset};
        if (dataSets.length == 1) {
            BarData chartData = new BarData(dataSets[0]);
            chart.setData(chartData);

            setSingleDataSet(chart, xAxis);

        } else {
            BarData chartData = new BarData(dataSets);
            chart.setData(chartData);

            setMultipleDataSet(chart, xAxis);
        }
    }

    /**
     * Styles a chart with one bar per topic. Touch, zoom and scaling are off, and the right axis
     * is hidden. X labels come by index from xAxis and are rotated -45 degrees. The custom legend
     * has the same two entries as the grouped chart. At least 6 x-units are kept in view, bars are
     * 0.86 units wide, and bars grow in over 3 seconds.
     */
    private void setSingleDataSet(BarChart chart, ArrayList<String> xAxis) {
        chart.setFitBars(true);
        chart.setDrawBorders(false);
        chart.getDescription().setText("");
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleEnabled(false);

        chart.getAxisRight().setEnabled(false);

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setSpaceTop(10);
        yAxis.setSpaceBottom(10);
        yAxis.setDrawZeroLine(true);
        yAxis.enableGridDashedLine(10f, 10f, 0f);
        yAxis.setZeroLineColor(Color.BLACK);

        XAxis xAxisRight = chart.getXAxis();

        xAxisRight.setValueFormatter(new IndexAxisValueFormatter(xAxis));
        xAxisRight.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxisRight.setDrawGridLines(false);
        xAxisRight.setLabelRotationAngle(-45);
        chart.setExtraBottomOffset(10);
        chart.setTouchEnabled(false);

        xAxisRight.setGranularity(1f);
        xAxisRight.setCenterAxisLabels(true);
        xAxisRight.setGranularityEnabled(true);

        Legend legend = chart.getLegend();

        LegendEntry xEntry = new LegendEntry();
        xEntry.label = "Time (in mins)";
        xEntry.formColor = CHEMO_COLOR;

        LegendEntry yEntry = new LegendEntry();
        yEntry.label = "Marks";
        yEntry.formColor = BLUE_COLOR;

        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setFormToTextSpace(5);
        legend.setXEntrySpace(20);
        legend.setXOffset(20);
        legend.setYOffset(20);

        legend.setCustom(Arrays.asList(xEntry, yEntry));
        chart.setVisibleXRangeMinimum(6f);
        chart.getBarData().setBarWidth(.86f);
        chart.animateY(3000);
        chart.invalidate();
        chart.refreshDrawableState();
    }

    /**
     * Styles the grouped time-and-marks chart. Touch, zoom and scaling are off, and the right axis
     * is hidden. X labels come by index from xAxis, rotated -70 degrees and centred on each group.
     * The axis is sized to fit every group.
     */
    private void setMultipleDataSet(BarChart chart, ArrayList<String> xAxis) {

        chart.setFitBars(true);
        chart.setDrawBorders(false);
        chart.getDescription().setText("");
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleEnabled(false);

        chart.getAxisRight().setEnabled(false);

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setSpaceTop(10);
        yAxis.setSpaceBottom(10);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawZeroLine(true);
        yAxis.setZeroLineColor(Color.BLACK);

        XAxis xAxisRight = chart.getXAxis();

        xAxisRight.setValueFormatter(new IndexAxisValueFormatter(xAxis));
        xAxisRight.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxisRight.setLabelRotationAngle(-70);
        chart.setExtraBottomOffset(10);
        chart.setTouchEnabled(false);

        xAxisRight.setGranularity(1f);
        xAxisRight.enableGridDashedLine(10f, 10f, 0f);
        xAxisRight.setCenterAxisLabels(true);
        xAxisRight.setGranularityEnabled(true);

        Legend legend = chart.getLegend();

        LegendEntry xEntry = new LegendEntry();
        xEntry.label = "Time (in mins)";
        xEntry.formColor = CHEMO_COLOR;

        LegendEntry yEntry = new LegendEntry();
        yEntry.label = "Marks";
        yEntry.formColor = BLUE_COLOR;

        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setFormToTextSpace(5);
        legend.setXEntrySpace(20);
        legend.setXOffset(20);
        legend.setYOffset(20);

        legend.setCustom(Arrays.asList(xEntry, yEntry));

        int totalGroup = xAxis.size();
        chart.setVisibleXRangeMinimum(4f);

        // The bar width must be set before getGroupWidth and groupBars, because both use it. Group
        // width = 2 sets × (0.46 + 0.04) + 0.02 = 1.02.
        float barWidth = 0.46f;
        float barSpace = 0.04f;
        float groupSpace = 0.02f;
        chart.getBarData().setBarWidth(barWidth);
        chart.getXAxis().setAxisMinimum(0);
        // For example, 5 topics make the axis run from 0 to 5.1, so the last group ends at the
        // axis edge.
        chart.getXAxis().setAxisMaximum(0 + chart.getBarData().getGroupWidth(barSpace, groupSpace) * totalGroup);
        // Places the groups side by side from x = 0, each 1.02 wide, replacing the x = 0 given to
        // every entry in createChart.
        chart.groupBars(0, barSpace, groupSpace);
        chart.animateY(3000);
        chart.invalidate();
        chart.refreshDrawableState();

    }

    /**
     * Holds references to the fragment layout's views, each looked up by id once when the holder
     * is built.
     */
    public class TestPerformanceViewHolder extends BaseFragmentViewHolder{
        LinearLayout chartLl = getViewById(R.id.chartLl);
        BarChart barChart = getViewById(R.id.barChart);
        LinearLayout goodPerformanceParentLL = getViewById(R.id.goodPerformanceParentLL);
        LinearLayout badPerformanceParentLL = getViewById(R.id.badPerformanceParentLL);
        LinearLayout goodPerformanceLL = getViewById(R.id.goodPerformanceLL);
        LinearLayout badPerformanceLL = getViewById(R.id.badPerformanceLL);
        TextView noPerformanceTextView = getViewById(R.id.noPerformanceTextView);
        RelativeLayout topSectionLayout = getViewById(R.id.topSectionLayout);
        Spinner sectionSpinner = getViewById(R.id.sectionSpinner);
        TextView sectionNameTextview = getViewById(R.id.sectionNameTextview);


        public TestPerformanceViewHolder(View itemView) {
            super(itemView);

        }

    }

    /**
     * Draws an x-axis label that may span several lines. Commas are removed and the text is split
     * on the line breaks that createChart puts in place of spaces. The first line is drawn at the
     * anchor. Each later line is shifted right and down by one text size from that same anchor.
     * Every line is drawn at -45 degrees, whatever angleDegrees is passed.
     */
    public class CustomXAxisRenderer extends XAxisRenderer {

        public CustomXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
            super(viewPortHandler, xAxis, trans);
        }

        @Override
        protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
            final String[] lines = formattedLabel.replace(",","").split("\n");

            for (int i = 0; i < lines.length; i++) {
                if(i == 0) {
                    Utils.drawXAxisValue(c, lines[i], x, y, mAxisLabelPaint, anchor, -45);
                }else {
                    Utils.drawXAxisValue(c, lines[i], x+mAxisLabelPaint.getTextSize(), y + mAxisLabelPaint.getTextSize(), mAxisLabelPaint, anchor, -45);

                }
            }
        }
    }
}
