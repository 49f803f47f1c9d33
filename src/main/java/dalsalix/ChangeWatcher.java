package dalsalix;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.nh.aex.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

import compat.ButtonDialog;
import listeners.QueryHandler;
import search.QueryListener;

/**
 * The type of target follows mode: 0 is a DateTemplateEditor, 1 a ButtonDialog, any other a
 * SearchView. The casts are unchecked, so a wrong pairing throws ClassCastException on the first
 * edit.
 */
public final class ChangeWatcher implements TextWatcher {
    public final Object target;
    public final int mode;

    public ChangeWatcher(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        switch (mode) {
            case 0: {
                DateTemplateEditor editDate = (DateTemplateEditor) target;
                try {
                    // An invalid pattern makes SimpleDateFormat throw and leaves dateFormat null.
                    // DialogConfirmListener will not save while it is null, so this checks the
                    // template as it is typed.
                    editDate.state.dateFormat = new SimpleDateFormat(charSequence.toString(), Locale.getDefault());
                } catch (Exception e) {
                    editDate.state.dateFormat = null;
                }
                break;
            }
            case 1:
                break;
            default: {
                SearchView searchView = (SearchView) target;
                boolean empty = TextUtils.isEmpty(searchView.zabratca = searchView.lanlenor.getText());
                searchView.ecli(!empty);
                int v = View.GONE;
                if (searchView.boti && !searchView.menia && empty) {
                    searchView.ieto.setVisibility(View.GONE);
                    v = View.VISIBLE;
                }
                searchView.igra.setVisibility(v);
                searchView.novyi();

                searchView.otzenky();

                if (searchView.cpc != null && !TextUtils.equals(charSequence, searchView.mogyt)) {
                    QueryListener listener = searchView.cpc;
                    String query = charSequence.toString();
                    ((MainActivity) ((QueryHandler) listener).target).content.pages.fileBrowser.adapter.filter(query);
                }
                searchView.mogyt = charSequence.toString();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        switch (mode) {
            case 1: {
                ButtonDialog holder = (ButtonDialog) target;
                // The positive button is enabled only while the field is non-empty.
                holder.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(editable.length() > 0);
                break;
            }
            case 0: break;
        }
    }
}
