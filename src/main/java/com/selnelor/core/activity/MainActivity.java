/*
 * Start screen that prepares the question database on first run and routes the menu buttons to
 * other screens. onCreate may switch GlobalTestModel to demo settings and opens a DAO. When no
 * default sections are found, it clears data, shows a LoadingDialog and starts InstallTask to load
 * the raw question bank in the background. The task ends by reporting 100 to updateDialogProgress,
 * which closes the dialog. The test and all-questions buttons check for a saved session first and
 * go to SavedStateCheckActivity when one exists.
 */
package com.selnelor.core.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.selnelor.core.R;
import com.selnelor.core.data.GlobalTestModel;
import com.selnelor.core.db.DAOHandler;

import java.io.InputStream;

public class MainActivity extends FragmentActivity {

	public final static String EXTRA_MESSAGE = "com.example.test.MESSAGE";
	
	private DAOHandler mDAO = null;
	private LoadingDialog loadingMessage;
	private ProgressDialog mInstallProgress;
	private boolean mDemo = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		
        SharedPreferences preferences = getSharedPreferences("mainPrefs", Context.MODE_PRIVATE);
        int update_data_version = preferences.getInt("update_data_version", 0);
        preferences.getInt("full_data_clean_version", 0);
        
        try {
            // The demo values below are set only when this lookup of the app's own package does
            // not throw NameNotFoundException.
            getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            mDemo = true;
            GlobalTestModel.testMaxQuestions = 45;
            GlobalTestModel.nsw = true;
            GlobalTestModel.lowerPassMark = 91;
        } catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
		mDAO = new DAOHandler(this);
        mDAO.open();
        
		// A null section list is taken to mean the database has never been filled.
		boolean reinitialise_everything = mDAO.getDefaultSections(false) == null ? true : false;
        
        // Both cases show a loading dialog, clear data and reinstall. They differ only in the
        // message and in whether clearUp or clearDataOnly runs.
        if(reinitialise_everything || update_data_version < 0) {
    		if (reinitialise_everything) {
    			loadingMessage = new LoadingDialog(getResources().getString(R.string.text_initialising));
    		} else {
    			loadingMessage = new LoadingDialog(getResources().getString(R.string.text_running_update));
    		}
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("loadingDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            // The dialog is shown before the install starts, so when the task ends there is a
            // dialog for updateDialogProgress to dismiss.
            loadingMessage.show(getSupportFragmentManager(), "loadingDialog");

            if (reinitialise_everything) {
                mDAO.clearUp();
            } else {
                mDAO.clearDataOnly();
            }

            SharedPreferences.Editor editor = preferences.edit();
            // Both version counters are reset to 0 once the data has been cleared.
            editor.putInt("update_data_version", 0);
            editor.putInt("full_data_clean_version", 0);
            editor.commit();
           
            // The task writes through a handler of its own, so onDestroy closing mDAO leaves it be.
            InstallTask install = new InstallTask();
            install.execute(new DAOHandler(this));
        }
	}
	
	/**
	 * Only 100 closes the loading dialog; other progress values are ignored. A screen destroyed
	 * meanwhile has no dialog left to close.
	 */
	public void updateDialogProgress( int progress ) {
		// loadingMessage is assigned only in the branch that starts InstallTask, and that task is
		// the only caller here.
		if (progress == 100 && !isDestroyed()) {
			loadingMessage.dismiss();
		}
	}
	
	  @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.main, menu);
	        // Returning false means the inflated menu is not displayed.
	        return false;
	    }



    public void startTest(View view) {
        mDAO.open();
        // Screen id 2 is the mock test, and getSavedState reports whether an unfinished one was
        // stored.
        boolean past_session = mDAO.getSavedState(2);
        if (past_session) {
            Intent intent = new Intent(this, SavedStateCheckActivity.class);
            intent.putExtra("screen_id", 2);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, TestActivity.class);
            intent.putExtra("screen_id", 2);
            startActivity(intent);
        }
    }

    public void viewProgress(View view) {
        Intent intent = new Intent(this, TestsProgressActivity.class);
        startActivity(intent);
    }

    public void allQuestions(View view) {
        mDAO.open();
        // Same routing as startTest, with screen id 3 for the all-questions screen.
        boolean past_session = mDAO.getSavedState(3);
        if (past_session) {
            Intent intent = new Intent(this, SavedStateCheckActivity.class);
            intent.putExtra("screen_id", 3);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AllQuestionsActivity.class);
            intent.putExtra("screen_id", 3);
            startActivity(intent);
        }
    }

    public void viewSectionProgress(View view) {
        Intent intent = new Intent(this, SectionProgressActivity.class);
        startActivity(intent);
    }

    public void gotToMenu(View view) {
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
    }
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle item selection
	        if (item.getItemId() == R.id.action_search) {
	            return true;
	        }
	        if (item.getItemId() == R.id.action_settings) {
	            return true;
	        }
	        if (item.getItemId() == android.R.id.home) {
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	        }
	        return super.onOptionsItemSelected(item);
	    }
	    
	    @Override
	    public void onDestroy() {
	    	super.onDestroy();
	        if (mDAO != null) {
	            mDAO.close();
	            mDAO = null;
	        }
	        Application.unbindDrawables(findViewById(R.id.mainRoot));
	    }

	    private class InstallTask extends AsyncTask<DAOHandler, Integer, Integer> {

	    	/**
	    	 * Opened when the task object is created on the main thread, before execute runs.
	    	 */
	    	private InputStream stream = getResources().openRawResource(R.raw.question_bank);
        	
    		@Override
    		protected Integer doInBackground(DAOHandler... params) {
    			// This handler is opened and closed entirely inside the background work.
    			DAOHandler daoHandler = params[0];
    			daoHandler.open();
    			daoHandler.insertTestData(stream, mDemo);
    			daoHandler.close();
    			// The fixed 100 reaches onPostExecute, which is what closes the loading dialog.
    			return 100;
    		}
    		
    		@Override
    		protected void onProgressUpdate(Integer... progress) {
    			updateDialogProgress(progress[0]);
    		}
    	
    		@Override
    		protected void onPostExecute(Integer result) {
    			updateDialogProgress(result);
    		}
        }

}
