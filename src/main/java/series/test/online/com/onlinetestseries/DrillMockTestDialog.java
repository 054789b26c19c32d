package series.test.online.com.onlinetestseries;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Congratulations dialog for a drill / mock test package: the partial package congrats dialog
 * (same texts, same continue button) plus a close button that reports onClose to the listener.
 */
public class DrillMockTestDialog extends PartialPackageCongratsDialog {

    public DrillMockTestDialog(@NonNull Context context, final onContinueClickListener onContinueClickListener, String title,
                               String testCountExplanation, String bannerText, String buttonText) {
        super(context, onContinueClickListener, title, testCountExplanation, bannerText, buttonText);
        // The close button is part of partial_package_popup but hidden there; only this dialog
        // shows it.
        View closeView = findViewById(R.id.partial_close);
        closeView.setVisibility(View.VISIBLE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onContinueClickListener != null) {
                    onContinueClickListener.onClose();
                }
            }
        });
    }

    /**
     * The congrats dialog's continue callback plus the close button's callback.
     */
    public interface onContinueClickListener extends PartialPackageCongratsDialog.onContinueClickListener {
        void onClose();
    }
}
