/*
 * Lists the portals passed in its arguments and lets the user open one or ask to try another
 * portal. newInstance stores an identity and a list of portal strings. onCreate hands that list to
 * a YourPortalsPresenter, and onViewCreated loads the presenter's portals into a
 * PortalListAdapter, which reports taps back through onPortalClicked. An empty result switches the
 * screen to a not-found message and hides both the list and the try-different group. The presenter
 * receives the view only at the end of onViewCreated, after the list is filled.
 */
package com.belrazo.mepwl.login;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.common.feature.FeatureFlags;
import com.belrazo.binder.common.settings.AppSettings;
import com.belrazo.binder.common.base.BaseMvpFragment;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.ui.util.ActivityStack;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.util.MeetLauncher;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class YourPortalsFragment extends BaseMvpFragment<YourPortalsPresenter> implements PortalClickListener {

    private YourPortalsPresenter presenter;
    private PortalListAdapter adapter;
    private Group tryDifferentGroup;
    private RecyclerView portalsList;

    private String getIdentity() {
        if (getArguments() == null) {
            return "";
        }
        return getArguments().getString("identity", "");
    }

    private ArrayList<String> getPortals() {
        // Without arguments this returns null, and onCreate passes that result straight to
        // presenter.initialize.
        if (super.getArguments() == null) {
            return null;
        }
        return getArguments().getStringArrayList("portals");
    }

    /**
     * The keys written here are the ones getIdentity and getPortals read back. Storing them as
     * fragment arguments keeps them across fragment recreation.
     */
    public static YourPortalsFragment newInstance(String identity, ArrayList<String> portals) {
        YourPortalsFragment fragment = new YourPortalsFragment();
        Bundle args = new Bundle();
        args.putString("identity", identity);
        args.putStringArrayList("portals", portals);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPortalClicked(OrgEntity portal) {
        Log.d("YourPortalsFragment", "onPortalClicked: ");
        // With multi-account on and a session already active, the add-account screen is finished
        // and the portal opens through MeetLauncher. Otherwise the onboarding activity is finished
        // through ActivityStack and a new one is started for the chosen domain.
        if (FeatureFlags.isMultiAccountEnabled() && SdkSession.isLoggedIn()) {
            ActivityStack.getInstance().finishActivity(AddAccountActivity.class);
            MeetLauncher.launch(getContext(), portal.getOrgDomain(), true);
        } else {
            ActivityStack.getInstance().finishActivity(OnBoardingActivity.class);
            startActivity(OnBoardingActivity.createIntent(getContext(), portal.getOrgDomain(), null, null, true, true, null, null, true));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created and initialized here, so presenter.getPortals is ready when onViewCreated builds
        // the list.
        presenter = new YourPortalsPresenter();
        presenter.initialize(getPortals());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_your_portals, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.your_portals_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getHostActivity may be null, so back is forwarded only while a host exists.
                if (getHostActivity() != null) {
                    getHostActivity().onBackPressed();
                }
            }
        });

        TextView title = view.findViewById(R.id.your_portals_title);
        TextView subtitle = view.findViewById(R.id.tv_your_portals_subtitle);
        tryDifferentGroup = view.findViewById(R.id.group_try_diff);

        portalsList = view.findViewById(R.id.rv_portals);
        portalsList.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Example: with three items, positions 0 and 1 get the divider offset and position
                // 2 gets none.
                if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                    outRect.setEmpty(); //no decoration for last item.
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        };
        itemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.portal_list_divider));
        portalsList.addItemDecoration(itemDecoration);
        portalsList.setNestedScrollingEnabled(false);
        adapter = new PortalListAdapter(getContext(), this);
        portalsList.setAdapter(adapter);

        // The empty check decides the title, subtitle and visibility. The adapter receives the
        // list in both cases.
        List<OrgEntity> portals = presenter.getPortals();
        if (portals.isEmpty()) {
            title.setText(R.string.no_portals_found);
            subtitle.setText(R.string.could_not_find_any_portal_urls);
            portalsList.setVisibility(View.GONE);
            tryDifferentGroup.setVisibility(View.GONE);
        } else {
            title.setText(R.string.your_portals);
            // The identity from the arguments is formatted into the subtitle text.
            subtitle.setText(getString(R.string.your_portals_subtitle, getIdentity()));
            portalsList.setVisibility(View.VISIBLE);
            tryDifferentGroup.setVisibility(View.VISIBLE);
        }
        adapter.addPortals(portals);

        TextView tryDifferent = view.findViewById(R.id.tv_try_diff);
        // Tinted with the app's branding color. A tap is forwarded only when the host activity
        // implements PortalsNavigator; otherwise it does nothing.
        tryDifferent.setTextColor(AppSettings.getInstance().getBrandingColor());
        tryDifferent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getHostActivity() instanceof PortalsNavigator) {
                    ((PortalsNavigator) getHostActivity()).onTryAnotherPortal();
                }
            }
        });

        // Attached last, once the adapter and all views are in place.
        presenter.attachView(this);
    }
}
