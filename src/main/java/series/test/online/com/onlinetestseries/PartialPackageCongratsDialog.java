/*
 * Shows a popup for a partly unlocked package. It has an optional banner, an HTML message rendered
 * in a WebView, a test count line and a continue button. The constructor fills every view, and a
 * tap on continue only calls the listener passed in.
 */
package series.test.online.com.onlinetestseries;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class PartialPackageCongratsDialog extends Dialog {

   private onContinueClickListener onContinueClickListener;


    public PartialPackageCongratsDialog(@NonNull Context context, final onContinueClickListener onContinueClickListener, String title, String
            testCountExplanation, String bannerText, String buttonText) {
        super(context);
        // The title bar must be removed before setContentView, which Dialog requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.onContinueClickListener = onContinueClickListener;
        setContentView(R.layout.partial_package_popup);
        TextView bannerTv = findViewById(R.id.banner_text);
        TextView tvPartialContinue = findViewById(R.id.partial_continue);
        // Banner and button text change only when a non-empty value is given; otherwise the
        // layout's own text stays.
        if (!TextUtils.isEmpty(bannerText))
            bannerTv.setText(bannerText);
        if (!TextUtils.isEmpty(buttonText))
            tvPartialContinue.setText(buttonText);
        WebView webView = findViewById(R.id.partial_test_tv);
        String test = getFormattedHtmlText(title);
        // The asset base URL lets the stylesheet's font url load the bundled font file.
        webView.loadDataWithBaseURL("file:///android_asset/",test,"text/html", "utf-8", null);
        TextView txtTotalTest = findViewById(R.id.partial_test_tc);
        txtTotalTest.setText(testCountExplanation);
        findViewById(R.id.partial_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here, so the listener must close it; a null listener
                // makes the button do nothing.
                if(onContinueClickListener!=null){
                    onContinueClickListener.onContinue();
                }
            }
        });

    }

    /**
     * Wraps the given text, inserted as-is so it may hold markup, in a page styled with the
     * bundled font, grey text and 15px size.
     */
    private String getFormattedHtmlText(String data){
        StringBuilder builder = new StringBuilder();
        builder.append("<html><head><style>");
        builder.append("@font-face {font-family: 'HelveticaNeueLTCom_MdCn';src: url('file:///android_asset/HelveticaNeueLTCom_MdCn.ttf');}");
        builder.append("body {font-family: 'HelveticaNeueLTCom_MdCn'; color:#666666; font-size: 15px;}");
        builder.append("</style></head><body>");
        builder.append(data);
        builder.append("</body></html>");
        return builder.toString();
    }

    public interface onContinueClickListener {
        void onContinue();
    }


}
