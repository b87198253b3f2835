/*
 * Shows an About screen with a banner ad and an expandable list of three fixed sections, each
 * holding one child row of HTML text with tappable links. onCreate loads the ad only when a
 * network is available, records the screen density, builds the groups list and then attaches the
 * inline adapter. Each group's map carries its title, its HTML body and an 'expand' flag of 'Y' or
 * 'N'. onGroupClick collapses the previously opened group before toggling the clicked one, updates
 * those flags and redraws, and getGroupView colours each header from its flag.
 */
package com.talmero.notifiCAtion.UI;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.notifiCAtion.R;
import com.talmero.notifiCAtion.Services.Logger;
import com.talmero.notifiCAtion.Services.NetworkUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uses the drawerLayout, slideDrawer, headerTitle and coBrandIcon fields and the onClick handler
 * that it inherits from AdnoteActivity.
 */
public class AboutAdnote extends AdnoteActivity implements View.OnClickListener,
        ExpandableListView.OnGroupClickListener {

    private static final String TAG = AboutAdnote.class.getSimpleName();

    AdView adView;
    LinearLayout adContainer;

    Context context;

    ExpandableListView listView;

    /**
     * densityDpi of the default display; getGroupView compares it with DENSITY_LOW and
     * DENSITY_XHIGH to pick the header padding.
     */
    int screenDensity;

    /**
     * Set true in onCreate only when the screen size class is normal.
     */
    boolean normalScreen;

    /**
     * Position of the group clicked last, or -1 before any click. That group may since have been
     * collapsed, so onGroupClick also checks isGroupExpanded.
     */
    int expandedGroup = -1;

    LinearLayout.LayoutParams layoutParams;
    LayoutInflater rowInflater;

    /**
     * One map per section, in display order. Positions in this list are the group positions that
     * the adapter and onGroupClick use.
     */
    ArrayList<HashMap<String, Object>> groups;

    /**
     * Every group has exactly one child, and getGroup and getChild both return the group's map, so
     * the child row reads that map's child_text. Registered observers are dropped, so the list
     * learns of flag changes only through the invalidateViews call in onGroupClick.
     */
    private ExpandableListAdapter adapter = new ExpandableListAdapter() {
        // Shared across calls and reassigned from the row's tag each time, so a holder is
        // meaningful only within one getGroupView or getChildView call.
        GroupViewHolder groupHolder;
        ChildViewHolder childHolder;

        // Holds the 'expand' value of the group being drawn and is overwritten on each
        // getGroupView call.
        String expandFlag = "N";

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // With one child per group this is always 0; hasStableIds is false, so ids are not
            // relied on across changes.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            Logger.log(TAG, "in getGroupView()");
            if (convertView == null) {
                // Inflating with a null parent means the layout root's own width and height
                // attributes are not turned into LayoutParams.
                convertView = rowInflater.inflate(R.layout.about_adnote_group,
                        null);
                groupHolder = new GroupViewHolder();
                groupHolder.groupName = (TextView) convertView
                        .findViewById(R.id.tv_groupName);
                groupHolder.groupRow = (LinearLayout) convertView
                        .findViewById(R.id.ll_groupRow);
                groupHolder.rowLayout = (LinearLayout) convertView
                        .findViewById(R.id.ll_row);
                convertView.setTag(groupHolder);
            } else {
                ((GroupViewHolder) convertView.getTag()).groupName
                        .setTag(groupPosition);
            }

            // Rereading the holder from the tag makes it match the row being bound, whether that
            // row is new or recycled.
            groupHolder = (GroupViewHolder) convertView.getTag();

            HashMap<String, Object> data = groups.get(groupPosition);
            groupHolder.groupName.setText(data.get("group_name").toString());
            // The cast holds because populateGroups and onGroupClick store only the Strings "Y"
            // and "N" under "expand".
            expandFlag = (String) data.get("expand");

            // 'Y' gives a header-coloured background with white text; any other value gives white
            // with black text.
            if (expandFlag.equals("Y")) {
                groupHolder.rowLayout.setBackgroundColor(context
                        .getResources().getColor(R.color.header_color));
                groupHolder.groupRow.setBackgroundColor(context
                        .getResources().getColor(R.color.header_color));
                groupHolder.groupName.setTextColor(context.getResources()
                        .getColor(R.color.White));
            } else {
                groupHolder.rowLayout.setBackgroundColor(context
                        .getResources().getColor(R.color.White));
                groupHolder.groupRow.setBackgroundColor(context
                        .getResources().getColor(R.color.White));
                groupHolder.groupName.setTextColor(context.getResources()
                        .getColor(R.color.Black));
            }

            layoutParams = (LinearLayout.LayoutParams) groupHolder.groupRow
                    .getLayoutParams();
            // Padding is in raw pixels: low density gives (10, 5), extra-high gives (15, 12), and
            // other densities give (10, 12) for left and top. Bottom is -10 in every case. Because
            // the match is exact, a 480 dpi screen takes the default padding.
            if (screenDensity == DisplayMetrics.DENSITY_LOW) {
                groupHolder.groupRow.setPadding(10, 5, 0, -10);
            } else if (screenDensity == DisplayMetrics.DENSITY_XHIGH) {
                groupHolder.groupRow.setPadding(15, 12, 0, -10);
            } else {
                groupHolder.groupRow.setPadding(10, 12, 0, -10);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            Logger.log(TAG, "in getChildView()");
            if (convertView == null) {
                convertView = rowInflater.inflate(R.layout.about_adnote_child,
                        null);
                childHolder = new ChildViewHolder();
                childHolder.text = (TextView) convertView
                        .findViewById(R.id.tv_childText);
                convertView.setTag(childHolder);
            }
            ((ChildViewHolder) convertView.getTag()).text
                    .setTag(groupPosition);

            childHolder = (ChildViewHolder) convertView.getTag();

            HashMap<String, Object> data = groups.get(groupPosition);
            // fromHtml turns the body's a, b and br tags into spans. The movement method set below
            // is what makes the link spans open when tapped.
            childHolder.text.setText(Html.fromHtml(data.get("child_text")
                    .toString()));
            childHolder.text.setClickable(true);
            childHolder.text.setMovementMethod(LinkMovementMethod
                    .getInstance());

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition,
                int childPosition) {
            // Child rows fire no child-click events, but their links still respond through
            // LinkMovementMethod.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            // Reports the list as non-empty whatever groups holds.
            return false;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            // Every child gets combined id 0, while each group's combined id is its own position.
            return 0;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return groupId;
        }
    };

    /**
     * Back first closes the left drawer and only finishes the activity when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(slideDrawer);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Passes clicks to the AdnoteActivity handler; this screen adds no handling of its own.
        super.onClick(view);
    }

    /**
     * groups and rowInflater must be set before setAdapter, because the adapter reads both when the
     * list first draws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_adnote);

        context = AboutAdnote.this;

        // The container is looked up in both cases so that it can be hidden when offline, leaving
        // no empty ad space.
        adContainer = (LinearLayout) findViewById(R.id.ll_adMob);

        if (NetworkUtils.isNetworkAvailable(context)) {
            adView = (AdView) findViewById(R.id.adMob);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adContainer.setVisibility(View.GONE);
        }

        // These fields come from AdnoteActivity and must already be set by its onCreate, which
        // runs above.
        headerTitle.setText("About");
        coBrandIcon.setVisibility(View.GONE);

        listView = (ExpandableListView) findViewById(R.id.elv_aboutAdnoteMain);
        // Because onGroupClick returns true, this listener replaces the list's default expand and
        // collapse handling.
        listView.setOnGroupClickListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenDensity = metrics.densityDpi;

        // Masking screenLayout with SCREENLAYOUT_SIZE_MASK isolates the size-class bits. Only the
        // NORMAL branch changes state; the others just log.
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // Large screen
            Logger.log(TAG, "Large screen");
        } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            // Normal sized screen
            normalScreen = true;
            Logger.log(TAG, "Normal sized screen");
        } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_SMALL) {
            // Small sized screen
            Logger.log(TAG, "Small sized screen");
        } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // Extra Large sized screen
            Logger.log(TAG, "X-large sized screen");
        } else {
            Logger.log(TAG, "Screen size is neither large, normal or small");
        }

        // The adapter inflates every header and child row through this inflater.
        rowInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        populateGroups();
        listView.setAdapter(adapter);
    }


    /**
     * Builds the three groups in fixed order, each starting collapsed with "N". Only the third
     * body contains links and bulleted lines; the first two are plain text.
     */
    private void populateGroups(){
        groups = new ArrayList<>();

        HashMap<String, Object> enterprisesGroup = new HashMap<>();
        enterprisesGroup.put("group_name", "For Enterprises");
        enterprisesGroup.put("child_text", "notifiCAtion is based on Examplesoft's adnote messaging platform. " +
                "adnote is an impressive way of reaching out to your clients. It is a powerful yet cost-effective " +
                "branding proposition built around an exclusive mobile messenger app of your enterprise. " +
                "With an independent communication platform, that can be easily integrated with your " +
                "existing enterprise software for auto-messaging, adnote is an incredibly simple and " +
                "effortless way of grabbing undivided attention of your clients, and an amazingly delightful " +
                "way for your clients to keep abreast with latest updates from you.");
        enterprisesGroup.put("expand", "N");

        groups.add(enterprisesGroup);

        HashMap<String, Object> clientsGroup = new HashMap<>();
        clientsGroup.put("group_name", "For Clients");
        clientsGroup.put("child_text",
                "notifiCAtion is based on Examplesoft's adnote messaging platform. " +
                "adnote is the simplest and cheapest way to keep informed about the status of your orders, delivery, " +
                "payments, market tips, latest prices, etc. even when on the move. With a light and dedicated mobile " +
                "messenger app, it is simply the most handy way to keep abreast with latest updates from " +
                "your principals, vendors and service providers.");
        clientsGroup.put("expand", "N");

        groups.add(clientsGroup);

        HashMap<String, Object> labsGroup = new HashMap<>();
        labsGroup.put("group_name", "Examplesoft Labs");
        labsGroup.put("child_text",
                "notifiCAtion is a work of <a href=\"http://www.examplesoft.example\">Examplesoft Labs</a>. " +
                "Examplesoft is a Mumbai, India based start-up providing off-the-shelf as well as customized mobility solutions to simplify things for individuals, " +
                "enterprises & communities. Some of our other works include:<br/>" +
                "\u2022 <a href=\"https://play.google.com/store/apps/details?id=com.example.onfield\">onfield</a> - onfield is a multi-user, multi-hierarchy, multi-utility field force mobile app " +
                "that helps streamline activity reporting & expense management for your field force personnel while at the same time strengthens your on-field communication " +
                "and simplifies the monitoring & tracking of your field force personnel.<br/>" +
                "\u2022 <a href=\"https://play.google.com/store/apps/details?id=com.example.HealthMate\">HealthMate</a> - family health monitoring app to record Blood Pressure & Blood Sugar readings<br/>" +
                "\u2022 <a href=\"https://play.google.com/store/apps/details?id=com.example.adnoteOTA\">IGNITE Messenger </a> - messenger app (based on our adnote platform) for Samplebroker's Ignite Program<br/>" +
                "\u2022 <a href=\"https://play.google.com/store/apps/details?id=com.example.CommunityConnectForSampleClub\">Community Connect</a> - Community Directory and Communication Platform<br/>" +
                "\u2022 <b>SalesTroop</b> - a field sales force automation platform for distributors & field sales professionals<br/>" +
                "\u2022 <a href=\"https://play.google.com/store/apps/details?id=com.example.Navrang2014\">Navrang 2014 </a> - official app of Navrang 2014, SampleClub's annual sports & cultural event " +
                "<br/>Contact: 100, Example Tower, Sample Lane, Example City - 000 000, India  |  +00 00 0000 0000  | contact@examplesoft.example  |   <a href=\"http://www.examplesoft.example\">www.examplesoft.example</a>");
        labsGroup.put("expand", "N");

        groups.add(labsGroup);
    }


    @Override
    public boolean onGroupClick(ExpandableListView parent, final View v,
            int groupPosition, long id) {
        // Collapses the previous group first only when it is still open and is not the one
        // clicked. Clicking the open group again falls through to the toggle below instead.
        if ((expandedGroup != -1)
                && listView.isGroupExpanded(expandedGroup)
                && expandedGroup != groupPosition) {
            groups.get(expandedGroup).put("expand", "N");
            listView.collapseGroup(expandedGroup);
        }

        // Each flag is updated together with its group's state so that getGroupView colours the
        // header to match.
        if (listView.isGroupExpanded(groupPosition)) {
            groups.get(groupPosition).put("expand", "N");
            listView.collapseGroup(groupPosition);
        } else {
            groups.get(groupPosition).put("expand", "Y");
            listView.expandGroup(groupPosition);
        }

        // Records the clicked group even when this click collapsed it. For example, with group 0
        // open, clicking 1 collapses 0 and sets its flag to "N", expands 1 and sets its flag to
        // "Y", and expandedGroup becomes 1.
        expandedGroup = groupPosition;

        // Redraws the visible rows so that getGroupView repaints the headers from the new flags.
        listView.invalidateViews();

        // Returning true marks the click as handled, so the list does not toggle the group a
        // second time.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // The ad view is released with the screen; it is there only when a network was.
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Caches the child row's text view so that a recycled row skips findViewById.
     */
    private class ChildViewHolder
    {
        TextView text ;
    }

    /**
     * Caches the header row's views so that a recycled row skips findViewById.
     */
    private class GroupViewHolder
    {
        LinearLayout rowLayout;
        LinearLayout groupRow;
        TextView groupName;
    }

}
