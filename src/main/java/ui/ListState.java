/*
 * Hosts the two app lists in one container, swapping them on tab change and loading the system
 * list lazily. onCreateView wires the four selection buttons and restores the tab. onViewCreated
 * then shows the matching page. showPage creates any missing page, commits it synchronously and
 * records it in appsFragment. A tab change clears the old page's selection before the swap.
 */
package ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.nh.aex.R;

import News.ActionClickListener;
import News.AppsFragment;

/**
 * The home screen: a tab for user apps (mainList) and one for system apps (extraList), which is
 * created when first shown. appsFragment is the page on screen; the selection buttons act on it.
 */
public class ListState extends Fragment implements TabLayout.OnTabSelectedListener {
   public AppsFragment mainList;
   public AppsFragment extraList;
   public AppsFragment appsFragment;
   public View buttons;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.home_fragment, container, false);
      buttons = view.findViewById(R.id.selection_buttons);
      int[] ids = {R.id.selection_save, R.id.selection_all, R.id.selection_invert, R.id.selection_clear};
      for (int i = 0; i < ids.length; i++) {
         // Each listener receives this fragment and the button's index in ids: 0 for save, 1 for
         // all, 2 for invert, 3 for clear.
         view.findViewById(ids[i]).setOnClickListener(new ActionClickListener(this, i));
      }
      TabLayout tabs = view.findViewById(R.id.home_tabs);
      // When the view is rebuilt after the system page was shown, the tab goes back to position 1.
      // Selecting it before addOnTabSelectedListener keeps this from triggering onTabSelected.
      tabs.selectTab(tabs.getTabAt(appsFragment != null && appsFragment == extraList ? 1 : 0));
      tabs.addOnTabSelectedListener(this);
      return view;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      // Maps the remembered page back to its tab position, defaulting to the user list when no
      // page has been shown yet.
      showPage(appsFragment == null ? 0 : appsFragment == mainList ? 0 : 1);
   }

   public final void showPage(int position) {
      if (position == 0 && mainList == null) {
         mainList = newPage("user");
      } else if (position == 1 && extraList == null) {
         extraList = newPage("system");
      }
      appsFragment = position == 0 ? mainList : extraList;
      // commitNow attaches the page at once, so its state is settled before loadedApps is checked
      // on the next lines.
      getChildFragmentManager().beginTransaction().replace(R.id.home_pages, appsFragment).commitNow();
      // The user page loads itself when created; the system page is loaded when first shown.
      if (position == 1 && appsFragment.loadedApps == 0) {
         appsFragment.loadApps();
      }
   }

   private static AppsFragment newPage(String type) {
      AppsFragment page = new AppsFragment();
      Bundle args = new Bundle();
      args.putString("type", type);
      page.setArguments(args);
      return page;
   }

   // The selection buttons show while apps are selected.
   public final void updateButtons(boolean selecting) {
      if (buttons != null) {
         buttons.setVisibility(selecting ? View.VISIBLE : View.GONE);
      }
   }

   @Override
   public void onTabSelected(TabLayout.Tab tab) {
      if (appsFragment != null) {
         appsFragment.clearSelection();
      }
      showPage(tab.getPosition());
   }

   @Override
   public void onTabUnselected(TabLayout.Tab tab) {
   }

   @Override
   public void onTabReselected(TabLayout.Tab tab) {
   }
}
