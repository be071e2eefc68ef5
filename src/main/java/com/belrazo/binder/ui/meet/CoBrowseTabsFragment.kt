/*
 * Shows the visible co-browse tabs in a two-column grid and turns user actions into presenter
 * calls. Tapping a tab selects it, and closing a tab removes it or, for the last one, asks before
 * stopping the session. The Add menu item opens a screen for a new tab. The fragment is the
 * presenter's view: the presenter is created in onCreate, attached in onViewCreated once the
 * adapter exists, detached in onDestroyView and cleaned up in onDestroy. The presenter calls back
 * through refreshTabs and finishView, and the host activity finishes on those calls or when the
 * add-tab screen returns RESULT_OK.
 */
package com.belrazo.binder.ui.meet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.belrazo.binder.common.base.BaseFragment2
import com.belrazo.binder.common.settings.AppSettings
import com.belrazo.binder.ui.app.AppContext
import com.belrazo.binder.ui.common.ConfirmDialog
import com.belrazo.binder.ui.common.MXStackActivity
import com.belrazo.binder.ui.util.FragmentLauncher
import com.belrazo.mepsdk.R
import com.belrazo.mxcb.BrowserTab

class CoBrowseTabsFragment : BaseFragment2(), CoBrowseTabsView {

    companion object {
        private const val REQUEST_CODE_NEW_TAB = 219
        private const val DIALOG_TAG_STOP = "stop_co-browse_dialog"
    }

    private lateinit var presenter: CoBrowseTabsPresenter
    private lateinit var adapter: CoBrowseTabAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate rather than with the view, so it survives view recreation;
        // initialize registers it on the EventBus until cleanup in onDestroy.
        presenter = CoBrowseTabsPresenterImpl(LiveMeetManager.getInstance().coBrowse)
        presenter.initialize(null)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_cobrowse_tabs, menu)

        val item: MenuItem = menu.findItem(R.id.menu_item_add)
        val title = SpannableString(getString(R.string.Add))
        // The span runs from 0 to the full length, so the whole Add title is drawn in the accent
        // color.
        title.setSpan(ForegroundColorSpan(AppSettings.getInstance().getAccentColor()), 0, title.length, 0)
        item.title = title
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_cobrowse_tabs, container, false)
        return view;
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.cleanup()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the presenter's view reference, so events arriving while no view exists become
        // no-ops instead of touching a destroyed adapter.
        presenter.detachView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (android.R.id.home == id) {
            // The home button closes the whole host activity rather than going back within it.
            getHostActivity()?.finish()
            return true
        } else if (R.id.menu_item_add == id) {
            openAddTab()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val toolbar = view.findViewById<View>(R.id.cobrowse_tabs_toolbar) as Toolbar
        val activity = getHostActivity() as AppCompatActivity?
        activity?.setSupportActionBar(toolbar)
        // Without this call onCreateOptionsMenu is never invoked and the Add item would not
        // appear.
        setHasOptionsMenu(true)

        val recyclerView = view.findViewById<View>(R.id.cobrowse_tabs_recycler_view) as RecyclerView
        recyclerView.setLayoutManager(GridLayoutManager(context, 2))

        adapter = CoBrowseTabAdapter(object : ControlEventSource {
            override fun addListener(tab: BrowserTab) {
                presenter.selectTab(tab)
            }

            override fun removeListener(tab: BrowserTab) {
                // Closing the last tab stops the whole co-browse session
                if (adapter.tabs.size == 1) {
                    showStopDialog()
                } else {
                    presenter.removeTab(tab)
                }

            }
        });
        recyclerView.setAdapter(adapter)
        // The initial list is set before attachView, so the adapter is populated before any
        // presenter refresh can arrive.
        adapter.tabs = presenter.getTabs()

        // Attached only after the lateinit adapter is assigned, because refreshTabs reads it and
        // would throw UninitializedPropertyAccessException if called earlier.
        presenter.attachView(this)
    }

    private fun openAddTab() {
        val arguments = Bundle()
        // The result comes back to onActivityResult under REQUEST_CODE_NEW_TAB.
        arguments.putBoolean("open_url", true);
        FragmentLauncher.launchForResult(
                getHostActivity(), this,
                REQUEST_CODE_NEW_TAB,
                MXStackActivity::class.java,
                StartCoBrowseFragment::class.java.name,
                arguments
        )
    }

    private fun showStopDialog() {
        val activity = getHostActivity()
        // With no host activity there is nothing to build the dialog on, so no prompt is shown.
        if (activity == null) {
            return
        }
        val builder = ConfirmDialog.ConfirmDialogBuilder(activity)
        builder.setTitle(R.string.Stop_cobrowsing)
                .setMessage(R.string.Any_unsaved_changes_on_the_webpage_will_be_lost)
                .setPositiveButton(R.string.Stop, this, AppContext.getColor(R.color.warning_red))
                .setNegativeButton(R.string.Cancel, this)
        showDialog(builder.create(), DIALOG_TAG_STOP)
    }

    override fun refreshTabs() {
        adapter.tabs = presenter.getTabs()
        // A full rebind is used because getTabs returns a freshly filtered list each time, leaving
        // no per-item change information.
        adapter.notifyDataSetChanged()
    }

    override fun finishView() {
        getHostActivity()?.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes leave the screen open.
        if (requestCode == REQUEST_CODE_NEW_TAB && resultCode == Activity.RESULT_OK) {
            getHostActivity()?.finish()
        }
    }

    override fun onClickPositive(dialog: ConfirmDialog?) {
        // Any other dialog, or a null one, falls through to the base class handling.
        if (DIALOG_TAG_STOP == dialog?.tag) {
            presenter.stopCoBrowse()
        } else {
            super.onClickPositive(dialog)
        }
    }
}
