/*
 * Binds a list of MyOrdersItem entries to order cards in a RecyclerView. Each card shows the date,
 * amount, order id, status, package names and up to three download buttons: form, fee receipt and
 * invoice. The adapter itself listens to all three buttons; each button carries its row position
 * as a tag, and onClick turns that position back into a link and hands it to the
 * OnOrderItemClickListener set through SetOnItemClickListener. An order with exactly one invoice
 * passes that invoice's link straight on; any other count opens a dialog with one download icon
 * per invoice. The shared inflater field is filled when a view holder is built, and both
 * onBindViewHolder and the dialog use it.
 */
package series.test.online.com.onlinetestseries.orders;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.utils.CommonUtils;

public class MyOrderItemAdapter extends RecyclerView.Adapter<MyOrderItemAdapter.CustomViewHolder> implements View.OnClickListener{

    /**
     * Kept by reference, not copied. getItemCount reads its size on each call and returns 0 while
     * it is null.
     */
    private ArrayList<MyOrdersItem> mListItems ;
    Context mContext;
    /**
     * Stays null until SetOnItemClickListener is called, and until then onClick ignores every
     * button tap.
     */
    private OnOrderItemClickListener mItemClickListener;
    /**
     * Set in each CustomViewHolder constructor rather than in the adapter constructor, so it only
     * has a value once a holder exists. That is already true by the time a row is bound or
     * clicked.
     */
    private LayoutInflater inflater;


    public MyOrderItemAdapter(Context context, ArrayList<MyOrdersItem> listItems) {
        super();
        mContext = context;
        mListItems = listItems;
    }

