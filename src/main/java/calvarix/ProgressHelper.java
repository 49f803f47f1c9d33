package calvarix;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import tam.Element;
import tam.PackageNode;
import tam.ResourceIdFilter;

public abstract class ProgressHelper {

    /**
     * At most one dialog exists; non-null means it is showing.
     */
    public static AlertDialog progressDialog;
    public static TextView messageView;  // Store reference to message TextView


    public static void setMessage(String message) {
        // Guarded by the dialog, not the view: messageView keeps its last value after dismissal,
        // so updates stop then.
        if (progressDialog != null) {
            messageView.setText(message);  // Update message in TextView
        }
    }

    public static void removeAttribute(PackageNode document, int attrId) {
        // Zero means no resource id and leaves the document untouched.
        if (attrId != 0) {
            Element manifest = document.findElement("manifest");
            if (manifest != null) {
                ResourceIdFilter filter = new ResourceIdFilter(attrId);

                // If manifest lacks this attribute, application's attributes are left untouched as
                // well.
                if (manifest.findAttribute(attrId) == null) return;

                manifest.attributes().removeIf(filter);
                Element application = manifest.findElement("application");

                if (application != null) {
                    filter = new ResourceIdFilter(attrId);
                    application.attributes().removeIf(filter);
                }
            }
        }
    }

    // Shows a progress dialog with a ProgressBar and a message text
    public static void showProgress(Context context) {
        // Prevent showing multiple instances of the dialog
        if (progressDialog != null) return;

        // Create a new dialog to show progress
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Padding values are raw pixels, not dp, so they look smaller on dense screens.
        layout.setPadding(30, 30, 30, 30);
        layout.setGravity(Gravity.LEFT);

        // Define layout params with LEFT gravity
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT;  // Align items to the left

        layout.setLayoutParams(params);

        // Create and add the progress bar
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setPadding(0, 0, 30, 0);
        // Shares params with the layout, so editing it changes both views.
        progressBar.setLayoutParams(params);

        // Create and add the text view (message)

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;  // Center the text

        messageView = new TextView(context);
        // Units are scaled pixels (sp), the TextView default.
        messageView.setTextSize(14);
        messageView.setLayoutParams(textParams);

        // Add both progress bar and message to layout
        layout.addView(progressBar);
        layout.addView(messageView);

        // Show the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable: only dismissProgress closes it, so every show needs a matching dismiss.
        builder.setCancelable(false);
        builder.setView(layout);

        progressDialog = builder.create();
        progressDialog.show();

        // Adjust the dialog size (e.g., wrap content)
        if (progressDialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Copies current attributes first so only width and height change.
            layoutParams.copyFrom(progressDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;  // Adjust width to fit content
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;  // Adjust height to fit content
            progressDialog.getWindow().setAttributes(layoutParams);
        }
    }

    // Method to hide the progress dialog
    public static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling lets the next showProgress call create a new dialog.
            progressDialog = null;  // Release reference to dialog
        }
    }
}
