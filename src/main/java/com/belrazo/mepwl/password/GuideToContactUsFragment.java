/*
 * Shows the contact-us guide of the forgot-password flow: a title saying the user has no account,
 * with the org's brand name when it has one, and a continue button that asks the host to open
 * contact us for the domain. onViewCreated reads the domain argument and finds the title view, and
 * onStart, which runs after it, uses both, so that order must hold. With no domain the current org
 * is used at once; otherwise the org is fetched for the domain.
 */
package com.belrazo.mepwl.password;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepwl.R;

public class GuideToContactUsFragment extends BaseFragment2 {
    private TextView titleView;
    private String domain;

    /**
     * The domain is read back from the arguments in onViewCreated, so it survives recreation of
     * the fragment.
     */
    public static GuideToContactUsFragment newInstance(String domain) {
        GuideToContactUsFragment fragment = new GuideToContactUsFragment();
        Bundle args = new Bundle();
        args.putString("domain", domain);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_to_contact_us, container, false);
    }


    @Override
    public void onStart() {
        super.onStart();
        if (TextUtils.isEmpty(this.domain)) {
            this.showAccountMessage(BelrazoCore.getInstance().getOrgManager().getCurrentOrg());
        } else {
            // The fetch answers later, so the result is dropped once the fragment is no longer
            // added; a failed fetch leaves the title as the layout set it.
            BelrazoCore.getInstance().getOrgManager().fetchOrg(this.domain, new Callback<OrgEntity>() {
                @Override
                public void onCompleted(OrgEntity orgEntity) {
                    if (!GuideToContactUsFragment.this.isAdded()) {
                        return;
                    }
                    GuideToContactUsFragment.this.showAccountMessage(orgEntity);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                }
            });
        }
    }

    private void showAccountMessage(OrgEntity orgEntity) {
        //show orgBranded name
        String brandName = orgEntity.getBrandNameOrg();
        // An empty or missing brand name falls back to the generic message; otherwise the name
        // fills the placeholder of the branded message.
        String s = TextUtils.isEmpty(brandName) ? this.getString(R.string.You_dont_have_an_account_yet) : this.getString(R.string.You_dont_have_an_account_on_x_yet, new Object[]{brandName});
        this.titleView.setText(s);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_guide_to_contact_us);
        toolbar.setNavigationIcon(R.drawable.mep_btn_back);
        toolbar.setTitle(null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GuideToContactUsFragment.this.getActivity() != null) {
                    // Back goes through the activity's onBackPressed, which in
                    // ForgotPasswordActivity returns the guide screens to the send-link screen.
                    GuideToContactUsFragment.this.getActivity().onBackPressed();
                }

            }
        });

        this.titleView = (TextView) view.findViewById(R.id.tv_guide_to_contact_us_title);
        if (this.getArguments() != null) {
            this.domain = this.getArguments().getString("domain");
        }

        Button continueButton = (Button) view.findViewById(R.id.btn_guide_to_contact_us_continue);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With any other host, the button does nothing.
                if (GuideToContactUsFragment.this.getActivity() instanceof ForgotPasswordView) {
                    ((ForgotPasswordView) GuideToContactUsFragment.this.getActivity()).openContactUs(GuideToContactUsFragment.this.domain);
                }

            }
        });
    }
}
