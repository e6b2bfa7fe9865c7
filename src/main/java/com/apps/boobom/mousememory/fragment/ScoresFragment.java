/*
 * Shows the player's ten best personal scores as a ranked list, or an empty-state panel when there
 * are none. onCreateView reads the scores from DBHandler, which returns them best first. Each
 * Score becomes a map of rank, hole count and formatted time, and a SimpleAdapter binds each map
 * to a list row under a header view.
 */
package com.apps.boobom.mousememory.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.apps.boobom.mousememory.Entity.Score;
import com.apps.boobom.mousememory.R;
import com.apps.boobom.mousememory.helper.DBHandler;
import com.apps.boobom.mousememory.helper.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class ScoresFragment extends Fragment
{
	
	private Context mContext;

	private RelativeLayout mNoScoresYetRelativeLayout;
	
	private LinearLayout mScoresTableLinearLayout;
	private TextView mPersonalScoresTextView;

	private View mPrivateScoresHeader;
	private ListView mPersonalScoresListView;
	private ArrayList<HashMap<String, String>> mPersonalScoresList;
	private ListAdapter mPersonalScoresAdapter;

	//CUSTOM FONT
	private Typeface tf;

	private DBHandler mDBHandler;
	private ArrayList<Score> mArrScores;
	
	private static final String TAG_NUMBER_PERSONAL="numberPersonal";
	private static final String TAG_HOLES_PERSONAL="holesPersonal";
	private static final String TAG_TIME_PERSONAL="timePersonal";

	@Override
    public void onCreate(Bundle savedInstanceState) 
 	{
    	super.onCreate(savedInstanceState);
		// Stored for the font, database and adapter calls in onCreateView; the Activity is used as
		// the Context.
		mContext = getActivity();
  	}

    @SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View v = inflater.inflate(R.layout.fragment_scores, container, false);


		tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/Bevan.ttf");
		
		mNoScoresYetRelativeLayout = (RelativeLayout) v.findViewById(R.id.noScoresYetRelativeLayout);
		mScoresTableLinearLayout = (LinearLayout) v.findViewById(R.id.scoresTableLinearLayout);
		mPersonalScoresTextView = (TextView) mScoresTableLinearLayout.findViewById(R.id.personalScoresTextView);
		mPersonalScoresTextView.setTypeface(tf);
		
		// Inflated with a null parent, hence the lint suppression. It is added to the ListView
		// before setAdapter, which older Android versions require for header views.
		mPrivateScoresHeader = inflater.inflate(R.layout.private_scores_header, null);
		mPersonalScoresListView = (ListView) v.findViewById(R.id.personalScoresListView);
		mPersonalScoresListView.addHeaderView(mPrivateScoresHeader);
		
		mPersonalScoresList = new ArrayList<>();

		// The helper is created per view, and each query opens and closes the database itself.
		mDBHandler = new DBHandler(mContext);

		//Get all scores from DB
		mArrScores = mDBHandler.getScoresOrderByHoles();

		// Ranks follow query order, starting at 1: the third row returned gets the string "3".
		int counter = 1;
		if(mArrScores != null)
			for(Score score: mArrScores)
			{
				HashMap<String, String> map = new HashMap<>();
				map.put(TAG_NUMBER_PERSONAL, Integer.toString(counter++));
				map.put(TAG_HOLES_PERSONAL, Integer.toString(score.getHoles()));
				// The time is stored as milliseconds and shown as text, e.g. 125000 becomes the "2
				// min, 5 sec" form built by Utility.
				map.put(TAG_TIME_PERSONAL, Utility.convertMillisecondsToTime(mContext, score.getTime()));
				mPersonalScoresList.add(map);
			}

		
	    if(!mPersonalScoresList.isEmpty())
	    {
	      // The key array and the view-id array are matched by position: rank goes to
	      // numberPersonal, holes to holesPersonal, time to timePersonal.
	      mPersonalScoresAdapter = new SimpleAdapter(
					mContext, mPersonalScoresList,
		            R.layout.personal_scores_list_item,
					new String[] { TAG_NUMBER_PERSONAL, TAG_HOLES_PERSONAL, TAG_TIME_PERSONAL},
					new int[] {R.id.numberPersonal, R.id.holesPersonal, R.id.timePersonal});
	      mPersonalScoresListView.setAdapter(mPersonalScoresAdapter);
	    }
	    
	    else
	    {
	    	// With no rows, no adapter is set; the whole table is hidden and only the no-scores
	    	// panel is visible.
	    	mScoresTableLinearLayout.setVisibility(View.GONE);
	    	mNoScoresYetRelativeLayout.setVisibility(View.VISIBLE);
	    }
		
		return v;
	}

}
