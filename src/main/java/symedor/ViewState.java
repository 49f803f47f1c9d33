/*
 * Plain mutable record of per-view state with no behaviour; each field starts at its Java default
 * (zero, false or null) until assigned.
 */
package symedor;

import android.os.Bundle;
import android.view.View;

import povtoril.ItemGroup;
import pozheltela.StateContext;
import pozheltela.StatePresenter;

public final class ViewState {
    public int id;
    public StatePresenter presenter;
    public boolean prepared;
    public int x;
    public boolean open;
    public CountryCodeQualifier content;
    public View view;
    public int y;
    public boolean handled;
    public boolean visible;
    public View contentView;
    public Bundle savedState;
    public ItemGroup itemGroup;
    public StateContext context;
    public boolean refresh;
    public int flags;
}
