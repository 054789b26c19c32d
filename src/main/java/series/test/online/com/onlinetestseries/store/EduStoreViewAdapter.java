/*
 * Fills a RecyclerView with a store catalogue in which String entries become section headers and
 * EduStoreData entries become product cards showing prices, details and cart, buy and scholarship
 * actions. setStoreListingData supplies the list, getItemViewType picks the row kind from each
 * entry's runtime type, and onBindViewHolder binds each card and wires its click handlers. Actions
 * go out through the CheckoutCallback (add to cart, checkout, remove-and-add) or open fragments
 * and dialogs on the hosting activity. For wrapper products the user picks a leaf package in a
 * radio dialog; the pick is held in the adapter fields productId, wrapperName and pdfSyllabusUrl
 * until it is applied, then written onto the EduStoreData and the whole list is rebound.
 */
package series.test.online.com.onlinetestseries.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import series.test.online.com.onlinetestseries.BaseMaterialFragment;
import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.fragmentinterface.CheckoutCallback;
import series.test.online.com.onlinetestseries.model.ProductPrice;
import series.test.online.com.onlinetestseries.utils.CommonUtils;

public class EduStoreViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives cart and checkout requests; every position handed to it is the item's index in
     * mListItems at bind time.
     */
    CheckoutCallback callback;
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    final int TYPE_HEADER = 0;
    final int TYPE_ITEM = 1;
    /**
     * Mixed list: String entries are section titles and every other entry is cast to EduStoreData
     * when bound. It is null until setStoreListingData runs, and getItemCount and getItemViewType
     * read it without a check, so data must be set before the RecyclerView lays out.
     */
    private ArrayList<Object> mListItems;
    Context mContext;
    /**
     * Pending choice of the leaf-package dialog, written by its radio listener and read by its OK
     * button. These fields are shared by all rows, so they hold one dialog's choice at a time;
     * productId and wrapperName are reset to "" when a dialog opens and after OK or Cancel, while
     * pdfSyllabusUrl is only ever written by the radio listener.
     */
    private String productId;
    private String wrapperName;
    private String pdfSyllabusUrl;

    /**
     * The context must be an Activity, and a FragmentActivity for navigation, because the dialog
     * and fragment code casts it.
     */
    public EduStoreViewAdapter(Context mContext, CheckoutCallback callback) {
        this.callback = callback;
        this.mContext = mContext;

    }


    /**
     * Keeps the caller's list reference as is, so the set calls made later by this adapter write
     * into that same list; then rebinds every row.
     */
    public void setStoreListingData(ArrayList<Object> mListData) {
        this.mListItems = mListData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: ["Maths", item, item] yields types 0, 1, 1.
        return (mListItems.get(position) instanceof String) ? TYPE_HEADER : TYPE_ITEM;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Any type other than TYPE_ITEM gets the section layout and holder.
        if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_edu_store_row, parent, false);
            return new CustomViewHolder(v);
        } else { // TYPE_HEADER
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_edu_store_section, parent, false);
            return new SectionViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        try {
            // The holder class, fixed by the view type in onCreateViewHolder, decides whether the
            // entry is read as a title or a product.
            if (rawHolder instanceof SectionViewHolder) {
                SectionViewHolder holder = (SectionViewHolder) rawHolder;
                String section = (String) mListItems.get(position);
                holder.sectionTitle.setText(section);
                // Margins are in pixels: the first header sits flush at the top, each later header
                // gets a 30 px gap above it.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (position == 0) {
                    params.setMargins(0, 0, 0, 0);
                } else {
                    params.setMargins(0, 30, 0, 0);
                }
                holder.sectionHeaderLl.setLayoutParams(params);
            } else {
                final CustomViewHolder holder = (CustomViewHolder) rawHolder;
                // A non-String entry that is not an EduStoreData throws here and is caught at the
                // end of the method.
                final EduStoreData currentItem = (EduStoreData) mListItems.get(position);

                // With no image URL any pending load is cancelled and the ImageView is cleared.
                if (!TextUtils.isEmpty(currentItem.getTestImage())) {
                    Picasso.get().load(currentItem.getTestImage()).placeholder(R.drawable.loading_image)
                            .error(R.drawable.name_logo)
                            .into(holder.eduStoreImage);
                } else {
                    Picasso.get().cancelRequest(holder.eduStoreImage);
                    holder.eduStoreImage.setImageDrawable(null);
                }
                holder.productNameTextView.setText(currentItem.getTestName());
                // One spinner entry per price, labelled by its type, so spinner index i is also
                // the index into getProductPrices that the selection listener uses.
                final ArrayList<String> currencies = new ArrayList<>();
                for (int i = 0; i < currentItem.getProductPrices().size(); i++) {
                    currencies.add(currentItem.getProductPrices().get(i).getType());
                }

                ArrayAdapter<String> currencyAdap = new ArrayAdapter<>(mContext, R.layout.item_currency_edustore, currencies);
                holder.spnCurrency.setAdapter(currencyAdap);
                // On each selection the chosen price's MRP is shown and, if it has pricing text,
                // that text in brackets; for example pricing "3 x 500" appears as "(3 x 500)", and
                // an empty pricing hides the split-price view.
                holder.spnCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        holder.productPriceTextView.setText(currentItem.getProductPrices().get(i).getProductMrp());
                        if (TextUtils.isEmpty(currentItem.getProductPrices().get(i).getPricing())) {
                            holder.productSplitPriceTextView.setVisibility(View.GONE);
                        } else {
                            holder.productSplitPriceTextView.setVisibility(View.VISIBLE);
                            holder.productSplitPriceTextView.setText("(" + currentItem.getProductPrices().get(i).getPricing() + ")");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Index 0 is the spinner's default selection, so the first price is shown here to
                // match it; with no prices the price texts are left as they were.
                if (currentItem.getProductPrices().size() > 0) {
                    holder.productPriceTextView.setText(currentItem.getProductPrices().get(0).getProductMrp());

                    if (TextUtils.isEmpty(currentItem.getProductPrices().get(0).getPricing())) {
                        holder.productSplitPriceTextView.setVisibility(View.GONE);
                    } else {
                        holder.productSplitPriceTextView.setVisibility(View.VISIBLE);
                        holder.productSplitPriceTextView.setText("(" + currentItem.getProductPrices().get(0).getPricing() + ")");
                    }
                }

                // Cards have a 10 px gap above them, except the first row and a card right below a
                // header; for [header, card A, card B] A gets 0 and B gets 10.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // No top margin directly below a section header or at the top of the list
                if (position == 0 || mListItems.get(position - 1) instanceof String) {
                    params.setMargins(0, 0, 0, 0);
                } else {
                    params.setMargins(0, 10, 0, 0);
                }
                holder.eduStoreMainLL.setLayoutParams(params);
                // The total-test count gets a label prefix, while getNoOfTest and getKvypFreeTest
                // are shown as given; each view is hidden when its text is empty.
                if (TextUtils.isEmpty(currentItem.getTotalTest())) {
                    holder.noOfTestTextView.setVisibility(View.GONE);
                } else {
                    holder.noOfTestTextView.setText("No. of Tests : " + currentItem.getTotalTest());
                    holder.noOfTestTextView.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(currentItem.getNoOfTest())) {
                    holder.tvTestDetails.setVisibility(View.VISIBLE);
                    holder.tvTestDetails.setText(currentItem.getNoOfTest());
                } else {
                    holder.tvTestDetails.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(currentItem.getKvypFreeTest())) {
                    holder.tvFreeTest.setVisibility(View.VISIBLE);
                    holder.tvFreeTest.setText(currentItem.getKvypFreeTest());
                } else {
                    holder.tvFreeTest.setVisibility(View.GONE);
                }

                // Only the price view's visibility follows getTestPrice; its text comes from the
                // selected product price above.
                if (TextUtils.isEmpty(currentItem.getTestPrice())) {
                    holder.productPriceTextView.setVisibility(View.GONE);
                } else {
                    holder.productPriceTextView.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(currentItem.getTestValidity())) {
                    holder.validityTextView.setVisibility(View.GONE);
                } else {
                    // getSpannedString puts the label on one line and the coloured value on the
                    // next.
                    holder.validityTextView.setText(getSpannedString("Validity :", currentItem.getTestValidity()));
                    holder.validityTextView.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(currentItem.getTestEligibity())) {
                    holder.eligibiltyTextView.setVisibility(View.GONE);
                } else {
                    holder.eligibiltyTextView.setText(getSpannedString("Eligibility :", currentItem.getTestEligibity()));
                    holder.eligibiltyTextView.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(currentItem.getTestMedium())) {
                    holder.mediumTextView.setVisibility(View.GONE);
                } else {
                    holder.mediumTextView.setText(getSpannedString("Medium :", currentItem.getTestMedium()));
                    holder.mediumTextView.setVisibility(View.VISIBLE);
                }


                if (TextUtils.isEmpty(currentItem.getTestDescription())) {
                    holder.descriptionTextView.setVisibility(View.GONE);
                } else {
                    // The description is parsed as HTML; its links respond to taps because the
                    // holder sets LinkMovementMethod on this view.
                    holder.descriptionTextView.setText(Html.fromHtml(currentItem.getTestDescription()));
                    holder.descriptionTextView.setVisibility(View.VISIBLE);
                }

                // getCategory must not be null; a null here stops the rest of the bind through the
                // catch below. For a wrapper with child type "Class" the row reads "For Class" and
                // the chooser label "Select Class".
                if (currentItem.getCategory().equalsIgnoreCase("wrapper")) {
                    holder.llWrapperType.setVisibility(View.VISIBLE);
                    holder.tvWrapperType.setText("For " + currentItem.getWrapperPkgChildType());
                    holder.tvWrapperName.setText("Select " + currentItem.getWrapperPkgChildType());
                } else {
                    holder.llWrapperType.setVisibility(View.GONE);
                }

                // Label precedence for tvWrapperName: "Select <type>" is overwritten by
                // getLeafProductName, which is overwritten by the newly picked
                // getNewleafNameToAdd, so the latest non-empty source wins.
                if (!TextUtils.isEmpty(currentItem.getLeafProductName())) {
                    holder.tvWrapperName.setText(currentItem.getLeafProductName());
                }

                if (!TextUtils.isEmpty(currentItem.getNewleafNameToAdd())) {
                    holder.tvWrapperName.setText(currentItem.getNewleafNameToAdd());
                }
                // INVISIBLE rather than GONE keeps the link's space in the layout. The item is
                // stored as the view's tag so the one shared checkSheduleListener can find it.
                if (currentItem.getScheduleList() != null &&
                        currentItem.getScheduleList().size() > 0) {
                    holder.checkSheduleTextView.setVisibility(View.VISIBLE);
                    holder.checkSheduleTextView.setTag(currentItem);
                    holder.checkSheduleTextView.setOnClickListener(checkSheduleListener);
                } else {
                    holder.checkSheduleTextView.setVisibility(View.INVISIBLE);
                }

                // The info icon appears only when a bottom-dialog title exists; tapping it shows
                // that title and message.
                if (TextUtils.isEmpty(currentItem.getBottomDialogTitle())) {
                    holder.ivInfo.setVisibility(View.GONE);
                } else {
                    holder.ivInfo.setVisibility(View.VISIBLE);
                }

                if (currentItem.isCartEnable()) {
                    holder.addToCartTextView.setVisibility(View.VISIBLE);
                    holder.buyNowTextView.setVisibility(View.VISIBLE);
                } else {
                    holder.addToCartTextView.setVisibility(View.GONE);
                    holder.buyNowTextView.setVisibility(View.GONE);
                }
                // Each action view carries the test id under the R.id.productId tag, and its click
                // handler reads it back from the clicked view.
                holder.addToCartTextView.setTag(R.id.productId, currentItem.getTestId());
                holder.checkScholarshipText.setTag(R.id.productId, currentItem.getTestId());
                holder.buyNowTextView.setTag(R.id.productId, currentItem.getTestId());
                // The expanded state lives only in the views, so every bind collapses the details
                // and resets the toggle to MORE.
                holder.moreDescrLL.setVisibility(View.GONE);
                holder.viewMoreTextView.setText("MORE");
                holder.buyNowTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String courseId = (String) view.getTag(R.id.productId);
                        CommonUtils.pushCustomEventWithId(mContext,
                                "purchase_product_buy_now_click", "Purchase Product Buy Now Click", courseId);

                        // Wrapper not yet in cart: a picked leaf not in cart goes to checkout by
                        // its leaf id; a picked leaf already in cart opens the overlap dialog in
                        // buy mode; with no pick the chooser opens for BUY_NOW. All other items
                        // check out with their own test id.
                        if (currentItem.getCategory().equalsIgnoreCase("wrapper") &&
                                !currentItem.isAddedToCart()) {
                            if (!TextUtils.isEmpty(currentItem.getNewLeafIdToAdd()) &&
                                    !currentItem.isLeafAddedToCart()) {
                                callback.callCheckout(currentItem.getNewLeafIdToAdd(),
                                        position, currentItem.isAddedToCart(), currentItem);
                            } else if (!TextUtils.isEmpty(currentItem.getNewLeafIdToAdd()) &&
                                    currentItem.isLeafAddedToCart()) {
                                showRemoveAndAddDialog(currentItem, position, true);
                            } else {
                                showRadioButtonsDialog(currentItem, position,
                                        WrapperDialogSource.BUY_NOW, holder);
                            }

                        } else {
                            callback.callCheckout(courseId, position, currentItem.isAddedToCart(),
                                    currentItem);
                        }

                    }
                });
                // In WRAPPER_TYPE mode the chooser applies the pick as soon as a button is
                // checked.
                holder.rlWrapperName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (currentItem.getCategory().equalsIgnoreCase("wrapper")) {
                            showRadioButtonsDialog(currentItem, position,
                                    WrapperDialogSource.WRAPPER_TYPE, holder);
                        }
                    }
                });

                holder.ivInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        showInstructionDialog(currentItem.getBottomDialogTitle(), currentItem.getBottomDialogMsg());
                    }
                });

                // For a wrapper the scholarship list is opened for the newly picked leaf, else the
                // leaf already held, else the chooser asks for a pick; other items use their own
                // test id.
                if (currentItem.isDiscountAvailabl()) {
                    holder.checkScholarshipText.setVisibility(View.VISIBLE);
                    holder.checkScholarshipText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String id = (String) view.getTag(R.id.productId);
                            if (currentItem.getCategory().equalsIgnoreCase("wrapper")) {
                                if (!TextUtils.isEmpty(currentItem.getNewLeafIdToAdd())) {
                                    callCheckScholarshipScreen(currentItem.getNewLeafIdToAdd());
                                } else if (!TextUtils.isEmpty(currentItem.getLeafProductId())) {
                                    callCheckScholarshipScreen(currentItem.getLeafProductId());
                                } else {
                                    showRadioButtonsDialog(currentItem, position,
                                            WrapperDialogSource.CHECK_SCHOLAR_CODE, holder);
                                }
                            } else {
                                callCheckScholarshipScreen(id);
                            }
                        }

                    });
                } else {
                    holder.checkScholarshipText.setVisibility(View.GONE);
                }

                // Text and colour show whether this product is already in the cart.
                if (currentItem.isAddedToCart()) {
                    holder.addToCartTextView.setText("Added To cart");
                    holder.addToCartTextView.setTextColor(mContext.getResources().getColor(R.color.add_cart_grey));
                } else {
                    holder.addToCartTextView.setText("Add To cart");
                    holder.addToCartTextView.setTextColor(mContext.getResources().getColor(R.color.add_cart_green));
                }

                holder.addToCartTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String courseId = (String) view.getTag(R.id.productId);

                        // Wrapper already in cart only shows a toast. Otherwise a picked leaf not
                        // in cart is added by its leaf id, a picked leaf already in cart opens the
                        // overlap dialog in add mode, and with no pick the chooser opens for
                        // ADD_TO_CART.
                        if (currentItem.getCategory().equalsIgnoreCase("wrapper")) {
                            if (currentItem.isAddedToCart()) {
                                Toast.makeText(mContext, "Package already added in your cart.", Toast.LENGTH_SHORT).show();
                            } else if (!TextUtils.isEmpty(currentItem.getNewLeafIdToAdd()) &&
                                    !currentItem.isLeafAddedToCart()) {
                                callback.callAddToCart(currentItem.getNewLeafIdToAdd(), position, currentItem);
                            } else if (!TextUtils.isEmpty(currentItem.getNewLeafIdToAdd()) &&
                                    currentItem.isLeafAddedToCart()) {
                                showRemoveAndAddDialog(currentItem, position, false);
                            } else {
                                showRadioButtonsDialog(currentItem, position,
                                        WrapperDialogSource.ADD_TO_CART, holder);
                            }
                        } else {
                            // Writes the same object back at its position before asking the
                            // callback to add the product by its test id.
                            mListItems.set(position, currentItem);
                            callback.callAddToCart(courseId, position, currentItem);
                        }
                    }
                });

                holder.viewMoreTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles the extra details panel, and its label and icon; the analytics
                        // event is sent only on expand.
                        if (holder.moreDescrLL.getVisibility() == View.GONE) {
                            holder.moreDescrLL.setVisibility(View.VISIBLE);
                            holder.viewMoreTextView.setText("LESS");
                            holder.viewMoreTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.edu_desc_less, 0, 0);
                            CommonUtils.pushCustomEvent(mContext, "purchase_product_more_detail_click", "Purchase Product More Detail Click");
                        } else {
                            holder.moreDescrLL.setVisibility(View.GONE);
                            holder.viewMoreTextView.setText("MORE");
                            holder.viewMoreTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.edu_desc_more, 0, 0);
                        }
                    }
                });

            }
        } catch (Exception e) {
            // Any exception during binding is printed, and the row keeps whatever was bound before
            // the failure.
            e.printStackTrace();
        }

    }

    /**
     * Opens ScholarshipListFragment for a single id passed under "package_ids"; mContext must be a
     * FragmentActivity for the cast.
     */
    private void callCheckScholarshipScreen(String id) {
        ScholarshipListFragment fragment = new ScholarshipListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("package_ids", id);
        fragment.setArguments(bundle);
        BaseMaterialFragment.addToBackStack((FragmentActivity) mContext, fragment);
    }


    /**
     * Card holder; every view is looked up once when the row is inflated and reused on each
     * rebind.
     */
    private class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView eduStoreImage;
        LinearLayout eduStoreMainLL;
        LinearLayout llWrapperType;
        LinearLayout moreDescrLL;
        RelativeLayout rlWrapperName;
        TextView productNameTextView;
        TextView tvWrapperName;
        TextView tvTestDetails;
        TextView tvFreeTest;
        TextView tvWrapperType;
        ImageView ivInfo;
        TextView productPriceTextView;
        TextView productSplitPriceTextView;
        TextView noOfTestTextView;
        TextView addToCartTextView;
        TextView buyNowTextView;
        TextView viewMoreTextView;
        Spinner spnCurrency;
        TextView mediumTextView;
        TextView validityTextView;
        TextView eligibiltyTextView;
        TextView checkSheduleTextView;
        TextView checkScholarshipText;
        TextView descriptionTextView;


        public CustomViewHolder(View itemView) {
            super(itemView);
            eduStoreImage = (ImageView) itemView.findViewById(R.id.eduStoreImage);
            eduStoreMainLL = (LinearLayout) itemView.findViewById(R.id.eduStoreMainLL);
            llWrapperType = itemView.findViewById(R.id.ll_wrapper_type);
            moreDescrLL = itemView.findViewById(R.id.moreDescrLL);
            rlWrapperName = itemView.findViewById(R.id.rl_wrapper_name);
            productNameTextView = (TextView) itemView.findViewById(R.id.productNameTextView);
            tvWrapperName = itemView.findViewById(R.id.tv_wrapper_name);
            tvTestDetails = itemView.findViewById(R.id.tv_test_details);
            tvFreeTest = itemView.findViewById(R.id.tv_free_test);
            tvWrapperType = itemView.findViewById(R.id.tv_wrapper_type);
            ivInfo = itemView.findViewById(R.id.iv_info);
            productPriceTextView = (TextView) itemView.findViewById(R.id.productPriceTextView);
            productSplitPriceTextView = (TextView) itemView.findViewById(R.id.productSplitPriceTextView);
            noOfTestTextView = (TextView) itemView.findViewById(R.id.noOfTestTextView);
            addToCartTextView = (TextView) itemView.findViewById(R.id.addToCartTextView);
            buyNowTextView = (TextView) itemView.findViewById(R.id.buyNowTextView);
            viewMoreTextView = (TextView) itemView.findViewById(R.id.viewMoreTextView);
            spnCurrency = (Spinner) itemView.findViewById(R.id.spn_currency);
            mediumTextView = (TextView) itemView.findViewById(R.id.mediumTextView);
            validityTextView = (TextView) itemView.findViewById(R.id.validityTextView);
            eligibiltyTextView = (TextView) itemView.findViewById(R.id.eligibiltyTextView);
            checkSheduleTextView = (TextView) itemView.findViewById(R.id.checkSheduleTextView);
            checkScholarshipText = (TextView) itemView.findViewById(R.id.checkScholarshipText);
            descriptionTextView = (TextView) itemView.findViewById(R.id.description);
            // Lets links inside the HTML description react to taps.
            descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }


    }

    /**
     * Header holder: the section title and the container whose top margin is set on bind.
     */
    private class SectionViewHolder extends RecyclerView.ViewHolder {
        LinearLayout sectionHeaderLl;
        TextView sectionTitle;

        public SectionViewHolder(View itemView) {
            super(itemView);
            sectionHeaderLl = (LinearLayout) itemView.findViewById(R.id.sectionHeaderLl);
            sectionTitle = (TextView) itemView.findViewById(R.id.testNameTextView);
        }
    }


    /**
     * Shows a non-cancelable list of the wrapper's leaf packages as radio buttons. In WRAPPER_TYPE
     * mode a check applies at once; in the other modes OK applies the checked leaf for the given
     * source. Applying stores the leaf id, short name and syllabus URL on the item and rebinds the
     * list. mContext must be an Activity.
     */
    private void showRadioButtonsDialog(final EduStoreData eduStoreData, final int position,
                                        final WrapperDialogSource source, final CustomViewHolder holder) {
        final View v = ((Activity) mContext).getLayoutInflater().inflate(R.layout.layout_dialog_wrapper_choose, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCancelable(false);
        // Clears any choice left from an earlier dialog, so OK without a new check shows the
        // "Please select" toast.
        productId = "";
        wrapperName = "";
        RadioGroup rgWrapper = v.findViewById(R.id.rg_wrapper);
        TextView tvTitle = v.findViewById(R.id.tv_title);
        TextView tvCancel = v.findViewById(R.id.tv_cancel);
        TextView tvOk = v.findViewById(R.id.tv_ok);
        tvTitle.setText(eduStoreData.getWrapperDialogTitle());
        TextView tvDescription = v.findViewById(R.id.tv_description);
        if (!TextUtils.isEmpty(eduStoreData.getBottomDialogMsg())) {
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setText(Html.fromHtml(eduStoreData.getBottomDialogMsg()));
        } else {
            tvDescription.setVisibility(View.GONE);
        }
        // WRAPPER_TYPE has no buttons, so the dialog closes only when a radio button is checked.
        if (source == WrapperDialogSource.WRAPPER_TYPE) {
            tvCancel.setVisibility(View.INVISIBLE);
            tvOk.setVisibility(View.INVISIBLE);

        } else {
            tvCancel.setVisibility(View.VISIBLE);
            tvOk.setVisibility(View.VISIBLE);
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productId = "";
                wrapperName = "";
                dialog.cancel();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a pick, each source first stores the leaf on the item, then ADD_TO_CART
                // adds it, BUY_NOW checks it out and CHECK_SCHOLAR_CODE opens the scholarship
                // list. notifyDataSetChanged then refreshes the wrapper label. Without a pick the
                // toast shows and the dialog stays open.
                if (!TextUtils.isEmpty(productId)) {
                    switch (source) {
                        case ADD_TO_CART:
                            eduStoreData.setNewLeafIdToAdd(productId);
                            eduStoreData.setNewleafNameToAdd(wrapperName);
                            eduStoreData.setSyllabusPdfPath(pdfSyllabusUrl);

                            mListItems.set(position, eduStoreData);
                            callback.callAddToCart(productId, position, eduStoreData);
                            break;

                        case BUY_NOW:
                            eduStoreData.setNewLeafIdToAdd(productId);
                            eduStoreData.setNewleafNameToAdd(wrapperName);
                            eduStoreData.setSyllabusPdfPath(pdfSyllabusUrl);
                            mListItems.set(position, eduStoreData);
                            callback.callCheckout(productId, position, eduStoreData.isAddedToCart(), eduStoreData);
                            break;

                        case CHECK_SCHOLAR_CODE:
                            eduStoreData.setNewLeafIdToAdd(productId);
                            eduStoreData.setNewleafNameToAdd(wrapperName);
                            eduStoreData.setSyllabusPdfPath(pdfSyllabusUrl);
                            mListItems.set(position, eduStoreData);
                            callCheckScholarshipScreen(productId);
                            break;
                    }
                    notifyDataSetChanged();
                    dialog.cancel();
                } else {
                    Toast.makeText(mContext, "Please select " + eduStoreData.getWrapperPkgChildType(), Toast.LENGTH_SHORT).show();
                }
                productId = "";
                wrapperName = "";
            }
        });

        // One button per leaf package; its tags carry the package id, short name and syllabus URL
        // that the selection listener reads. The pre-check favours the newly picked leaf and falls
        // back to the leaf already held only when the new leaf id is null.
        for (int i = 0; i < eduStoreData.getLeafPackages().size(); i++) {
            final RadioButton radioButton = (RadioButton) ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_radio_button_reasons, null);
            radioButton.setTag(eduStoreData.getLeafPackages().get(i).getId());
            radioButton.setTag(R.id.wrapper_name, eduStoreData.getLeafPackages().get(i).getPackageSortName());
            radioButton.setTag(R.id.syllabus_pdf_url, eduStoreData.getLeafPackages().get(i).getCourseSyllabus());
            if (eduStoreData.getNewLeafIdToAdd() != null) {
                if (eduStoreData.getNewLeafIdToAdd().equals(eduStoreData.getLeafPackages().get(i).getId())) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
            } else {
                if (eduStoreData.getLeafProductId() != null &&
                        eduStoreData.getLeafProductId().equals(eduStoreData.getLeafPackages().get(i).getId())) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
            }
            rgWrapper.addView(radioButton);
            radioButton.setText(eduStoreData.getLeafPackages().get(i).getPackageSortName());
        }
        // Attached only after the loop, so the pre-checked states set there are not reported as
        // picks. The argument i is the id of the checked view, looked up inside the dialog view.
        rgWrapper.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton checkedRadioButton = v.findViewById(i);
                productId = checkedRadioButton.getTag().toString();
                wrapperName = (String) checkedRadioButton.getTag(R.id.wrapper_name);
                pdfSyllabusUrl = (String) checkedRadioButton.getTag(R.id.syllabus_pdf_url);
                // In WRAPPER_TYPE mode the added-to-cart flag becomes true only when the pick
                // equals the leaf already held: held "12" and pick "12" gives true, pick "15"
                // gives false. With no held leaf the flag is left unchanged.
                if (source == WrapperDialogSource.WRAPPER_TYPE) {
                    if (!TextUtils.isEmpty(eduStoreData.getLeafProductId())) {
                        if (eduStoreData.getLeafProductId().equalsIgnoreCase(productId)) {
                            eduStoreData.setAddedToCart(true);
                        } else {
                            eduStoreData.setAddedToCart(false);
                        }
                    }

                    eduStoreData.setNewLeafIdToAdd(productId);
                    eduStoreData.setNewleafNameToAdd(wrapperName);
                    eduStoreData.setSyllabusPdfPath(pdfSyllabusUrl);
                    mListItems.set(position, eduStoreData);
                    notifyDataSetChanged();
                    dialog.cancel();
                }

            }
        });
        dialog.setView(v);
        dialog.show();
    }

    /**
     * Shows a non-cancelable overlap notice whose confirm button reads "Remove & Buy" or "Remove &
     * Add" depending on isFromBuy. It is reached only when a leaf is picked that is already in the
     * cart.
     */
    private void showRemoveAndAddDialog(final EduStoreData eduStoreData, final int position, final boolean isFromBuy) {
        final View v = ((Activity) mContext).getLayoutInflater().inflate(R.layout.layout_dialog_remove_add_wrapper, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCancelable(false);
        TextView tvTitle = v.findViewById(R.id.tv_title);
        TextView tvCancel = v.findViewById(R.id.tv_cancel);
        TextView tvOk = v.findViewById(R.id.tv_ok);
        tvTitle.setText("Course Overlap");
        TextView tvDescription = v.findViewById(R.id.tv_description);
        String type;
        if (isFromBuy) {
            type = "Remove & Buy";
        } else {
            type = "Remove & Add";
        }
        // Test name, held leaf name and new leaf name must all be non-null for the trim calls.
        String message = "It is not allowed to purchase " + eduStoreData.getTestName().trim() + " for " + eduStoreData.getLeafProductName().trim() + " and " + eduStoreData.getNewleafNameToAdd().trim() + " together as they have some tests common. Kindly click '"
                + type + "' to remove previous course and add current course to the cart ELSE click 'Cancel' to do nothing.";


        tvDescription.setText(message);
        tvCancel.setText("Cancel");
        tvOk.setText(type);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the held leaf id to remove, the newly picked leaf id to add, the row
                // position and whether this came from buy.
                callback.callRemoveAndAdd(eduStoreData.getLeafProductId(), eduStoreData.getNewLeafIdToAdd(), position, isFromBuy);
                dialog.cancel();
            }
        });

        dialog.setView(v);
        dialog.show();
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }

    /**
     * Builds "key\nvalue" and colours everything after the key. Example: "Medium :" (8 chars) and
     * "Hindi" (5 chars) give a 14-char text; the span runs from 8 to 8 + 5 + 1 = 14, covering the
     * newline and the value.
     */
    private SpannableString getSpannedString(String key, String value) {
        int keyLength = key.length();

        SpannableString ss = new SpannableString(key + "\n" + value);
        ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.number_test_color)), keyLength, (key + value).length() + 1, 0);

        return ss;
    }

    /**
     * Opens the schedule list for this product on the back stack and logs an analytics event
     * first; mContext must be a FragmentActivity.
     */
    private void moveToCheckScheduleList(EduStoreData scheduleListing) {
        CheckScheduleListFragment fragment = new CheckScheduleListFragment();
        fragment.setScheduleList(scheduleListing);
        CommonUtils.pushCustomEvent(mContext, "student_edustore_syllabus_schedule",
                "Student Edustore Syllabus Schedule");
        BaseMaterialFragment.addToBackStack((FragmentActivity) mContext, fragment);
    }

    /**
     * One listener for every schedule link; the product comes from the view's tag set during bind,
     * and any failure is printed.
     */
    private View.OnClickListener checkSheduleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                EduStoreData data = (EduStoreData) view.getTag();
                if (data != null) {
                    moveToCheckScheduleList(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows a bottom-anchored, full-width sheet with a title and an HTML message, closed by its
     * close icon.
     */
    public void showInstructionDialog(String title, String mgs) {
        RelativeLayout alertLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_upload_documents_dialog, null, false);
        ImageView iv_close = alertLayout.findViewById(R.id.iv_close);
        TextView tv_tittle = alertLayout.findViewById(R.id.title);
        TextView tv_msg = alertLayout.findViewById(R.id.upload_doc_lable);
        final Dialog dialog = new Dialog(mContext, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This first content is a separate inflation of the layout; the title and message are set
        // on alertLayout, which replaces it before show, so alertLayout's views are the ones
        // displayed.
        dialog.setContentView(R.layout.layout_upload_documents_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Anchors the window at the bottom over a transparent background and clears the
        // blur-behind flag.
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(windowParams);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        tv_tittle.setText(title);
        tv_msg.setText(Html.fromHtml(mgs));
        dialog.setContentView(alertLayout);
        dialog.show();

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Marks which action opened the leaf chooser, which decides what its OK button does;
     * WRAPPER_TYPE applies the pick on check instead.
     */
    private enum WrapperDialogSource {
        ADD_TO_CART, BUY_NOW, CHECK_SCHOLAR_CODE, WRAPPER_TYPE,
    }
}
