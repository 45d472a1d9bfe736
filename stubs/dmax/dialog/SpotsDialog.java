// Stand-in: replaces dmax.dialog.SpotsDialog (a progress dialog with animated spots) with a plain progress dialog.
package dmax.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class SpotsDialog extends ProgressDialog {

    public SpotsDialog(Context context) {
        super(context);
    }
}
