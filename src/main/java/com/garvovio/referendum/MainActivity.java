/*
 * Lets the user drill down from regions to provinces to districts, then opens the chosen
 * district's result in ResultActivity. One RecyclerView is shared by three adapters in pageList,
 * one per level. Each row click fetches the next level off the UI thread, fills the next adapter
 * and appends a tab named after the chosen item. The tabs act as a breadcrumb: selecting one, or
 * pressing back, removes every later tab and shows that level's adapter. A null reply from any
 * call shows the connection error dialog instead of moving on.
 */
package com.garvovio.referendum;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.garvovio.referendum.jes.JesDistrict;
import com.garvovio.referendum.jes.JesDistrictResult;
import com.garvovio.referendum.jes.JesProvince;
import com.garvovio.referendum.jes.JesRegion;
import com.squareup.picasso.Picasso;

import dav.davview.DavColor;
import dav.davview.TAdapter;
import dav.jes.JesApi;

public class MainActivity extends AppCompatActivity {

    private int[] index = new int[3];

    private RecyclerView list;
    private TabLayout tabLayout;
    /**
     * Indexed by tab position: 0 regions, 1 provinces, 2 districts; all three are created in
     * initAdapter before the first setAdapter.
     */
    private final TAdapter[] pageList = new TAdapter[3];
    private API api;
    /**
     * One spinner dialog, reused around every network call.
     */
    private ProgressDialog wait;
    /**
     * Set on the province page and read later by the district page, because the result call needs
     * the province id together with the district id.
     */
    private int id_province;
    private SearchView searchView;
    private AdView mAdView;

