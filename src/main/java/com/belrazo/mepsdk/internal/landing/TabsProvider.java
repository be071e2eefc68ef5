/*
 * Decides which fragment classes fill the landing pager and maps each position to its fragment,
 * icon, label, title and layout. loadTabs reads permission flags from MepClientHelper and the org
 * config from BelrazoCore, caches them in fields, and fills tabClasses with keys running from 0
 * with no gaps. isTabChanged later compares the same sources against those cached fields, so a
 * caller can tell when loadTabs has to run again. Each position lookup compares the stored class
 * by identity, so a position with no class, or a class with no branch, gets an empty string or 0.
 * MenuItemAdapter is a nested list adapter for integer menu ids and does not read tabClasses.
 */
package com.belrazo.mepsdk.internal.landing;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.ActivityNavigator;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.CalendarFragment;
import com.belrazo.mepsdk.contact.ContactListFragment;
import com.belrazo.mepsdk.overview.OverviewFragment;
import com.belrazo.mepsdk.profile.MyInternalProfileFragment;
import com.belrazo.mepsdk.profile.edit.EditProfileFragment;
import com.belrazo.mepsdk.timeline.TimelineFragment;
import com.belrazo.util.Log;

public class TabsProvider {
    /**
     * Maps position to fragment class. Keys must stay 0..size-1 with no gaps, because getTabCount
     * returns size() while every lookup uses the position itself as the key.
     */
    private SparseArray<Class<? extends Fragment>> tabClasses = new SparseArray<>(4);
    /**
     * The permission and config flags are cached by loadTabs; isTabChanged compares them with the
     * live values.
     */
    private boolean hasInviteTab;
    private boolean hasClientInviteTab;
    private boolean hasConversationTab;
    private boolean hasStartMeetTab;
    private boolean hasScheduleMeetTab;
    /**
     * Together with calendarEnabled, this flag picks the Calendar tab over Contacts in loadTabs.
     */
    private boolean meetEnabled;
    private boolean calendarEnabled;
    /**
     * Passed to TimelineFragment as the is_lite argument when it is created.
     */
    private boolean isLite;

    /** The Account tab's profile: Edit opens the profile editor on a screen of its own. */
    public void onFragmentInstantiated(final Fragment fagment) {
        // Only MyInternalProfileFragment gets a listener; other fragments pass through untouched.
        // The listener calls fagment.getActivity() at click time, so it relies on the fragment
        // being attached then.
        if (fagment instanceof MyInternalProfileFragment) {
            ((MyInternalProfileFragment) fagment).setListener(new MyInternalProfileFragment.MyInternalProfileListener() {
                @Override
                public void onBackClicked() {
                    // Back is handed to the hosting activity's own back handling.
                    fagment.getActivity().onBackPressed();
                }

                @Override
                public void onEditClicked() {
                    ActivityNavigator.launchFragment(fagment.getActivity(), EditProfileFragment.class, null);
                }
            });
        }
    }

