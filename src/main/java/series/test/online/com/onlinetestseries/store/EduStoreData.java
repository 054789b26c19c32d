/*
 * Builds one store product entry from a JSON object and holds it for the store screens. The
 * constructor reads the scalar fields and the nested package_alert object. It turns product_price
 * into ProductPrice items and leaf_packages into LeafPackage items, moving an "others" package to
 * the end. It parses valid_for through CommonUtils and fills the Schedule list from content_data
 * through addScheduleData. The cart, expansion and leaf add/remove fields are not read from JSON,
 * so they start as false or null until callers set them.
 */
package series.test.online.com.onlinetestseries.store;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.model.ProductPrice;
import series.test.online.com.onlinetestseries.utils.CommonUtils;

public class EduStoreData{

    /**
     * The constructor reassigns every field given an initial value here. optString returns an
     * empty string for a missing key, so a missing key gives "", not these defaults.
     */
    private String testName, testPrice, testSplitPrice, noOfTest = "20", testDescription = "", testMedium = "English", testValidity = "2017-11-08", testId = "444", testExamName = "Name",testImage,category,testEligibity,kvypFreeTest;
    private String productCategory,discountCode;
    /**
     * Only isCartEnable and isDiscountAvailabl come from JSON, each true only for the string "1".
     * The other flags start false and change only through their setters.
     */
    private boolean isCartEnable,isDetailExpanded,isDiscountAvailabl,isAddedToCart,isLeafAddedToCart;
    private ArrayList<Schedule> scheduleList;
    private List<LeafPackage> leafPackages = new ArrayList<>();
    private ArrayList<ProductPrice> productPrices = new ArrayList<>();
    /**
     * None of these leaf name and id fields is read from JSON; they stay null until their setters
     * are called.
     */
    private String leafProductName,leafProductId,newleafNameToAdd,newLeafIdToAdd,leafNameToRemove,leafIdToRemove;
    private String wrapperPkgChildType,wrapperDialogTitle,totalTest,bottomDialogTitle,bottomDialogMsg,syllabusPdfPath,schedulePdfPath;
    private JSONObject jsonObj;
    /**
     * Read with optInt, so a missing or non-numeric value gives 0.
     */
    private int documentDeadlineDays;
    /**
     * Reads every field from jsonObj, which is dereferenced at once and so must not be null.
     * addScheduleData runs last, after all other fields are set.
     */
    public EduStoreData(JSONObject jsonObj) {
        this.jsonObj = jsonObj;
        this.testDescription = jsonObj.optString("description");
        this.testName = jsonObj.optString("product_name");
        this.testImage = jsonObj.optString("product_img");
        this.testPrice = jsonObj.optString("product_mrp");
        category = jsonObj.optString("category");
        wrapperPkgChildType = jsonObj.optString("wrapper_package_child_type");
        wrapperDialogTitle = jsonObj.optString("wrapper_package_popup_title");
        totalTest = jsonObj.optString("totalTest");
        kvypFreeTest = jsonObj.optString("show_free_package");

        // getJSONObject throws JSONException when package_alert is not an object. The exception is
        // caught and logged, so bottomDialogTitle and bottomDialogMsg stay null, not "". They are
        // also null when the key is absent.
        try {
            if(jsonObj.has("package_alert")) {
                if (jsonObj.getJSONObject("package_alert") != null){
                    bottomDialogTitle = jsonObj.getJSONObject("package_alert").optString("title");
                    bottomDialogMsg = jsonObj.getJSONObject("package_alert").optString("description");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each element becomes one ProductPrice, kept in the array's order. A missing
        // product_price key leaves the list empty.
        JSONArray array = jsonObj.optJSONArray("product_price");
        if(array != null){
            for (int i = 0; i < array.length(); i++) {
                ProductPrice productPrice = new ProductPrice();
                productPrice.setPricing(array.optJSONObject(i).optString("pricing"));
                productPrice.setProductMrp(array.optJSONObject(i).optString("product_mrp"));
                productPrice.setType(array.optJSONObject(i).optString("type"));
                productPrices.add(productPrice);
            }
        }


        // Holds the last index whose trimmed package_sort_name equals "others", ignoring case; -1
        // means none was found. If several entries match, only the last one is moved.
        JSONArray leafPackagesArray = jsonObj.optJSONArray("leaf_packages");
        int sortingPkgPosition = -1;
        if(leafPackagesArray != null){
                for (int i = 0; i < leafPackagesArray.length(); i++) {
                    LeafPackage leafPackage = new LeafPackage();
                    if(leafPackagesArray.optJSONObject(i).optString("package_sort_name").trim().equalsIgnoreCase("others")){
                        sortingPkgPosition = i;
                    }
                    leafPackage.setId(leafPackagesArray.optJSONObject(i).optString("id"));
                    leafPackage.setPackageName(leafPackagesArray.optJSONObject(i).optString("package_name"));
                    leafPackage.setPackageSortName(leafPackagesArray.optJSONObject(i).optString("package_sort_name"));
                    leafPackage.setTypeDetail(leafPackagesArray.optJSONObject(i).optString("type_detail"));
                    leafPackage.setCourseSyllabus(leafPackagesArray.optJSONObject(i).optString("course_syllabus"));
                    leafPackage.setAllowdClasses(leafPackagesArray.optJSONObject(i).optString("allowd_classes"));
                    leafPackage.setSchedulePdf(leafPackagesArray.optJSONObject(i).optString("schedule_pdf"));
                    leafPackages.add(leafPackage);
                }

        }

        //move others package to the last so that it won't be shown on the top
        if(sortingPkgPosition > -1){
            // remove(int) takes out the entry by index, and add puts it at the tail, while the
            // other entries keep their order. For example, sort names [Others, Maths, Physics]
            // give index 0, and the list becomes [Maths, Physics, Others].
            LeafPackage leafPackage = leafPackages.remove(sortingPkgPosition);
            leafPackages.add(leafPackage);
        }


        testSplitPrice = jsonObj.optString("pricing");
        // The raw valid_for string is stored first. When it is empty, it stays "" and parseDate is
        // not called.
        testValidity = jsonObj.optString("valid_for");
        if(!TextUtils.isEmpty(jsonObj.optString("valid_for"))){
            // A non-empty value is replaced by CommonUtils.parseDate(value, true), whose result is
            // cast to String. The cast fails at runtime if that result is not a String.
            testValidity = (String) CommonUtils.parseDate(jsonObj.optString("valid_for"),true);
        }
        testEligibity = jsonObj.optString("eligibility");
        testMedium = jsonObj.optString("medium");
        noOfTest = jsonObj.optString("noOfTests");
        testExamName = jsonObj.optString("exam_name");
        // Any value other than "1", including a missing key, leaves isCartEnable at its default of
        // false.
        if(jsonObj.optString("cart_enable").equalsIgnoreCase("1")){
            isCartEnable = true;
        }
        testId = jsonObj.optString("id");
        if(jsonObj.optString("discount_code_available").equalsIgnoreCase("1")){
            isDiscountAvailabl = true;
        }else {
            isDiscountAvailabl = false;
        }
        discountCode = jsonObj.optString("discount_code");
        syllabusPdfPath = jsonObj.optString("syllabus_pdf_path");
        // Missing or non-numeric document_deadline_days gives 0.
        documentDeadlineDays = jsonObj.optInt("document_deadline_days");
        schedulePdfPath = jsonObj.optString("schedule_pdf");
        // When content_data is absent, null is passed in; addScheduleData handles that case by
        // leaving an empty list.
        addScheduleData(jsonObj.optJSONArray("content_data"));
    }

    public String getNewleafNameToAdd() {
        return newleafNameToAdd;
    }

    public void setNewleafNameToAdd(String newleafNameToAdd) {
        this.newleafNameToAdd = newleafNameToAdd;
    }

    public String getNewLeafIdToAdd() {
        return newLeafIdToAdd;
    }

    public void setNewLeafIdToAdd(String newLeafIdToAdd) {
        this.newLeafIdToAdd = newLeafIdToAdd;
    }

    public String getLeafNameToRemove() {
        return leafNameToRemove;
    }

    public void setLeafNameToRemove(String leafNameToRemove) {
        this.leafNameToRemove = leafNameToRemove;
    }

    public boolean isLeafAddedToCart() {
        return isLeafAddedToCart;
    }

    public void setLeafAddedToCart(boolean leafAddedToCart) {
        isLeafAddedToCart = leafAddedToCart;
    }

    public String getLeafIdToRemove() {
        return leafIdToRemove;
    }

    public void setLeafIdToRemove(String leafIdToRemove) {
        this.leafIdToRemove = leafIdToRemove;
    }

    /**
     * Holds the raw show_free_package string, or "" when the key is missing.
     */
    public String getKvypFreeTest() {
        return kvypFreeTest;
    }

    public void setKvypFreeTest(String kvypFreeTest) {
        this.kvypFreeTest = kvypFreeTest;
    }

    public String getLeafProductId() {
        return leafProductId;
    }

    public void setLeafProductId(String leafProductId) {
        this.leafProductId = leafProductId;
    }

    public String getLeafProductName() {
        return leafProductName;
    }

    public void setLeafProductName(String leafProductName) {
        this.leafProductName = leafProductName;
    }

    public String getBottomDialogTitle() {
        return bottomDialogTitle;
    }

    public void setBottomDialogTitle(String bottomDialogTitle) {
        this.bottomDialogTitle = bottomDialogTitle;
    }

    public String getBottomDialogMsg() {
        return bottomDialogMsg;
    }

    public void setBottomDialogMsg(String bottomDialogMsg) {
        this.bottomDialogMsg = bottomDialogMsg;
    }

    public String getTotalTest() {
        return totalTest;
    }

    public void setTotalTest(String totalTest) {
        this.totalTest = totalTest;
    }

    public String getWrapperDialogTitle() {
        return wrapperDialogTitle;
    }

    public void setWrapperDialogTitle(String wrapperDialogTitle) {
        this.wrapperDialogTitle = wrapperDialogTitle;
    }

    public String getWrapperPkgChildType() {
        return wrapperPkgChildType;
    }

    public void setWrapperPkgChildType(String wrapperPkgChildType) {
        this.wrapperPkgChildType = wrapperPkgChildType;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers, such as reordering, show up
     * in this object.
     */
    public List<LeafPackage> getLeafPackages() {
        return leafPackages;
    }

    /**
     * Replaces the list reference, which also drops the "others"-last order applied in the
     * constructor unless the caller keeps it.
     */
    public void setLeafPackages(List<LeafPackage> leafPackages) {
        this.leafPackages = leafPackages;
    }

    public ArrayList<ProductPrice> getProductPrices() {
        return productPrices;
    }

    public void setProductPrices(ArrayList<ProductPrice> productPrices) {
        this.productPrices = productPrices;
    }

    /**
     * Never null after construction, because addScheduleData assigns a new list before it parses
     * anything.
     */
    public ArrayList<Schedule> getScheduleList() {
        return scheduleList;
    }
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    /**
     * True only when discount_code_available was "1"; no setter is shown, so the value is fixed at
     * construction.
     */
    public boolean isDiscountAvailabl() {
        return isDiscountAvailabl;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setTestPrice(String testPrice) {
        this.testPrice = testPrice;
    }

    public void setTestSplitPrice(String testSplitPrice) {
        this.testSplitPrice = testSplitPrice;
    }

    public void setNoOfTest(String noOfTest) {
        this.noOfTest = noOfTest;
    }

    public void setTestDescription(String testDescription) {
        this.testDescription = testDescription;
    }

    public void setTestMedium(String testMedium) {
        this.testMedium = testMedium;
    }

    public void setTestValidity(String testValidity) {
        this.testValidity = testValidity;
    }

    public void setTestEligibity(String testEligibity) {
        this.testEligibity = testEligibity;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }

    public void setScheduleList(ArrayList<Schedule> scheduleList) {
        this.scheduleList = scheduleList;
    }


    /**
     * Writes the same isDetailExpanded flag as setIsDetailExpanded; either setter can be used.
     */
    public void setDetailExpanded(boolean detailExpanded) {
        isDetailExpanded = detailExpanded;
    }

    public void setTestImage(String testImage) {
        this.testImage = testImage;
    }

    public void setTestExamName(String testExamName) {
        this.testExamName = testExamName;
    }

    public void setCartEnable(boolean cartEnable) {
        isCartEnable = cartEnable;
    }

    public String getTestName() {
        return testName;
    }

    public String getTestPrice() {
        return testPrice;
    }

    public String getTestSplitPrice() {
        return testSplitPrice;
    }

    public String getNoOfTest() {
        return noOfTest;
    }

    public String getTestDescription() {
        return testDescription;
    }

    public String getTestMedium() {
        return testMedium;
    }

    public String getTestValidity() {
        return testValidity;
    }

    public String getTestEligibity() {
        return testEligibity;
    }

    public String getTestId() {
        return testId;
    }


    public String getTestImage() {
        return testImage;
    }


    public String getTestExamName() {
        return testExamName;
    }

    public boolean isCartEnable() {
        return isCartEnable;
    }

    /**
     * Replaces scheduleList with a new list, then adds one Schedule per element of jsonArray. A
     * null array makes length() throw a NullPointerException. A non-object element makes the cast
     * throw ClassCastException. Both are caught by the catch-all, so entries parsed before the
     * failure stay and the rest are dropped. For example, [obj, obj, 5] yields two schedules.
     */
    private void addScheduleData(JSONArray jsonArray ){
        scheduleList = new ArrayList<>();

        Schedule scheduleObj;

        try {
         for(int i = 0; i< jsonArray.length(); i++){
            scheduleObj = new Schedule();
            JSONObject object = ((JSONObject) jsonArray.get(i));
            // These keys are always set, getting "" when missing.
            scheduleObj.setAvailStatus(object.optString("availability_status"));
            scheduleObj.setEnableOn(object.optString("enable_on"));
            scheduleObj.setTestName(object.optString("test_name"));
            scheduleObj.setTestPattern(object.optString("test_pattern"));
            scheduleObj.setValidFor(object.optString("valid_for"));

            // test_msg, is_aioot and show_free_package_strip are copied only when present, so
            // Schedule keeps its own default otherwise.
            if(object.has("test_msg")){
                scheduleObj.setTestMsg(object.optString("test_msg"));
            }
            if(object.has("is_aioot")){
                scheduleObj.setIsAioot(object.optString("is_aioot"));
            }
            scheduleObj.setShowAnalysis(object.optString("show_analysis"));
            scheduleObj.setServerTime(object.optString("server_time"));

            // The free-package strip text is stored through setKvpyText.
            if(object.has("show_free_package_strip")){
                scheduleObj.setKvpyText(object.optString("show_free_package_strip"));
            }
            scheduleList.add(scheduleObj);

         }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reflects only what callers set through either detail-expanded setter; construction leaves it
     * false.
     */
    public boolean isDetailExpanded() {
        return isDetailExpanded;
    }

    public void setIsDetailExpanded(boolean isDetailExpanded) {
        this.isDetailExpanded = isDetailExpanded;
    }

    public String getSchedulePdfPath() {
        return schedulePdfPath;
    }

    public void setSchedulePdfPath(String schedulePdfPath) {
        this.schedulePdfPath = schedulePdfPath;
    }

    /**
     * Starts false and is changed only by setAddedToCart, so it does not come from the JSON.
     */
    public boolean isAddedToCart() {
        return isAddedToCart;
    }

    public void setAddedToCart(boolean addedToCart) {
        isAddedToCart = addedToCart;
    }

    public String getSyllabusPdfPath() {
        return syllabusPdfPath;
    }

    public void setSyllabusPdfPath(String syllabusPdfPath) {
        this.syllabusPdfPath = syllabusPdfPath;
    }

    /**
     * Returns 0 when the JSON lacked the value, so callers cannot tell a missing value from an
     * explicit zero.
     */
    public int getDocumentDeadlineDays() {
        return documentDeadlineDays;
    }

    public void setDocumentDeadlineDays(int documentDeadlineDays) {
        this.documentDeadlineDays = documentDeadlineDays;
    }
}
