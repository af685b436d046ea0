/*
 * Shows a row of image buttons and swaps the fragment_content container between a
 * DrawerMenuFragment and a ShoppingListFragment. onCreateView inflates the layout, caches the five
 * buttons and makes this fragment their single click listener. gotoGridView and gotoListView then
 * flip button visibility and replace the content, and onClick routes presses by view id. The
 * current mode lives in the static tabState, which every instance shares. The goto methods read
 * the cached buttons, so onCreateView must have run first.
 */
package se.syletor.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import se.syletor.android.R;
import se.syletor.android.infrastructure.repository.sdcard.SaveDbOnLocalStorage;
import se.syletor.android.ui.activity.AddListItemActivity;
import se.syletor.android.ui.activity.AddSubscriptionActivity;
import se.syletor.android.ui.activity.ApplicationLaunchActivity;
import se.syletor.android.ui.activity.ShareListActivity;

public class TabFragment extends Fragment implements View.OnClickListener{

	//TODO: refactor this - fragment state should be stored in fragment
	public static final int NONE_STATE = 0;
	public static final int LIST_STATE = 1;
	public static final int GRID_STATE = 2;
	/**
	 * Starts at NONE_STATE, so the first call to either goto method always performs its switch;
	 * after that each goto method does nothing while tabState already holds its target.
	 */
	public static int tabState = NONE_STATE;

	ImageButton addSubscriptionsButton;
	ImageButton addListItemsButton;
	ImageButton shareButton;
	ImageButton logoutButton;
	private ImageButton save2Db;

	public static int getTabState() {
		return tabState;
	}

	/**
	 * Writes the state without touching buttons or content, so setting GRID_STATE here turns a
	 * later gotoGridView into a no-op.
	 */
	public static void setTabState(int tabState) {
		TabFragment.tabState = tabState;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_tab, container, false);

		addSubscriptionsButton = (ImageButton)view.findViewById(R.id.add_subscription_button);
		addListItemsButton = (ImageButton) view.findViewById(R.id.add_list_items_button);
		save2Db = (ImageButton) view.findViewById(R.id.save_to_database);

		// The save button starts hidden but still gets its click listener below.
		save2Db.setVisibility(View.GONE);

		shareButton = (ImageButton) view.findViewById(R.id.shareButton);

		logoutButton = (ImageButton) view.findViewById(R.id.logoutButton);
		// Every button shares this fragment as listener, and onClick tells them apart by view id.
		logoutButton.setOnClickListener(this);

		shareButton.setOnClickListener(this);
		addSubscriptionsButton.setOnClickListener(this);
		addListItemsButton.setOnClickListener(this);
		save2Db.setOnClickListener(this);

		return view;
	}

	public void gotoGridView(){
		if(tabState!= GRID_STATE){
			tabState= GRID_STATE;
			addListItemsButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
			addSubscriptionsButton.setVisibility(View.VISIBLE);
			logoutButton.setVisibility(View.VISIBLE);
			// getFragmentManager gives null while the fragment is not attached; then only the
			// state and buttons change and the content stays as it was.
			FragmentManager fm = getFragmentManager();
			if(fm!=null){
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				// Animations must be set before replace for them to apply to it; the drawer
				// content enters from the left, the list content from the right.
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				fragmentTransaction.replace(R.id.fragment_content, new DrawerMenuFragment());
				fragmentTransaction.commit();
			}
		}
	}

	public void gotoListView(){
		if(tabState!= LIST_STATE){
			tabState= LIST_STATE;
			addListItemsButton.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
			addSubscriptionsButton.setVisibility(View.GONE);
			logoutButton.setVisibility(View.GONE);
			FragmentManager fm = getFragmentManager();
			if(fm!=null){
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
				fragmentTransaction.replace(R.id.fragment_content, new ShoppingListFragment());
				fragmentTransaction.commit();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Ids that match no branch are ignored.
		final int id = view.getId();
		if( id == R.id.add_subscription_button ){
			Intent intent = new Intent(getActivity(), AddSubscriptionActivity.class);
			startActivity(intent);
		}else if( id == R.id.add_list_items_button ){
			Intent intent = new Intent(getActivity(), AddListItemActivity.class);
			startActivity(intent);
		}else if ( id == R.id.save_to_database ) {
			SaveDbOnLocalStorage.saveToLocalStorage( getActivity() );
			Toast.makeText( getActivity() , getString(R.string.save_to_database_message), Toast.LENGTH_SHORT ).show();
		}else if (id == R.id.logoutButton) {
			// Only the static logout call runs here; tabState and the button visibility are left
			// as they are.
			ApplicationLaunchActivity.setUserAsLoggedOut();
		}else if (id == R.id.shareButton ){
			Intent intent = new Intent(getActivity(), ShareListActivity.class);
			startActivity(intent);
		}
	}
}
