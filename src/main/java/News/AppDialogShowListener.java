/*
 * Runs when an AppsFragment dialog appears and attaches click handlers to its buttons, choosing
 * mainDialog or signatureDialog by page. Each button gets its own ActionClickListener action
 * number: 1, 2, 4 or 5.
 */
package News;

import android.content.DialogInterface;

/**
 * Buttons exist only once the dialog is shown, so they are wired here; a View click listener on a
 * button replaces the default handler, so clicks do not close the dialog.
 */
public final class AppDialogShowListener implements DialogInterface.OnShowListener {
  public final int page;
  public final AppsFragment fragment;

  public AppDialogShowListener(AppsFragment fragment, int page) {
    this.page = page;
    this.fragment = fragment;
  }

  @Override
  public final void onShow(DialogInterface dialogInterface) {
    // Page 0 wires mainDialog and any other value wires signatureDialog; -3 is the neutral button
    // and -1 the positive one.
    switch (page) {
      case 0:
        AppsFragment fragment = this.fragment;
        fragment.mainDialog.getButton(-3).setOnClickListener(new ActionClickListener(fragment, 1));
        fragment.mainDialog.getButton(-1).setOnClickListener(new ActionClickListener(fragment, 2));
        // Only the positive button of mainDialog gets a long-press handler, which saves the app
        // straight away.
        fragment.mainDialog.getButton(-1).setOnLongClickListener(new ButtonLongClickListener(0, fragment));
        break;
      default:
        fragment = this.fragment;
        fragment.signatureDialog.getButton(-3).setOnClickListener(new ActionClickListener(fragment, 4));
        fragment.signatureDialog.getButton(-1).setOnClickListener(new ActionClickListener(fragment, 5));
        break;
    }
  }
}