    /**
     * The dialog is created at once but configured on the UI thread; the one-element array gives
     * the Runnable access to it. It is returned unshown.
     */
    public static ProgressDialog waitDialog(final Activity context) {
        final ProgressDialog[] pd = new ProgressDialog[1];
        pd[0] = new ProgressDialog(context);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pd[0].setTitle(R.string.loading);
                pd[0].setMessage(context.getString(R.string.loading_msg));
                pd[0].setCancelable(false);
                pd[0].setIndeterminate(true);
                pd[0].setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
        });
        return pd[0];
    }

    /**
     * Posts to the UI thread, so worker threads can call it. OK finishes the activity only when it
     * is a ResultActivity, so MainActivity stays open; Exit finishes either one.
     */
    static void connectionErrorDialog(final Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.connection_error)
                        .setMessage(R.string.connection_error_msg)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (activity instanceof ResultActivity) activity.finish();
                            }
                        }).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                activity.finish();
                            }
                        }).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so it applies when the layout is inflated.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setSubtitle(R.string.referendum);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateNavigator(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        list = findViewById(R.id.list);
        TAdapter.initRecyclerViewByDefault(list);
        TAdapter.setDivider(list, DavColor.GREEN_800);

        api = API.Instance.getAPI(this);

        wait = waitDialog(this);
        wait.show();
        // The region adapter is attached before its data arrives, so the list stays empty until
        // the region call returns.
        initAdapter();
        list.setAdapter(pageList[0]);
        JesApi.runOutsideUIThread(new Runnable() {
            @Override
            public void run() {
                // On success the regions fill page 0 and the first tab is added; on a null reply
                // no tab is added at all.
                final JesRegion[] regions = api.getRegions(111);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wait.dismiss();
                        if (regions == null) connectionErrorDialog(MainActivity.this);
                        else {
                            pageList[0].setValues(regions);
                            addTabItem(getString(R.string.italy));
                        }
                    }
                });
            }
        });

        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        mAdView = findViewById(R.id.ad_view);
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    private void initAdapter() {
        pageList[0] = new TAdapter<JesRegion>(R.layout.row_list_item, this, 0) {
            @Override
            public void valueToView(JesRegion value, View rootView, int position) {
                Picasso.with(MainActivity.this).load(value.ico).into((ImageView) rootView.findViewById(R.id.image));
                // Rows alternate two backgrounds by position parity, e.g. position 3 gets
                // bg_r_dark; the other two adapters use the same rule.
                rootView.setBackgroundResource(position % 2 == 0 ? R.drawable.bg_r : R.drawable.bg_r_dark);
                ((TextView) rootView.findViewById(R.id.label)).setText(value.regions);
            }

            @Override
            public void onItemClick(final JesRegion value, View rootView, int position) {
                index[0] = position;
                wait.show();
                JesApi.runOutsideUIThread(new Runnable() {
                    @Override
                    public void run() {
                        final JesProvince[] provinces = api.getProvince(value.id_regions);
                        wait.dismiss();
                        if (provinces == null) connectionErrorDialog(MainActivity.this);
                        else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pageList[1].setValues(provinces);
                                    addTabItem(value.regions);
                                }
                            });
                        }
                    }
                });
            }
        };

        pageList[1] = new TAdapter<JesProvince>(R.layout.row_list_item, this, 0) {
            @Override
            public void valueToView(JesProvince value, View rootView, int position) {
                Picasso.with(MainActivity.this).load(value.ico).into((ImageView) rootView.findViewById(R.id.image));
                rootView.setBackgroundResource(position % 2 == 0 ? R.drawable.bg_r : R.drawable.bg_r_dark);
                ((TextView) rootView.findViewById(R.id.label)).setText(value.name_province);
            }

            @Override
            public void onItemClick(final JesProvince value, View rootView, int position) {
                // Stored before the worker starts, since both this district call and the later
                // result call read the field.
                id_province = value.id_province;
                index[0] = position;
                wait.show();
                JesApi.runOutsideUIThread(new Runnable() {
                    @Override
                    public void run() {
                        final JesDistrict[] districts = api.getDistricts(id_province);
                        wait.dismiss();
                        if (districts == null) connectionErrorDialog(MainActivity.this);
                        else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pageList[2].setValues(districts);
                                    addTabItem(value.name_province);
                                }
                            });
                        }
                    }
                });
            }
        };

        pageList[2] = new TAdapter<JesDistrict>(R.layout.row_list_item, this, 0) {
            @Override
            public void valueToView(JesDistrict value, View rootView, int position) {
                Picasso.with(MainActivity.this).load(value.ico).into((ImageView) rootView.findViewById(R.id.image));
                rootView.setBackgroundResource(position % 2 == 0 ? R.drawable.bg_r : R.drawable.bg_r_dark);
                ((TextView) rootView.findViewById(R.id.label)).setText(value.name_district);
            }

            @Override
            public void onItemClick(final JesDistrict value, View rootView, int position) {
                index[0] = position;
                wait.show();
                JesApi.runOutsideUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The district name is copied into the result, which is then passed to
                        // ResultActivity as a JSON string under the key "result".
                        final JesDistrictResult result = api.getResultsDistrict(value.id_districts, id_province);
                        wait.dismiss();
                        if (result == null) connectionErrorDialog(MainActivity.this);
                        else {
                            result.name_district = value.name_district;
                            Intent resActivity = new Intent(MainActivity.this, ResultActivity.class);
                            resActivity.putExtra("result", result.toJson().toString());
                            startActivity(resActivity);
                        }
                    }
                });
            }
        };
    }

    @Override
    protected void onResume() {
        // Each lifecycle step is forwarded to the ad view, with a null check in case it was never
        // assigned.
        if (mAdView != null) mAdView.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mAdView != null) mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) mAdView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back moves up one level. For example, on tab 2 it removes tab 2 and shows the province
        // page. On the first tab, the default behaviour closes the activity.
        int position = tabLayout.getSelectedTabPosition();
        if (position > 0) updateNavigator(position - 1);
        else super.onBackPressed();
    }

    private void addTabItem(String tab_name) {
        // The tab text ends with " >" as a breadcrumb separator. The tab is selected as it is
        // added, which fires onTabSelected; the explicit call below then shows the page matching
        // the new last tab.
        tabLayout.addTab(tabLayout.newTab().setText(tab_name + "  >"), true);
        updateNavigator(tabLayout.getTabCount() - 1);
    }

    /**
     * Runs on the UI thread, so callers on any thread may use it. index must be 0 to 2 because it
     * selects from pageList.
     */
    private void updateNavigator(final int index) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
             // Trims tabs from the end until index is the last one; with three tabs and index 0,
             // tabs 2 and 1 are removed.
             while (index + 1 < tabLayout.getTabCount()) {
                    tabLayout.removeTabAt(tabLayout.getTabCount() - 1);
                }
                list.setAdapter(pageList[index]);
            }
        });


    }


}
