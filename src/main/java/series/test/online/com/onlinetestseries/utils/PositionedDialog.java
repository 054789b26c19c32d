package series.test.online.com.onlinetestseries.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import series.test.online.com.onlinetestseries.R;

/**
 * A popup list positioned at an anchor view (QuickAction) and its entries (ActionItem).
 */
public final class PositionedDialog {

    private PositionedDialog() {
    }

    /**
     * One entry of a QuickAction: an id handed back on click and the text shown.
     */
    public static class ActionItem {
        private int actionId;
        private String title;

        public ActionItem(int actionId, String title) {
            this.actionId = actionId;
            this.title = title;
        }

        public int getActionId() {
            return actionId;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Popup window shown just below its anchor (above it when there is no room below) listing the
     * added ActionItems. Tapping an item reports it and closes the popup; every close, including a
     * tap outside, reports onDismiss.
     */
    public static class QuickAction implements PopupWindow.OnDismissListener {
        public static final int HORIZONTAL = 0;
        public static final int VERTICAL = 1;

        private Context mContext;
        private PopupWindow mWindow;
        private LinearLayout mTrack;
        private List<ActionItem> mActionItems = new ArrayList<>();
        private OnActionItemClickListener mItemClickListener;
        private OnDismissListener mDismissListener;

        public QuickAction(Context context, int orientation) {
            mContext = context;
            View rootView = LayoutInflater.from(context).inflate(R.layout.positioned_dialog_quick_action, null);
            mTrack = (LinearLayout) rootView.findViewById(R.id.positioned_dialog_tracks);
            mTrack.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            mWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background is needed for a tap outside the popup to close it.
            mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mWindow.setOutsideTouchable(true);
            mWindow.setOnDismissListener(this);
        }

        public void addActionItem(final ActionItem actionItem) {
            final int position = mActionItems.size();
            mActionItems.add(actionItem);
            TextView itemView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.positioned_dialog_action_item, mTrack, false);
            itemView.setText(actionItem.getTitle());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(QuickAction.this, position, actionItem.getActionId());
                    }
                    dismiss();
                }
            });
            mTrack.addView(itemView);
        }

        public void setOnActionItemClickListener(OnActionItemClickListener listener) {
            mItemClickListener = listener;
        }

        public void setOnDismissListener(OnDismissListener listener) {
            mDismissListener = listener;
        }

        public void show(View anchor) {
            mWindow.showAsDropDown(anchor);
        }

        public void dismiss() {
            mWindow.dismiss();
        }

        @Override
        public void onDismiss() {
            if (mDismissListener != null) {
                mDismissListener.onDismiss();
            }
        }

        /**
         * A tapped item: its position in the popup and its action id.
         */
        public interface OnActionItemClickListener {
            void onItemClick(QuickAction source, int pos, int actionId);
        }

        /**
         * The popup was closed.
         */
        public interface OnDismissListener {
            void onDismiss();
        }
    }
}