    /**
     * Animates the arrow over 200 ms to 135 degrees when open and back to 0 when closed. It
     * returns open, so a caller can store the new state in the same expression.
     */
    static boolean rotateArrow(View arrow, boolean open) {
        arrow.animate().setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        }).rotation(open ? 135 : 0);
        return open;
    }

    /**
     * True if any of the five cached flags is set; loadTabs uses it to decide whether HomeFragment
     * gets a tab. It reflects the last loadTabs call, not the current permissions.
     */
    public boolean hasInviteOrMeetTabs() {
        return hasInviteTab || hasClientInviteTab || hasConversationTab
                || hasStartMeetTab
                || hasScheduleMeetTab;
    }

    /**
     * Returns fixed English names, unlike getTabLabel and getTabTitle, which read string
     * resources. HomeFragment and empty positions fall through to the empty string.
     */
    public String getTabName(int position) {
        Class<?> tabClass = tabClasses.get(position);
        if (tabClass == TimelineFragment.class) {
            return "Conversations";
        }
        if (tabClass == ContactListFragment.class) {
            return "Contacts";
        }
        if (tabClass == CalendarFragment.class) {
            return "Meetings";
        }
        if (tabClass == MyInternalProfileFragment.class) {
            return "Settings";
        }
        if (tabClass == OverviewFragment.class) {
            return "Overview";
        }
        return "";
    }

    public  Class<? extends Fragment> getTabClass(int position) {
        return tabClasses.get(position);
    }

    public int getTabCount() {
        return tabClasses.size();
    }

    /**
     * Returns null for a position with no class. Only TimelineFragment receives arguments (the
     * is_lite flag); every other tab gets a null bundle. Fragment.instantiate builds the fragment
     * by reflection from the class name, so each tab class needs a public no-argument constructor.
     */
    public Fragment createFragment(int position) {
        Class<?> tabClass = tabClasses.get(position);
        if (tabClass != null) {
            Bundle args = null;
            if (tabClass == TimelineFragment.class) {
                args = new Bundle();
                args.putBoolean("is_lite", isLite);
            }
            return Fragment.instantiate(AppContext.getContext(), tabClass.getName(), args);
        }
        return null;
    }


    /**
     * 0 means no drawable. HomeFragment and empty positions yield 0 because no branch matches
     * them.
     */
    public int getTabIcon(int position) {
        int drawableId = 0;
        Class<?> tabClass = tabClasses.get(position);
        if (tabClass == TimelineFragment.class) {
            drawableId = R.drawable.stateful_tab_timeline;
        } else if (tabClass == ContactListFragment.class) {
            drawableId = R.drawable.stateful_tab_contacts;
        } else if (tabClass == CalendarFragment.class) {
            drawableId = R.drawable.stateful_tab_calendar;
        } else if (tabClass == MyInternalProfileFragment.class) {
            drawableId = R.drawable.stateful_tab_host;
        }  else if (tabClass == OverviewFragment.class) {
            drawableId = R.drawable.stateful_tab_overview;
        } 
        return drawableId;
    }

    /**
     * The Timeline tab's label uses the Home string, while getTabTitle uses Conversations for the
     * same tab. HomeFragment gets an empty label.
     */
    public String getTabLabel(int position) {
        String label = "";
        Class<?> tabClass = tabClasses.get(position);
        if (tabClass == TimelineFragment.class) {
            label = AppContext.getString(R.string.Home);
        } else if (tabClass == ContactListFragment.class) {
            label = AppContext.getString(R.string.Contacts);
        } else if (tabClass == CalendarFragment.class) {
            label = AppContext.getString(R.string.Meetings);
        } else if (tabClass == MyInternalProfileFragment.class) {
            label = AppContext.getString(R.string.Account);
        }  else if (tabClass == OverviewFragment.class) {
            label = AppContext.getString(R.string.Overview);
        }
        return label;
    }

    /**
     * Read by TabsAdapter.getPageTitle. HomeFragment and empty positions get an empty title.
     */
    public CharSequence getTabTitle(int position) {
        String title = "";
        Class<?> tabClass = tabClasses.get(position);
        if (tabClass == TimelineFragment.class) {
            title = AppContext.getString(R.string.Conversations);
        } else if (tabClass == ContactListFragment.class) {
            title = AppContext.getString(R.string.Contacts);
        } else if (tabClass == CalendarFragment.class) {
            title = AppContext.getString(R.string.Meetings);
        } else if (tabClass == MyInternalProfileFragment.class) {
            title = AppContext.getString(R.string.Account);
        } else if (tabClass == OverviewFragment.class) {
            title = AppContext.getString(R.string.Overview);
        } 
        return title;
    }

    /**
     * Only the HomeFragment tab gets wl_tab_home; every other position, including empty ones, gets
     * wl_tab_custom.
     */
    public int getTabLayout(int position) {
        Class<?> tabClass = tabClasses.get(position);
        if (tabClass == com.belrazo.mepsdk.internal.landing.HomeFragment.class) { // Home tab
            return R.layout.wl_tab_home;
        }
        return R.layout.wl_tab_custom;
    }

    /**
     * Each row is inflated from menu_item_home_fab. ArrayAdapter first binds the Integer's text
     * into android.R.id.text1, and getView then replaces that text for known ids.
     */
    static class MenuItemAdapter extends ArrayAdapter<Integer> {
        public MenuItemAdapter(Context context) {
            super(context, R.layout.menu_item_home_fab, android.R.id.text1);
        }

        /**
         * Measures every row with no size limit and returns the widest measured width in pixels,
         * or 0 for an empty adapter. Rows are inflated against a throwaway FrameLayout so their
         * layout params resolve.
         */
        int measureMaxWidth() {
            int maxWidth = 0;
            View view;
            FrameLayout container = new FrameLayout(getContext());
            // Mode 0 is MeasureSpec.UNSPECIFIED, so each row reports its natural width.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(0, 0);
            int desiredHeight = View.MeasureSpec.makeMeasureSpec(0, 0);
            int itemType, prevType = 0;
            view = null;
            for(int i = 0; i < getCount(); i ++) {
                // A view is passed back for reuse only while the view type matches the previous
                // row's. With a single view type, prevType stays 0 and one view is reused for
                // every row.
                itemType = super.getItemViewType(i);
                if (itemType != prevType) {
                    view = null;
                    prevType = itemType;
                }
                view = getView(i, view, container);
                view.measure(desiredWidth, desiredHeight);
                int width = view.getMeasuredWidth();
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
            return maxWidth;
        }



        @Override
        public long getItemId(int position) {
            // The item value itself is the id, so duplicate values share an id.
            return getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The text depends on the item's value, not its position: an item of value 1 shows
            // Start_Meet wherever it sits. A value with no case, such as 2, keeps the text
            // ArrayAdapter bound, which is the number.
            int itemId = getItem(position);
            View view = super.getView(position, convertView, parent);
            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            switch(itemId) {
                case 4:
                    tv.setText(R.string.Menu_Invite_Internal_User);
                    break;
                case 3:
                    tv.setText(R.string.Menu_Invite_Client);
                    break;
                case 5:
                    tv.setText(R.string.New_Conversation);
                    break;
                case 1:
                    tv.setText(R.string.Start_Meet);
                    break;
                case 0:
                    tv.setText(R.string.schedule_meet);
                    break;

            }
            return view;
        }

    }

    /**
     * Rebuilds tabClasses from scratch and refreshes the cached flags, even in lite mode, where
     * only tab 0 is added. Otherwise tabs follow a fixed order: Overview at 1, then from 2 on Home
     * if any invite or meet flag is set, then Calendar or Contacts, then the profile. For example,
     * with no invite or meet flags and both meet and calendar enabled, positions 0 to 3 are
     * Timeline, Overview, Calendar and profile.
     */
    public void loadTabs( boolean isLite) {
        this.isLite = isLite;
        tabClasses.clear();
        // tab 0 is always the home tab
        tabClasses.put(0, TimelineFragment.class);

        hasInviteTab = MepClientHelper.canInviteInternal();
        hasClientInviteTab = MepClientHelper.canInviteClient();
        hasConversationTab = MepClientHelper.hasActiveSession();
        // If the config is null, the meet and calendar flags keep their previous values.
        if (BelrazoCore.getInstance().getOrgConfig() != null) {
            hasStartMeetTab = BelrazoCore.getInstance().getOrgConfig().canStartMeet();
            hasScheduleMeetTab = BelrazoCore.getInstance().getOrgConfig().canScheduleMeet();
            meetEnabled = BelrazoCore.getInstance().getOrgConfig().isMeetEnabled();
            calendarEnabled = BelrazoCore.getInstance().getOrgConfig().isCalendarEnabled();
        }

        // Starts at 2 because positions 0 and 1 are taken. nextTabIndex++ keeps the keys
        // contiguous, so getTabCount matches the highest position plus one.
        int nextTabIndex = 2;
        if (!isLite) {
            // tab 1 is always for overview
            tabClasses.put(1, OverviewFragment.class);
            if (hasInviteOrMeetTabs()) {
                tabClasses.put(nextTabIndex++, com.belrazo.mepsdk.internal.landing.HomeFragment.class);
            }

            // Calendar needs both meet and calendar enabled. Otherwise Contacts appears only if a
            // current user exists and can view contacts, so neither tab may be present.
            if (meetEnabled && calendarEnabled) {
                tabClasses.put(nextTabIndex++, CalendarFragment.class);
            } else {
                Assignee currentUser = SessionManager.getInstance().getCurrentUser();
                if (currentUser != null && currentUser.canViewContacts()) {
                    tabClasses.put(nextTabIndex++, ContactListFragment.class);
                }
            }
            // In full mode the profile tab is always last.
            tabClasses.put(nextTabIndex++, MyInternalProfileFragment.class);
        }
    }

    /**
     * Checks each cached flag against its live source, in the order loadTabs reads them, and
     * returns true at the first difference, so later sources are not queried. With a null org
     * config the four meet and calendar flags are not compared, just as loadTabs then leaves them
     * unchanged. It reports a change even when the tab set would stay the same, for example in
     * lite mode.
     */
    public boolean isTabChanged() {
        boolean canInviteInternal = MepClientHelper.canInviteInternal();
        Log.d("TabsProvider", "isTabChanged: invite internal, old={}, new={}", canInviteInternal, hasInviteTab);
        if (hasInviteTab != canInviteInternal) {
            return true;
        }
        boolean canInviteClient = MepClientHelper.canInviteClient();
        Log.d("TabsProvider", "isTabChanged: invite client, old={}, new={}", canInviteClient, hasClientInviteTab);
        if (hasClientInviteTab != canInviteClient) {
            return true;
        }
        boolean hasNewSession = MepClientHelper.hasActiveSession();
        Log.d("TabsProvider", "isTabChanged: new conversation, old={}, new={}", hasNewSession, hasConversationTab);
        if (hasConversationTab != hasNewSession) {
            return true;
        }

        if (BelrazoCore.getInstance().getOrgConfig() != null) {
            boolean hasStartMeet = BelrazoCore.getInstance().getOrgConfig().canStartMeet();
            Log.d("TabsProvider", "isTabChanged: start meet, old={}, new={}", hasStartMeet, hasStartMeetTab);
            if (hasStartMeetTab != hasStartMeet) {
                return true;
            }

            boolean hasScheduleMeet = BelrazoCore.getInstance().getOrgConfig().canScheduleMeet();
            Log.d("TabsProvider", "isTabChanged: schedule meet, old={}, new={}", hasScheduleMeet, hasScheduleMeetTab);
            if (hasScheduleMeetTab != hasScheduleMeet) {
                return true;
            }
            boolean isMeetEnabl = BelrazoCore.getInstance().getOrgConfig().isMeetEnabled();
            Log.d("TabsProvider", "isTabChanged: meet enabled, old={}, new={}", isMeetEnabl, meetEnabled);
            if (meetEnabled != isMeetEnabl) {
                return true;
            }

            boolean isCalendarEnabled = BelrazoCore.getInstance().getOrgConfig().isCalendarEnabled();
            Log.d("TabsProvider", "isTabChanged: calendar enabled, old={}, new={}", isCalendarEnabled, calendarEnabled);
            if (calendarEnabled != isCalendarEnabled) {
                return true;
            }
        }
        return false;
    }


}
