/*
 * Hosts a profile detail fragment whose class name arrives in the "profile.detail.class" intent
 * extra. The fragment is created by reflection, fills itself from the same intent and is attached
 * under that class name as its tag, so getDetailFragment can find it again after recreation. The
 * save item applies the fragment's changes, returns them as a RESULT_OK intent and finishes. Back
 * navigation checks the fragment for pending changes and asks before leaving through dialog 100,
 * whose answer comes back in onDialogButtonClick.
 */
package com.pellaza.lib.ui.profile;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;

import app.chat.dialog.AboutDialog;
import app.chat.dialog.AlertDialogFragment;
import app.profile.editor.ProfileDetailFragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.MaterialToolbar;

import org.wonderchat1.R;

public class ProfileDetailActivity extends AppCompatActivity implements AlertDialogFragment.AlertDialogListener
{

	/**
	 * Doubles as the fragment's tag in the FragmentManager.
	 */
	public String detailClass;
	public ProfileDetailFragment detailFragment;
	
	@Override
	public void onListItemClick(AlertDialogFragment.AlertBuilder alert, int position)
	{
	}

	/**
	 * Dialog 101 finishes whatever button is pressed, and 102 is ignored. Dialog 100, raised by
	 * onBackPressed, finishes only on the positive "discard" button. Any other dialog id calls
	 * onPreDetailShow on the fragment.
	 */
	@Override
	public void onDialogButtonClick(AlertDialogFragment.AlertBuilder builder, int which)
	{
		final int dialogId = builder.dialogId;

		if (dialogId == 101)
		{
			finish();
			return;
		}
		
		if (dialogId == 102) 
		{
			return;
		}
		
		/* Exit if provided an '-1' (confirmation) value */
		if (dialogId == 100)
		{
			if (which == DialogInterface.BUTTON_POSITIVE)
			{
				finish();
			}
			return;
		}
		
		/* All other cases, retry setting visibility */
		detailFragment.onPreDetailShow();
	}

	@Override
	public ListAdapter getListAdapter(int dialogId)
	{
		return null;
	}

	/**
	 * The field is null after recreation even though the manager has restored the fragment, so it
	 * is looked up lazily by its tag.
	 */
	public final ProfileDetailFragment getDetailFragment()
	{
		if (detailFragment == null)
		{
			detailFragment = (ProfileDetailFragment) getSupportFragmentManager().findFragmentByTag(detailClass);
		}
		return detailFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_editor_detail_activity);
		MaterialToolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}
		
		/* get detail class from intent */
		String className = null;
		Intent intent = getIntent();
		if (intent.hasExtra("profile.detail.class"))
		{
			className = intent.getStringExtra("profile.detail.class");
		}
		
		/* Abort if class is undefined, invalid operation */
		if (className == null || className.isEmpty()) 
		{
			finish();
		}
		detailClass = className;
		
		// On recreation the FragmentManager restores the fragment itself; creating another here
		// would attach a duplicate.
		if (savedInstanceState != null)
		{
			/* retrieve detail fragment from fragment manager */
			getDetailFragment();
			return;
		}
		
		//try to load the fragment from the new class name.
		try
		{
			// The class must be a ProfileDetailFragment subtype with a public no-argument
			// constructor. Any failure is only printed, leaving the activity without a fragment.
			Class<?> obj = Class.forName(className);
			detailFragment = (ProfileDetailFragment) obj.newInstance();
			detailFragment.loadFromIntent(getIntent());
			
			/* attach fragment to content view group */
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.content_root, detailFragment, detailClass);
			transaction.commit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The save menu is added only when a fragment exists and its isEditable() returns false.
		if (getDetailFragment() != null)
		{
			/* Add save menu button */
			if (!detailFragment.isEditable())
			{
				this.getMenuInflater().inflate(R.menu.menu_profile_editor_detail, menu);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		else
		if (id == R.id.save)
		{
			/* Save and return */
			/* apply changes */
			detailFragment.onDetailShow(); 
			/* Prepare save results */
			Intent result = new Intent();
			// onDetailShow runs before saveToIntent so that the changes it applies are part of the
			// returned result.
			detailFragment.saveToIntent(result);
			/* Return to activity and update changes */
			setResult(RESULT_OK, result);
			finish();
			return true;
		}
		else if (id == R.id.about)
		{
			String tag = "About";
			AboutDialog dialog = new AboutDialog();
			dialog.show(getSupportFragmentManager(), tag);
			return true;
		}
		else if (id == R.id.settings)
		{
			Intent i = new Intent(this, com.pellaza.lib.ui.preference.SettingsActivity.class);
			startActivity(i);
			return true;
		}
		else

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Leaves at once when the fragment reports no visibility change. Otherwise, and also when
	 * there is no fragment, it shows the pending-changes dialog with id 100.
	 */
	@Override
	public void onBackPressed()
	{
		/* Leave directly when the attached fragment reports no pending changes */
		if (getDetailFragment() != null && !detailFragment.isVisibilityChanged())
		{
			super.onBackPressed();
			finish();
			return;
		}
		/* Show unsaved change pending notification. */
		AlertDialogFragment alert = AlertDialogFragment.newInstance(100, null);
		alert.titleId = R.string.pending_changes_title;
		alert.messageId = R.string.pending_changes_message;
		alert.positiveButtonId = R.string.discard;
		alert.negativeButtonId = android.R.string.cancel;
		alert.show(getSupportFragmentManager(), "pending.changes");
	}

}
