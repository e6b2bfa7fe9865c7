/*
 * Builds the options screen and connects its controls to the host MainActivity, to the default
 * shared preferences and to other apps. onCreate caches the host activity and the preferences.
 * onCreateView inflates the layout, finds each control and attaches its click or toggle handler.
 * onViewCreated then shows either the sign-in or the sign-out button, based on the activity's
 * sign-in state. The About and other-apps buttons stack a new fragment over this one, the issue
 * button hands an email draft to another app, and the vibrate switch persists its state.
 */
package com.apps.boobom.mousememory.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.apps.boobom.mousememory.R;
import com.apps.boobom.mousememory.activity.MainActivity;
import com.apps.boobom.mousememory.helper.InternetConnect;
import com.google.android.gms.common.SignInButton;

public class OptionsFragment extends Fragment {
	
	private Context mContext;
	private MainActivity mMainActivity;
    private SignInButton mSignInButton;
    private Button mSignOutButton;
    private Button mAboutButton;
    private Button mSendIssueButton;
    private Button mAnotherApps;
    private SwitchCompat mVibrateSwitch;

    //Shared Preferences
    private SharedPreferences mSharedPreferences;
    /**
     * Key of the boolean vibrate setting in the default shared preferences; when the key is
     * absent, the switch below reads it as true.
     */
    public static final String IS_VIBRATE_PREFERENCE = "IS_VIBRATE_PREFERENCE";


    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);

		// Both fields hold the host activity, and the cast requires the host to be MainActivity;
		// every sign-in, sign-out and sign-in-state call below goes through mMainActivity.
		mContext 		= getActivity();
    	mMainActivity 	= (MainActivity) mContext;

        //Shared Preferences
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }
    
    
   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {

       // attachToRoot is false because the fragment manager attaches the returned view to the
       // container itself.
       View v = inflater.inflate(R.layout.fragment_options, container, false);

        mSignInButton = (SignInButton) v.findViewById(R.id.sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Sign-in starts only when an active network is connected; otherwise the user gets
                // the offline toast and nothing else happens.
                if(InternetConnect.isOnline(mContext))
                    mMainActivity.beginUserInitiatedSignIn();
                else
                    InternetConnect.msgOffLine(mContext);
            }
        });

        mSignOutButton = (Button)v.findViewById(R.id.sign_out_button);
        mSignOutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // The buttons are swapped right here instead of re-reading the sign-in state; this
                // matches the signed-out branch of setSignInButtonVisibility.
                mMainActivity.signOut();
                mSignInButton.setVisibility(View.VISIBLE);
                mSignOutButton.setVisibility(View.GONE);
            }
        });

        mAboutButton = (Button)v.findViewById(R.id.aboutButton);
        mSendIssueButton = (Button)v.findViewById(R.id.sendIssueButton);
        
        mAboutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{

                // add, not replace, leaves this fragment under the new one, and the back-stack
                // entry lets Back remove About and reveal the options again.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_fragment, new AboutAppFragment()).addToBackStack(null).commit();

			}
		});
                
        mSendIssueButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{

                sendEmail();
			}
		});

        mAnotherApps = (Button)v.findViewById(R.id.anotherAppsButton);
        mAnotherApps.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same pattern as the About button: the other-apps fragment is stacked on
                // content_fragment and removed by Back.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_fragment, new AnotherAppsFragment()).addToBackStack(null).commit();
            }
        });

        mVibrateSwitch = (SwitchCompat)v.findViewById(R.id.vibrateSwitch);
        //Устанавливаем состояние переключателя
        mVibrateSwitch.setChecked(mSharedPreferences.getBoolean(IS_VIBRATE_PREFERENCE, true));
        mVibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            // Each toggle overwrites the same key; apply() commits the change asynchronously, so
            // the handler does not wait on disk.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                //Устанавливаем значение предпочтения
                mSharedPreferences.edit().putBoolean(IS_VIBRATE_PREFERENCE, isChecked).apply();
            }
        });

		return v;
	}


   @Override
   public void onViewCreated(View view, Bundle savedInstanceState)
   {
           super.onViewCreated(view, savedInstanceState);
           // Runs after onCreateView, so both buttons exist when their visibility is set.
           setSignInButtonVisibility();
   }

   /**
    * Shows exactly one of the two buttons according to mMainActivity.isSignedIn(). It dereferences
    * the buttons assigned in onCreateView, so it must not be called before the view is created.
    */
   public void setSignInButtonVisibility()
   {

        if(mMainActivity.isSignedIn())
        {
            mSignInButton.setVisibility(View.GONE);
            mSignOutButton.setVisibility(View.VISIBLE);
        }
        else
        {
            mSignInButton.setVisibility(View.VISIBLE);
            mSignOutButton.setVisibility(View.GONE);
        }
    }
    
    //Отправить email
    private void sendEmail()
    {

        // Fills a send intent with the support address as the single recipient, plus the issue
        // subject and body text, all taken from string resources.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {mContext.getResources().getString(R.string.boobomapps_email)});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.issue_subject));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mContext.getResources().getString(R.string.post_your_issue_text));
        
    	try 
        {
            // The chooser lets the user pick the sending app; if no activity can handle it, the
            // catch shows a short toast instead of crashing.
            startActivity(Intent.createChooser(emailIntent, mContext.getResources().getString(R.string.send_mail_text)));
            
        }
    	catch (ActivityNotFoundException ex) 
    	{
    		Toast.makeText(mContext, mContext.getResources().getString(R.string.no_email_client_installed), Toast.LENGTH_SHORT).show();
    	}

    }
    
}
