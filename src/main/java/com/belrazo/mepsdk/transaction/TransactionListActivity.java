/*
 * Hosts the transaction screens in one container, R.id.layout_fragment, stacking list, summary,
 * closed, filter and result fragments on the back stack, and shows a bar for transactions being
 * processed. Listener objects created here route each fragment's requests back to this activity,
 * which adds the next fragment; they are set again after recreation. Filter changes flow from the
 * filter fragment to the list or the summary. Leaving a result fragment hands its results back to
 * the filter fragment. A TransactionListPresenter drives updateProcessView, and back-stack changes
 * notify it when a list or summary screen is on top again.
 */
package com.belrazo.mepsdk.transaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.closed.TransactionClosedFragment;
import com.belrazo.mepsdk.transaction.filter.FilterCondition;
import com.belrazo.mepsdk.transaction.filter.TransactionFilterFragment;
import com.belrazo.mepsdk.transaction.summary.TransactionSummaryFragment;
import com.belrazo.mepsdk.widget.ProgressLineView;
import com.belrazo.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransactionListActivity extends BaseActivity implements TransactionListView, View.OnClickListener {
    public static final String TAG = TransactionListActivity.class.getName();

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK only for a non-Activity context, since Android requires a new
     * task when an activity is started from outside one.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, TransactionListActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private TransactionListPresenter presenter;
    private TransactionListFragment listFragment;
    private TransactionFilterFragment filterFragment;
    private TransactionSummaryFragment summaryFragment;

    private View processLayout;
    private ImageView errorIcon;
    private TextView tryAgainView;
    private TextView processInfoView;
    private ProgressLineView progressView;

    /**
     * Any message hides the process bar. updateProcessView posts message 0 after a failure, and
     * onClick cancels it on retry.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            processLayout.setVisibility(View.GONE);
        }
    };


    /**
     * Wires the summary fragment's listener and does nothing while there is no summary fragment. A
     * filter opened from the summary carries arg_closed true, which makes showFilterResults route
     * its changes to the summary rather than the list.
     */
    private void showSummary() {
        if (summaryFragment == null) return;
        summaryFragment.setListener(new TransactionSummaryFragment.SummaryListener() {
            @Override
            public void onShowClosedTransactions() {
                Fragment closedFragment = new TransactionClosedFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment,closedFragment, TransactionClosedFragment.TAG).addToBackStack(TransactionResultFragment.TAG).commit();
                Bundle args = new Bundle();
                args.putBoolean("arg_closed", true);
                closedFragment.setArguments(args);
            }

            @Override
            public void onShowFilter(List<FilterCondition> items) {
                filterFragment = new TransactionFilterFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, filterFragment, TransactionFilterFragment.TAG).addToBackStack(TransactionFilterFragment.TAG).commit();
                Bundle args = new Bundle();
                args.putBoolean("arg_closed", true);
                // The conditions travel as a Serializable, so the List passed in must be a
                // serializable implementation such as ArrayList, or the cast throws.
                args.putSerializable("arg_transaction_filter", (Serializable)items);
                filterFragment.setArguments(args);

                showFilterResults();
            }

        });

    }

    private void showFilterResults() {
        // Filter changes from this filter fragment go to the list fragment, or to the summary when
        // it was opened from the summary ("arg_closed"). Showing results opens a result fragment
        // in the container.
        if (filterFragment == null) return;
        Bundle filterArgs = filterFragment.getArguments();
        // Read once when the listener is set, so argument changes made later do not switch the
        // route.
        final boolean fromSummary = filterArgs != null && filterArgs.getBoolean("arg_closed");
        filterFragment.setFilterListener(new TransactionFilterFragment.FilterListener() {
            @Override
            public void onFilterChanged(ArrayList<FilterCondition> conditionList) {
                if (fromSummary) {
                    if (summaryFragment != null) {
                        summaryFragment.updateFilter(conditionList);
                    }
                } else if (listFragment !=null) {
                    listFragment.setFilterItems(conditionList);
                }
            }

            @Override
            public void onShowResults(Bundle args) {
                Fragment resultFragment = new TransactionResultFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment,resultFragment, TransactionResultFragment.TAG).addToBackStack(TransactionResultFragment.TAG).commit();
                resultFragment.setArguments(args);
            }
        });
    }

    /**
     * Moves the process bar up by offset pixels. The list fragment reports offsets through
     * onProcessOffset.
     */
    public void setProcessOffset(int offset) {
        processLayout.setTranslationY(-offset);
    }

    @Override
    public void updateProcessView(int all, int success, int failure) {
        Log.d(TAG, "updateProcessView " + all + " - " + success + " - " + failure);
        if (all <= 0) {
            processLayout.setVisibility(View.GONE);
        } else if (all == success) {
            processLayout.setVisibility(View.GONE);
        } else {
            processLayout.setVisibility(View.VISIBLE);

            int processed = success + failure;
            if (processed < all) {
                errorIcon.setVisibility(View.GONE);
                tryAgainView.setVisibility(View.GONE);
                processInfoView.setText(R.string.Processing_transactions);
                progressView.setProgress((float)processed / (float) all);
            } else {
                if (success == all) {
                    processLayout.setVisibility(View.GONE);
                } else if (failure > 0) {
                    errorIcon.setVisibility(View.VISIBLE);
                    tryAgainView.setVisibility(View.VISIBLE);
                    processInfoView.setText(getString(R.string.Failed_processing_out_of, failure, all));
                    progressView.setProgress(0f);

                    // hide the try again action and progress layout automatically after 5 seconds.
                    handler.sendEmptyMessageDelayed(0, 5000);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> ftList = fm.getFragments();
        int ftCount = ftList.size();
        if (ftCount <= 1) {
            if (listFragment != null) {
                listFragment.handleBack();
            }
        } else {
            Fragment topFt = ftList.get(ftCount - 1);
            if ((topFt instanceof TransactionFilterFragment)) {
            } else if (topFt instanceof TransactionResultFragment) {
                if (filterFragment !=null) {
                    Bundle args = topFt.getArguments();
                    filterFragment.setResult(args.getInt("arg_request_code"), ((TransactionResultFragment)topFt).getFilterResults());
                }
            }
            fm.popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        // Retry also cancels the pending 5-second auto-hide from the last failure.
        if (v.getId() == R.id.tv_try_again) {
            if (presenter != null) {
                presenter.onRetry();
                handler.removeMessages(0);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mep_activity_transaction_list);

        processLayout = findViewById(R.id.layout_process);
        errorIcon = (ImageView)findViewById(R.id.iv_error);
        tryAgainView = (TextView)findViewById(R.id.tv_try_again);
        tryAgainView.setOnClickListener(this);
        processInfoView = (TextView)findViewById(R.id.tv_process_info);
        progressView = (ProgressLineView)findViewById(R.id.progressLineView);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // When the list or summary is on top again, the presenter is notified. Any other screen on
        // top gets updateProcessView(0, 0, 0), which hides the process bar.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment curFragment = fragmentManager.findFragmentById(R.id.layout_fragment);
                if (curFragment instanceof TransactionListFragment ||
                        curFragment instanceof TransactionSummaryFragment) {
                    if (presenter != null) {
                        presenter.onBackStackChanged();
                    }
                } else {
                    updateProcessView(0,0,0);
                }
            }
        });

        // After recreation the fragment manager already holds the restored fragments. The fields
        // are filled from it, and the filter and summary listeners are set again on those
        // instances.
        if (savedInstanceState!=null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof TransactionListFragment) {
                        listFragment = (TransactionListFragment)fragment;
                    } else if (fragment instanceof TransactionFilterFragment) {
                        filterFragment = (TransactionFilterFragment)fragment;
                    } else if (fragment instanceof TransactionSummaryFragment) {
                        summaryFragment = (TransactionSummaryFragment)fragment;
                    }
                }
                showFilterResults();
                showSummary();
            }
        } else {
            // A new list fragment is added only when the container is empty. It goes on the back
            // stack too, so onBackPressed counts it as the bottom entry.
            if (fragmentManager.findFragmentById(R.id.layout_fragment) == null) {
                listFragment = new TransactionListFragment();
                Bundle args = new Bundle();
                listFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment,listFragment, TransactionListFragment.TAG).addToBackStack(TransactionListFragment.TAG).commit();
            }
        }

        // Set on fresh and restored list fragments alike. Adding a filter opens the closed
        // fragment, confirming opens and wires a filter fragment with the conditions, and showing
        // the summary opens and wires a summary fragment.
        if (listFragment != null) {
            listFragment.setListener(new TransactionListFragment.Listener() {
                @Override
                public void onAddFilter() {
                    Fragment closedFragment = new TransactionClosedFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment,closedFragment, TransactionClosedFragment.TAG).addToBackStack(TransactionResultFragment.TAG).commit();
                }

                @Override
                public void onFilterConfirmed(List<FilterCondition> items) {
                    filterFragment = new TransactionFilterFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, filterFragment, TransactionFilterFragment.TAG).addToBackStack(TransactionFilterFragment.TAG).commit();
                    Bundle args = new Bundle();
                    // No arg_closed is set here, so this filter's changes go back to the list
                    // fragment.
                    args.putSerializable("arg_transaction_filter", (Serializable)items);
                    filterFragment.setArguments(args);

                    showFilterResults();
                }

                @Override
                public void onShowSummary() {
                    summaryFragment = new TransactionSummaryFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, summaryFragment, TransactionSummaryFragment.TAG).addToBackStack(TransactionResultFragment.TAG).commit();

                    showSummary();
                }

                @Override
                public void onProcessOffset(int offset) {
                    setProcessOffset(offset);
                }
            });
        }

        // A new presenter is created on every onCreate and attached after initialize. onDestroy
        // cleans it up and clears the field, so later retries and back-stack events skip it.
        presenter = new TransactionPresenterImpl();
        presenter.initialize(null);
        presenter.attachView(this);

    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts as back, and the item still goes to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