    /**
     * Looks up all row views once per holder. It is an inner class so its constructor can fill the
     * adapter's inflater from mContext.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView textViewDescription;
        TextView orderNumber;
        TextView orderPriceText;
        TextView statusTextView;
        TextView orderDate;
        LinearLayout orderViewNameLL;
        TextView formLinkButton, tvReceiptButton, tvInvoiceButton, tvInvoicePwd;
        LinearLayout llInvoicePwd;

        public CustomViewHolder(final View view) {
            super(view);

            inflater = LayoutInflater.from(mContext);

            this.textViewDescription = (TextView) view.findViewById(R.id.textViewDescription);
            this.orderPriceText = (TextView) view.findViewById(R.id.orderPriceText);
            this.orderNumber = (TextView) view.findViewById(R.id.orderNumber);
            this.orderDate = (TextView) view.findViewById(R.id.orderDate);
            this.statusTextView=(TextView)view.findViewById(R.id.statusTextView);
            this.statusTextView.setVisibility(View.VISIBLE);
            this.orderViewNameLL = (LinearLayout) view.findViewById(R.id.orderViewNameLL);
            this.formLinkButton=(TextView) view.findViewById(R.id.formLinkButton);
            this.tvReceiptButton=(TextView) view.findViewById(R.id.tv_receipt);
            this.tvInvoiceButton = (TextView) view.findViewById(R.id.tv_invoice);
            this.tvInvoicePwd = (TextView) view.findViewById(R.id.tv_invoice_pwd);
            this.llInvoicePwd = (LinearLayout) view.findViewById(R.id.ll_invoice_pwd);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.myorder_list_item, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @SuppressWarnings("ResourceAsColor")
    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {

        // Every view is set on each bind, because a recycled holder still shows the previous
        // order's text, colour and visibility.
        MyOrdersItem myOrderItem = mListItems.get(i);
        customViewHolder.orderDate.setText(CommonUtils.parseDate(myOrderItem.getStartDate(), true));
        customViewHolder.orderPriceText.setText("Rs." + myOrderItem.getAmount());
        customViewHolder.orderNumber.setText("Order Id : " + myOrderItem.getOrderId());

        //Set the text color of status text textViewDescription
        if(myOrderItem.getStatusValue().equalsIgnoreCase("failure")){
            customViewHolder.textViewDescription.setTextColor(mContext.getResources().getColor(R.color.red));
        } else {
            customViewHolder.textViewDescription.setTextColor(mContext.getResources().getColor(R.color.status_text_color));
        }
        customViewHolder.textViewDescription.setText(myOrderItem.getOrderStatus());

        // The recycled orderViewNameLL may already hold package name views; remove them
        if (customViewHolder.orderViewNameLL.getChildCount() > 0) {
            customViewHolder.orderViewNameLL.removeAllViews();
        }

        //Set on click listener to text view
        customViewHolder.formLinkButton.setOnClickListener(this);
        customViewHolder.tvInvoiceButton.setOnClickListener(this);
        customViewHolder.tvReceiptButton.setOnClickListener(this);

        if (TextUtils.isEmpty(myOrderItem.getSyllabusLink())) {
            customViewHolder.formLinkButton.setVisibility(View.GONE);
        } else {
            customViewHolder.formLinkButton.setVisibility(View.VISIBLE);
        }

        customViewHolder.formLinkButton.setText(myOrderItem.getSyllabusLinkMsg());
        // The tag is the boxed Integer position. onClick casts it back with (int) to index
        // mListItems, so the tag must stay an Integer.
        customViewHolder.formLinkButton.setTag(i);
        customViewHolder.tvReceiptButton.setTag(i);
        customViewHolder.tvInvoiceButton.setTag(i);

        // With exactly one invoice, its password is shown inline on the card. With zero or several
        // invoices the inline row is hidden; for several, the passwords appear in the dialog
        // instead.
        if (myOrderItem.getInvoiceDetails().size() == 1) {
            customViewHolder.tvInvoicePwd.setText(myOrderItem.getInvoiceDetails().get(0).getInvoicePassword());
            customViewHolder.llInvoicePwd.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.llInvoicePwd.setVisibility(View.GONE);
        }

        customViewHolder.tvReceiptButton.setText(myOrderItem.getFeeReceiptMsg());
        customViewHolder.tvInvoiceButton.setText(myOrderItem.getInvoiceMsg());

        // getReceipt returns a Boolean that may be null, and null counts as false. INVISIBLE keeps
        // the button's space in the layout, unlike the GONE used for the form link.
        if (myOrderItem.getReceipt()!= null && myOrderItem.getReceipt()) {
            customViewHolder.tvReceiptButton.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.tvReceiptButton.setVisibility(View.INVISIBLE);
        }

        if (myOrderItem.getInvoice()!= null && myOrderItem.getInvoice()) {
            customViewHolder.tvInvoiceButton.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.tvInvoiceButton.setVisibility(View.INVISIBLE);
        }

        if (TextUtils.isEmpty(myOrderItem.getSyllabusLink())) {
            customViewHolder.formLinkButton.setVisibility(View.GONE);
        } else {
            customViewHolder.formLinkButton.setVisibility(View.VISIBLE);
        }

        // Each package name becomes its own inflated TextView prefixed with a bullet character, so
        // two packages add two lines. This relies on the removeAllViews call above; without it,
        // names would pile up across rebinds.
        if(myOrderItem.getPackage_list() != null) {
            for (int j = 0; j < myOrderItem.getPackage_list().size(); j++) {
                TextView courseTypeNameTV = (TextView) inflater.inflate(R.layout.layout_order_name_textview, null);
                courseTypeNameTV.setText("\u2022 " + myOrderItem.getPackage_list().get(j));
                customViewHolder.orderViewNameLL.addView(courseTypeNameTV);
            }
        }

    }

    @Override
    public int getItemCount() {
        return (null != mListItems ? mListItems.size() : 0);
    }

    public void SetOnItemClickListener(final OnOrderItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, no analytics event is pushed and the tap does nothing.
        if(mItemClickListener == null) {
            return;
        }

        if (view.getId() == R.id.formLinkButton) {
            CommonUtils.pushCustomEvent(mContext, "student_my_orders_appli_form_download", "Student My Orders Application Form Download");
            // The row's syllabus link is passed on even if empty; the fragment's listener returns
            // early for an empty link.
            mItemClickListener.onItemClick(view, mListItems.get((int) (view.getTag())).getSyllabusLink());
        } else if (view.getId() == R.id.tv_receipt) {
            CommonUtils.pushCustomEvent(mContext, "student_my_orders_fee_receipt_download", "Student My Orders Fee Receipt Download");
            mItemClickListener.onItemClick(view, mListItems.get((int) view.getTag()).getFeeReceiptLink());
        } else if (view.getId() == R.id.tv_invoice) {
            // A size of exactly 1 sends the link directly; any other size opens the dialog. For
            // example, 3 invoices give a dialog with 3 rows, and 0 give a dialog with only the
            // title and cancel.
            int pos = (int) view.getTag();
            if (mListItems.get(pos).getInvoiceDetails().size() == 1) {
                mItemClickListener.onItemClick(view, mListItems.get(pos).getInvoiceDetails().get(0).getInvoiceLink());
            } else {
                showMultipleInvoiceDialog(pos);
            }
        }
    }

    /**
     * mItemClickListener is non-null whenever this runs, because onClick returns before reaching
     * here if it is null. The download handlers below therefore call it without a check.
     */
    private void showMultipleInvoiceDialog(int pos) {
        View dialogView = inflater.inflate(R.layout.layout_dialog_multi_invoice, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        // Back presses and outside taps do not close the dialog; only the tv_cancel handler
        // dismisses it.
        dialog.setCancelable(false);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        LinearLayout llContainer = (LinearLayout) dialogView.findViewById(R.id.ll_multi_invoice_container);
        tvTitle.setText("Invoice Details");
        for (int i = 0; i < mListItems.get(pos).getInvoiceDetails().size(); i++) {
            View itemView = inflater.inflate(R.layout.item_multi_invoice_row, null);
            TextView tvAppNo = (TextView) itemView.findViewById(R.id.tv_application_no);
            TextView tvPassword = (TextView) itemView.findViewById(R.id.tv_password);
            ImageView ivDownload = (ImageView) itemView.findViewById(R.id.iv_download);
            tvAppNo.setText(mListItems.get(pos).getInvoiceDetails().get(i).getApplicationNo());
            tvPassword.setText(mListItems.get(pos).getInvoiceDetails().get(i).getInvoicePassword());
            // Each download icon carries its own invoice link as its tag, so the click handler
            // reads the link from the tapped view rather than from the loop index.
            ivDownload.setTag(mListItems.get(pos).getInvoiceDetails().get(i).getInvoiceLink());
            ivDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open after a download tap, and a null link tag is passed
                    // on as null, as in the single invoice case.
                    mItemClickListener.onItemClick(v, (String) v.getTag());
                }
            });
            llContainer.addView(itemView);
        }

        dialog.setView(dialogView);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The second argument is the link string for the tapped button or icon: a form, fee receipt or
     * invoice link. It may be empty or null.
     */
    interface OnOrderItemClickListener{
        void onItemClick(View view,String packageLink);
    }

}
