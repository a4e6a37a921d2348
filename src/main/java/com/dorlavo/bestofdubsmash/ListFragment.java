/*
 * Fetches one group's videos page by page from a remote JSON feed, turns them into the string maps
 * shown by ListAdapter, and manages pull-to-refresh, a load-more footer and an interstitial ad.
 * sendRequest builds the first-page URL and nextList the URL for a cursor; both re-read the
 * favorites store first, because doInBackground marks rows whose id appears in it. LoadList parses
 * on a background thread into the list and nextCursor fields, and onPostExecute either builds a
 * new adapter or appends the page to the existing one. onResume resyncs the checked flags, since
 * PlayScreen may have changed favorites.
 */
package com.dorlavo.bestofdubsmash;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListFragment extends Fragment {

    private List<HashMap<String,String>> list;
    private HashMap<String,String> map;

    /**
     * The base URL can be overridden through the graph.url system property.
     */
    private static final String graphURL = System.getProperty("graph.url", "https://graph.facebook.com/v2.2/");
    private static final String videosQuery = "/videos?fields=length,from,source,picture&access_token=YOUR_APP_ID|YOUR_APP_SECRET";
    private static final String afterQuery = "&after=";

    private static final String length ="length";
    private static final String name = "name";
    private static final String source = "source";
    private static final String thumbnails = "picture";
    private static final String id = "id";
    private static final String uri = "uri";
    private static final String next = "next";
    private static final String after =  "after";
    private static final String is_preferred = "is_preferred";

    ListAdapter adapter;

    private InterstitialAd interstitial;


    ListView listView ;

    View footerView;

    private String groupName;
    /**
     * Cursor for the following page, set only when a response contains a next field; while it is
     * null the footer is not shown.
     */
    private String nextCursor;
    private int lastPosition;
    /**
     * Set by the load-more button; tells onPostExecute to append the page instead of building a
     * new adapter.
     */
    private boolean addToList;

    private String imageURL;

    private List<HashMap<String,String>> saved;

    SwipeRefreshLayout mSwipeRefreshLayout;

    public ListFragment() {

    }

    /**
     * The group name travels in the arguments bundle, so onCreate can read it back.
     */
    public static ListFragment newInstance(String groupName) {
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putString("groupName", groupName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupName = getArguments().getString("groupName");
            // The first request starts here, before onCreateView has run, so its onPreExecute
            // finds no refresh layout and shows a progress dialog instead.
            sendRequest(groupName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        loadInterstitialAd();

        mSwipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.activity_main_swipe_refresh_layout);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.green, R.color.yellow,R.color.indigo);

        listView = (ListView)v.findViewById(R.id.listView2);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {

                // A refresh reloads the first page, which replaces the adapter and drops any
                // appended pages.
                sendRequest(groupName);
            }
        });

        LayoutInflater inflater2 = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated once here; onPostExecute adds or removes it depending on
        // nextCursor.
        footerView = inflater2.inflate(R.layout.footer, null, false);

        View loadMore = footerView.findViewById(R.id.button);

        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayInterstitial();
                // nextList has already built its URL, so nextCursor can be cleared. addToList tells
                // onPostExecute to append rather than replace. Both are set before the task's
                // main-thread callback can run.
                nextList(nextCursor);
                nextCursor = null;
                addToList = true;
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Re-reading the store and passing it to updateList refreshes every row's checked flag
            // after PlayScreen may have toggled a favorite.
            saved = new Transform(getActivity()).toObject();
            adapter.updateList(saved);
        }
    }

    protected void sendRequest(String groupName){
        saved = new Transform(getActivity()).toObject();
        this.groupName = groupName;
        new LoadList().execute(graphURL + groupName + videosQuery);
    }

    protected void nextList(String cursor){
        saved = new Transform(getActivity()).toObject();
        // The cursor goes after afterQuery at the end of the first-page URL.
        new LoadList().execute(graphURL + groupName + videosQuery + afterQuery + cursor);
    }

    class LoadList extends AsyncTask<String, Void, Void> {
        private ProgressDialog pDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            else {
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("Please wait...");
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... urls) {
            JsonFactory jfactory = new JsonFactory();
            String afterCursor = null;

            try (JsonParser jParser = jfactory.createParser(new URL(urls[0]))) {
                // A fresh list is built on each run, so list holds only the page just fetched.
                list = new ArrayList<HashMap<String, String>>();

                // Tokens are streamed and matched by field name at any depth, not by position in
                // the document.
                while (jParser.nextToken() != null) {
                    final String fieldname = jParser.getCurrentName();

                    // A length field starts a new row, so the other fields of a video land in the
                    // row begun by the length before them.
                    if (length.equals(fieldname)) {
                        map = new HashMap();
                        jParser.nextToken();
                        map.put(length, jParser.getText());
                    } else if (name.equals(fieldname)) {
                        jParser.nextToken();
                        map.put(name, jParser.getText());
                        // The two extra tokens step over the field name and value that follow
                        // name, so they are not matched by the branches below.
                        jParser.nextToken();jParser.nextToken();
                    } else if (source.equals(fieldname)) {
                        jParser.nextToken();
                        map.put(source, jParser.getText());
                    } else if (thumbnails.equals(fieldname)) {
                        jParser.nextToken();
                        map.put(thumbnails, jParser.getText());
                    } else if (id.equals(fieldname)) {
                        jParser.nextToken();
                        String id = jParser.getText();
                        map.put("id", id);
                        for (int i=0;i<saved.size();i++){
                            if (saved.get(i).get("id").contains(id)){
                                map.put("checked","true");
                            }
                        }
                        list.add(map);
                    } else if (after.equals(fieldname)) {
                        jParser.nextToken();
                        afterCursor = jParser.getText();
                    } else if (next.equals(fieldname)) {
                        jParser.nextToken();
                        nextCursor = afterCursor;
                    }
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                list = null;
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // The footer is shown while a next cursor exists and removed once none does;
            // getFooterViewsCount keeps it from being added twice.
            if (nextCursor != null && listView.getFooterViewsCount() == 0 ) {
                listView.addFooterView(footerView);
            }

            if (nextCursor == null && listView.getFooterViewsCount() > 0 ) {
                listView.removeFooterView(footerView);
            }
            if (list == null)
            {
                // A failed load leaves the rows already shown as they are.
                addToList = false;
            }
            else if (addToList)
            {
                // Selects the row just before the first new one: with 25 rows already shown,
                // setSelection gets 24, the last old row.
                lastPosition = adapter.getListSize();
                adapter.addPage(list);
                addToList = false;
                listView.setSelection(lastPosition-1);
                lastPosition = 0;
            }
            else
            {
                // The new adapter wraps the list just fetched and reads the favorites store in its
                // constructor.
                adapter = new ListAdapter(getActivity(), list, R.layout.main_list_element);
                listView.setAdapter(adapter);
            }
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    public void loadInterstitialAd()
    {
        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }
            public void onAdClosed() {
                // Loads a new ad as soon as one is closed, so displayInterstitial has one ready
                // for the next tap.
                loadInterstitialAd();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    public void displayInterstitial() {
        // The ad is shown only if it has loaded; otherwise load-more proceeds without it.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
