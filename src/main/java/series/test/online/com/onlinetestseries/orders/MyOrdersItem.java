/*
 * Parses one order object with org.json, reading every field once in the constructor. Missing
 * string keys become "", both lists start empty and stay non-null, and the two flags are
 * three-valued. Nothing changes the object after it is built, so every getter returns what the
 * constructor read.
 */
package series.test.online.com.onlinetestseries.orders;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One order of the GET_USER_ORDER_STORE_DATA response (an entry of "order_list"): date, amount,
 * id and status, the packages bought, and the application-form, fee-receipt and invoice links
 * with their button labels. The receipt and invoice flags are null when the key is missing.
 */
public class MyOrdersItem {
    private String startDate;
    private String amount;
    private String orderId;
    private String statusValue;
    private String orderStatus;
    private String syllabusLink;
    private String syllabusLinkMsg;
    private String feeReceiptLink;
    private String feeReceiptMsg;
    private String invoiceMsg;
    private Boolean receipt;
    private Boolean invoice;
    /**
     * Both lists are created here, so getPackage_list and getInvoiceDetails return an empty list
     * rather than null when the keys are missing.
     */
    private List<String> package_list = new ArrayList<>();
    private List<InvoiceDetail> invoiceDetails = new ArrayList<>();

    /**
     * The object must not be null, because the first optString call would throw. Every later read
     * uses opt methods, so missing keys do not throw.
     */
    public MyOrdersItem(JSONObject jsonObject) {
        // optString gives "" for a missing key. For example, an order without "syllabus_link"
        // yields an empty link, not null.
        startDate = jsonObject.optString("start_date");
        amount = jsonObject.optString("amount");
        orderId = jsonObject.optString("order_id");
        statusValue = jsonObject.optString("status_value");
        orderStatus = jsonObject.optString("order_status");
        syllabusLink = jsonObject.optString("syllabus_link");
        syllabusLinkMsg = jsonObject.optString("syllabus_link_msg");
        feeReceiptLink = jsonObject.optString("fee_receipt_link");
        feeReceiptMsg = jsonObject.optString("fee_receipt_msg");
        invoiceMsg = jsonObject.optString("invoice_msg");
        // has() is true even for a JSON null, so "receipt": null gives false rather than null.
        // optBoolean accepts true/false or their string forms; "receipt": 1 gives false.
        receipt = jsonObject.has("receipt") ? jsonObject.optBoolean("receipt") : null;
        invoice = jsonObject.has("invoice") ? jsonObject.optBoolean("invoice") : null;

        JSONArray packages = jsonObject.optJSONArray("package_list");
        if (packages != null) {
            for (int i = 0; i < packages.length(); i++) {
                // Each entry is taken as text, so a numeric package entry such as 12 becomes "12".
                package_list.add(packages.optString(i));
            }
        }

        JSONArray invoices = jsonObject.optJSONArray("invoice_details");
        if (invoices != null) {
            for (int i = 0; i < invoices.length(); i++) {
                JSONObject invoiceObject = invoices.optJSONObject(i);
                // Entries that are not objects are skipped, so the invoice list can be shorter
                // than the array.
                if (invoiceObject != null) {
                    invoiceDetails.add(new InvoiceDetail(invoiceObject));
                }
            }
        }
    }

    public String getStartDate() {
        return startDate;
    }

    public String getAmount() {
        return amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStatusValue() {
        return statusValue;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getSyllabusLink() {
        return syllabusLink;
    }

    public String getSyllabusLinkMsg() {
        return syllabusLinkMsg;
    }

    public String getFeeReceiptLink() {
        return feeReceiptLink;
    }

    public String getFeeReceiptMsg() {
        return feeReceiptMsg;
    }

    public String getInvoiceMsg() {
        return invoiceMsg;
    }

    public Boolean getReceipt() {
        return receipt;
    }

    public Boolean getInvoice() {
        return invoice;
    }

    public List<String> getPackage_list() {
        return package_list;
    }

    public List<InvoiceDetail> getInvoiceDetails() {
        return invoiceDetails;
    }

    /**
     * One invoice of an order (an entry of "invoice_details"): the application number it belongs
     * to, the link to the PDF and the password that opens it.
     */
    public static class InvoiceDetail {
        private String applicationNo;
        private String invoiceLink;
        private String invoicePassword;

        /**
         * The object must be non-null. Missing keys give "", so an invoice without a password has
         * an empty invoicePassword.
         */
        public InvoiceDetail(JSONObject jsonObject) {
            applicationNo = jsonObject.optString("application_no");
            invoiceLink = jsonObject.optString("invoice_link");
            invoicePassword = jsonObject.optString("invoice_password");
        }

        public String getApplicationNo() {
            return applicationNo;
        }

        public String getInvoiceLink() {
            return invoiceLink;
        }

        public String getInvoicePassword() {
            return invoicePassword;
        }
    }
}
