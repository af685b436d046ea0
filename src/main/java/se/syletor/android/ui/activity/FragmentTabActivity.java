/*
 * Hosts a single TabFragment and switches it between a grid view and a list view, using the static
 * tabState on TabFragment as shared state. onCreate resets that state to NONE_STATE and opens the
 * grid. Back from the grid closes the activity, and Back from the list returns to the grid.
 */
package se.syletor.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import se.syletor.android.R;
import se.syletor.android.ui.fragments.TabFragment;

public class FragmentTabActivity extends FragmentActivity {
    private TabFragment tabFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_tab);
        tabFragment = (TabFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_tab);
        
        displayGridViewFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.layout.menu, menu);
        return true;
    }
    
    
    private void displayGridViewFragment() {
        TabFragment.setTabState(TabFragment.NONE_STATE);
        
        tabFragment.gotoGridView();
    }
    
    @Override
    public void onBackPressed() {
        // In any other state Back is ignored, because super.onBackPressed is never called.
        if (TabFragment.tabState == TabFragment.GRID_STATE) {
            finish();
        } else if(TabFragment.tabState == TabFragment.LIST_STATE){
        	displayGridViewFragment();
        }
    }
}
