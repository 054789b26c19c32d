/*
 * Binds cart entries to checkout rows, showing an image, name, one or two prices, an optional test
 * count and validity, and a delete button. Items arrive through setCartItemStoreListingData.
 * Pressing delete asks for confirmation and then passes the product id and item to
 * CheckoutCallback, which carries out the removal. The adapter itself never changes its list.
 */
package series.test.online.com.onlinetestseries.store;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.fragmentinterface.CheckoutCallback;
import series.test.online.com.onlinetestseries.model.ProductPrice;
import series.test.online.com.onlinetestseries.utils.AlertDialogHelper;

/**
 * RecyclerView adapter for the cart items shown at checkout.
 */
public class CheckoutListViewAdapter extends RecyclerView.Adapter<CheckoutListViewAdapter.CustomViewHolder> {

    private Context mContext;
    private List<EduStoreData> mListItems;
    /**
     * Receives the confirmed delete so the owner can update the cart and the list given to this
     * adapter.
     */
    CheckoutCallback callback;
    public CheckoutListViewAdapter(Context context, CheckoutCallback callback) {
        this.mContext = context;
        this.callback = callback;
    }

    /**
     * Sets the cart items shown by the adapter.
     */
    public void setCartItemStoreListingData(List<EduStoreData> list) {
        // The list is kept by reference, and every row is redrawn after the change.
        mListItems = list;
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkout_row_item, null);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Declared final so the delete listener below can capture the item bound to this row.
        final EduStoreData currentItem = mListItems.get(position);
        // The image is reset when it is empty, so a recycled row does not keep the previous
        // item's picture.
        if (!TextUtils.isEmpty(currentItem.getTestImage())) {
            Picasso.get().load(currentItem.getTestImage()).placeholder(R.drawable.loading_image).error(R.drawable.name_logo)
                    .into(holder.eduStoreImage);
        } else {
            Picasso.get().cancelRequest(holder.eduStoreImage);
            holder.eduStoreImage.setImageResource(R.drawable.name_logo);
        }

        holder.productNameTextView.setText(currentItem.getTestName());
        // The first price entry must exist and is shown as type and MRP. For example, type "INR"
        // and MRP "499" give "INR 499".
        holder.productPriceTextView.setText(currentItem.getProductPrices().get(0).getType()+" "+currentItem.getProductPrices().get(0).getProductMrp());
        // A second price entry is shown in brackets, for example "( USD 9 )". Visibility is set in
        // both branches because rows are recycled.
        if(currentItem.getProductPrices().size()>1)
        {
            holder.tvPriceUsd.setText("( "+currentItem.getProductPrices().get(1).getType()+" "+currentItem.getProductPrices().get(1).getProductMrp()+" )");
            holder.tvPriceUsd.setVisibility(View.VISIBLE);
        }else{
            holder.tvPriceUsd.setVisibility(View.GONE);

        }
        // The test count and validity rows are hidden when empty, and visibility is set both ways
        // for recycled rows.
        if(TextUtils.isEmpty(currentItem.getNoOfTest())) {
            holder.noOfTestTextView.setVisibility(View.GONE);
        }else{
            holder.noOfTestTextView.setText(getSpannedString("No. of Tests : ", currentItem.getNoOfTest()));
            holder.noOfTestTextView.setVisibility(View.VISIBLE);
        }
        if(TextUtils.isEmpty(currentItem.getTestValidity())) {
            holder.validityTextView.setVisibility(View.GONE);
        }else{
            holder.validityTextView.setText(getSpannedString("Validity : ", currentItem.getTestValidity()));
            holder.validityTextView.setVisibility(View.VISIBLE);
        }

        // The test id is stored on the delete view so the confirmation dialog reads it from the
        // clicked view.
        holder.deleteImageView.setTag(R.id.productId,currentItem.getTestId());

        holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showItemDeletConfirmationDialog(view, currentItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A list that was never set gives zero rows rather than a NullPointerException.
        return mListItems != null ? mListItems.size() : 0;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView eduStoreImage, deleteImageView;
        TextView productNameTextView, productPriceTextView, noOfTestTextView, validityTextView, tvPriceUsd;

        public CustomViewHolder(View itemView) {
            super(itemView);
            eduStoreImage = (ImageView) itemView
                    .findViewById(R.id.eduStoreImage);
            productNameTextView = (TextView) itemView
                    .findViewById(R.id.productNameTextView);
            productPriceTextView = (TextView) itemView
                    .findViewById(R.id.productPriceTextView);
            noOfTestTextView = (TextView) itemView
                    .findViewById(R.id.noOfTestTextView);
            validityTextView = (TextView) itemView
                    .findViewById(R.id.validityTextView);
            tvPriceUsd = (TextView) itemView
                    .findViewById(R.id.tv_price_usd);
            deleteImageView = (ImageView) itemView.findViewById(R.id.delete_btn);
        }
    }


    /**
     * Only the value after the label is colored. For example, "Validity : " has length 11, so with
     * "6 months" the span runs from 11 to 19.
     */
    private SpannableString getSpannedString(String startString, String endString) {
        int subStartTo = startString.length();
        SpannableString spanString = new SpannableString(startString + endString);
        spanString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.number_test_color)), subStartTo, (startString + endString).length(), 0);
        return spanString;
    }


    /**
     * Shows alert dialog before deleting a product from cart item list
     */
    void showItemDeletConfirmationDialog(View view, EduStoreData eduStoreData) {
        // The id comes from the view's tag, set in onBindViewHolder, while the item comes from the
        // captured row data.
        final String id = (String) view.getTag(R.id.productId);
        AlertDialogHelper.showActionConfirmationAlertDialog(mContext,null,"Are you sure you want to remove this item?",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Runs only when the user confirms; dismissing the dialog removes nothing.
                callback.callDeleteItemFromCart(id,eduStoreData);
            }
        });
    }
}
