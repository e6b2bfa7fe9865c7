/*
 * Shows a list of other apps, one row per index of four parallel resource arrays. Each row shows
 * an icon, two screenshots and a title. A tap on a row first checks the network connection, then
 * opens a fixed store listing for the tapped position. The arrays are filled in onCreate and read
 * in onActivityCreated, where the list view exists and the adapter is built.
 */
package com.apps.boobom.mousememory.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.apps.boobom.mousememory.R;
import com.apps.boobom.mousememory.helper.InternetConnect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnotherAppsFragment extends Fragment{

    private ListView mAnotherAppsListView;
    private Context mContext;
    /**
     * mIcons, mScreen1, mScreen2 and mTitleApp are parallel: entry i of each describes the same
     * app, so all four must have the same length.
     */
    private int [] mIcons;
    private int [] mScreen1;
    private int [] mScreen2;
    private String [] mTitleApp;
    /**
     * These keys name the map entries of each row and must match the from array built for the
     * adapter.
     */
    private final String ICON_IMAGE = "icon";
    private final String SCREEN_1_IMAGE = "screen1";
    private final String SCREEN_2_IMAGE = "screen2";
    private final String TITLE_TEXT = "title";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity is kept as the context used for network checks, starting the store
        // activity and building the adapter.
        mContext = getActivity();

        mIcons = new int[] {R.drawable.icon1};
        mScreen1 = new int[] {R.drawable.screen_shot1_1};
        mScreen2 = new int[] {R.drawable.screen_shot1_2};
        mTitleApp = new String[] {getString(R.string.logical_iq_test_app_name)};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_another_apps, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is only non-null once onCreateView has returned, which is why the list is
        // wired here and not in onCreateView.
        mAnotherAppsListView = (ListView)getView().findViewById(R.id.anotherAppsListView);
        mAnotherAppsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                // Offline taps show a message and open nothing, so the store is only reached with
                // a connection.
                if (InternetConnect.isOnline(mContext)) {
                    // Only position 0 has a case; a tap on any other row does nothing even when
                    // online.
                    switch (position) {
                        case 0: {
                            final Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.boobomapps.iqtests"));
                            // NO_HISTORY keeps the store screen out of the back history, and
                            // CLEAR_WHEN_TASK_RESET drops it when the task is reset.
                            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            mContext.startActivity(marketIntent);
                            break;
                        }
                    }
                }
                else{
                    InternetConnect.msgOffLine(mContext);
                }
            }
        });

            ArrayList<Map<String, Object>> data = new ArrayList<>();

            // The loop runs over mIcons.length, so a shorter screenshot or title array would throw
            // ArrayIndexOutOfBoundsException; one icon gives one row.
            for (int i = 0; i < mIcons.length; i++) {
                Map<String, Object> m = new HashMap<>();
                // Drawable ids go in as Integer values; SimpleAdapter binds an Integer to an
                // ImageView as an image resource.
                m.put(ICON_IMAGE, mIcons[i]);
                m.put(SCREEN_1_IMAGE, mScreen1[i]);
                m.put(SCREEN_2_IMAGE, mScreen2[i]);
                m.put(TITLE_TEXT, mTitleApp[i]);
                data.add(m);
            }

            // массив имен атрибутов, из которых будут читаться данные
            String[] from = { ICON_IMAGE, SCREEN_1_IMAGE, SCREEN_2_IMAGE, TITLE_TEXT};
            // массив ID View-компонентов, в которые будут вставлять данные
            int[] to = { R.id.iconImageView, R.id.screen1ImageView, R.id.screen2ImageView, R.id.titleTextView };

            // создаем адаптер
            SimpleAdapter sAdapter = new SimpleAdapter(mContext, data, R.layout.another_apps_list_item,
                    from, to);
            // The adapter pairs from[k] with to[k], so the key order must follow the view id
            // order: icon, screen 1, screen 2, title.
            mAnotherAppsListView.setAdapter(sAdapter);
        }
    }
