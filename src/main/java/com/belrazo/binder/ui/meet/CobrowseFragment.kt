/*
 * Hosts a co-browse session's shared content view inside the fragment, and drives the annotation
 * toolbar and the controller picker around it. onCreate builds a CobrowsePresenterImpl over the
 * meeting's co-browse session. onViewCreated binds the views, moves the session's content view
 * into the container with the activity as its context, wires the click handlers, and then calls
 * attachView. Button clicks and roster choices go to the presenter, and session events come back
 * through onTabSelected, onTabClosed and onTabsLoaded. selectedButton is the only toolbar state,
 * and both the click handlers and onTabClosed read and change it.
 */
package com.belrazo.binder.ui.meet

import android.content.MutableContextWrapper
import android.graphics.ColorFilter
import android.graphics.LightingColorFilter
import android.graphics.Rect
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import com.belrazo.binder.common.base.BaseFragment2
import com.belrazo.binder.common.settings.AppSettings
import com.belrazo.binder.model.entity.CoBrowseTab as SessionRoster
import com.belrazo.binder.ui.app.AppContext
import com.belrazo.binder.ui.common.ConfirmDialog
import com.belrazo.binder.ui.common.MXStackActivity
import com.belrazo.binder.ui.util.DisplayNames
import com.belrazo.binder.ui.util.FragmentLauncher
import com.belrazo.binder.ui.util.SnackbarUtil
import com.belrazo.mepsdk.R

class CobrowseFragment : BaseFragment2(), CobrowseView {

    // content view
    private lateinit var container: CoordinatorLayout

    // control panel
    private lateinit var penButton: ImageView
    private lateinit var arrowButton: ImageView
    private lateinit var eraserButton: ImageView
    private lateinit var tabsButton: ImageView

    // viewer panel
    private lateinit var presenterGroup: View
    private lateinit var viewerGroup: View

    private lateinit var presenterName: TextView
    private lateinit var viewerName: TextView
    private lateinit var presenterDropdown: ImageView

    /**
     * At most one of the pen, arrow or eraser buttons is highlighted at a time, and null means
     * none is highlighted.
     */
    private var selectedButton: ImageView? = null

    private lateinit var presenter: CobrowsePresenter

    /**
     * Recomputed on every read from the top edge of the window's visible display frame. It needs
     * the fragment to be attached, because activity is dereferenced with !!.
     */
    private val statusBarHeight: Int
        get() {
            val frame = Rect()
            activity!!.window.decorView.getWindowVisibleDisplayFrame(frame)
            return frame.top
        }

    /**
     * Holds no state: a button's highlight depends only on which of two filters goes on the icon
     * and which goes on the background.
     */
    private class ColorFilterHelper {
        fun setSelected(view: ImageView, selected: Boolean) {
            applyBrandTint(view, selected)
        }

        /**
         * A selected button gets the dark filter on its icon and the brand filter on its
         * background, and an unselected button gets the same pair swapped.
         */
        private fun applyBrandTint(view: ImageView, selected: Boolean) {
            // apply branding color
            var brandFilter = AppSettings.getInstance().enabledColorFilter
            if (selected) {
                val darkFilter = getDarkFilter()
                applyFilters(view, darkFilter, brandFilter)
            } else {
                applyFilters(view, brandFilter, getDarkFilter())
            }
        }

        /**
         * The background is dereferenced without a check, so every button passed here needs a
         * background drawable in the layout.
         */
        private fun applyFilters(view: ImageView, filter: ColorFilter, bgFilter: ColorFilter) {
            view.colorFilter = filter
            view.background.colorFilter = bgFilter
        }
    }

    /**
     * Works as a single-selection toggle. Pressing the highlighted button clears it, and pressing
     * another button first un-highlights the old one. Example: pen is selected and arrow is
     * pressed, so pen is set unselected, arrow is set selected, and selectedButton becomes arrow.
     */
    private fun selectButton(btn: ImageView) {
        if (selectedButton === btn) {
            // deselect
            helper.setSelected(btn, false)
            selectedButton = null
            return
        }
        if (selectedButton != null) {
            helper.setSelected(selectedButton!!, false)
        }
        helper.setSelected(btn, true)
        selectedButton = btn
    }

    /**
     * Returns quietly when the fragment is detached. The fragment is the listener for both dialog
     * buttons, so a confirmed choice comes back through onClickPositive.
     */
    private fun showEraseAllDialog() {
        val activity = this.activity ?: return
        val dialog = ConfirmDialog.ConfirmDialogBuilder(activity)
            .setTitle(R.string.Erase_all_annotations)
            .setMessage(R.string.This_will_erase_annotations_made_by_all_participants_)
            .setPositiveButton(R.string.ERASE_ALL, this, AppContext.getColor(R.color.mxColorDanger))
            .setNegativeButton(R.string.Cancel, this)
            .build()
        // This tag must match the string checked in onClickPositive, or the confirmation does
        // nothing.
        super.showDialog(dialog, "erase_all_dialog")
    }

    /**
     * Each menu item id is a position in the tabs list captured here, so a click maps back to this
     * same list even if participants change while the menu is open.
     */
    private fun showRosterMenu() {
        val menu = PopupMenu(context, presenterGroup)
        val m = menu.menu
        val tabs = presenter.getTabs()
        val selectedRoster = presenter.getSelectedTab()

        val size = tabs.size
        if (size > 0) {
            for (i in 0 until size) {
                val roster = tabs[i]
                val isMyself = roster.isMyself
                var name = DisplayNames.getDisplayName(roster)
                if (isMyself) {
                    name = getString(R.string.x_You, name)
                }
                // The selection is matched by participantId, so a new roster object for the
                // current controller still gets the check mark.
                if (roster.participantId == selectedRoster.participantId) {
                    name = "\u2713 $name"
                }
                m.add(0, i, 0, name)
            }
        }

        // Choosing an entry hands control to that participant through the presenter, and returning
        // true consumes the click.
        menu.setOnMenuItemClickListener { item ->
            presenter.addTab(tabs[item.itemId])
            true
        }

        // hook for PopupMenu dismissed event
        menu.setOnDismissListener { presenterDropdown.rotation = 0f }
        menu.show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cobrowse, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with presenter.initialize in onCreate: cleanup drops the session listener and
        // unregisters from the event bus.
        presenter.cleanup()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // unbind view
        container.removeAllViews()
        // The session's content view outlives this fragment's views. Pointing its wrapper back at
        // the application context keeps it from holding the destroyed activity, and onViewCreated
        // sets the activity again.
        val ctx = presenter.getTabContainer().context
        if (ctx is MutableContextWrapper) {
            ctx.baseContext = ctx.baseContext.applicationContext
        }
        // After this, session callbacks reach the presenter but find no view, so nothing touches
        // the unbound widgets.
        presenter.detachView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // content view
        this.container = view.findViewById(R.id.cobrowse_content_group)

        // control panel
        penButton = view.findViewById(R.id.cobrowse_ctrl_pen)
        arrowButton = view.findViewById(R.id.cobrowse_ctrl_arrow)
        eraserButton = view.findViewById(R.id.cobrowse_ctrl_eraser)
        tabsButton = view.findViewById(R.id.cobrowse_ctrl_tabs)

        // viewer panel
        presenterGroup = view.findViewById(R.id.cobrowse_presenter_presenter_group)
        presenterName = view.findViewById(R.id.cobrowse_presenter_presenter_name)
        presenterDropdown = view.findViewById(R.id.cobrowse_presenter_dropdown)

        viewerGroup = view.findViewById(R.id.cobrowse_viewer_presenter_group)
        viewerName = view.findViewById(R.id.cobrowse_viewer_presenter_name)

        // The content view belongs to the session and is reused each time the view is recreated.
        // Its wrapper context is rebased onto the current activity before the view is added here.
        val contentView = presenter.getTabContainer()
        val ctx = contentView.context
        if (ctx is MutableContextWrapper) {
            val activity = this.activity
            if (activity != null) {
                ctx.baseContext = activity
            }
        }

        // add content view
        container.removeAllViews()
        // The container is cleared first, so the content view is never added twice. It is then
        // added at full size.
        val params = CoordinatorLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        container.addView(contentView, params)

        // set status bar height to margin-top
        val lp = container.layoutParams as ConstraintLayout.LayoutParams
        // The cast assumes the container's parent is a ConstraintLayout. The top margin places the
        // content below the status bar.
        lp.topMargin = statusBarHeight
        container.layoutParams = lp

        // init buttons
        helper.setSelected(penButton, false)
        penButton.setOnClickListener {
            // Pressing pen while it is highlighted sends tool 0, and otherwise tool 1. Arrow sends
            // 0 or 2, and erase-all sends 3. onTabClosed maps these same numbers back to buttons.
            // The highlight changes right away, without waiting for the session.
            val tabIndex =
                if (selectedButton === penButton) 0
                else 1
            presenter.removeTabAt(tabIndex)

            selectButton(penButton)
        }

        helper.setSelected(arrowButton, false)
        arrowButton.setOnClickListener {
            val index =
                if (selectedButton === arrowButton) 0
                else 2
            presenter.removeTabAt(index)

            selectButton(arrowButton)
        }

        helper.setSelected(eraserButton, false)
        // The eraser only opens the confirmation dialog, and its tool value is sent from
        // onClickPositive.
        eraserButton.setOnClickListener { showEraseAllDialog() }

        // This button is clickable only while the local user is the controller, because
        // onTabSelected switches isEnabled.
        tabsButton.setOnClickListener {
            FragmentLauncher.launch(activity, MXStackActivity::class.java, CoBrowseTabsFragment::class.java.name, null, null)
        }

        // The dropdown arrow is flipped to 180 degrees while the roster menu is open, and the
        // menu's dismiss listener sets it back to 0.
        presenterGroup.setOnClickListener {
            showRosterMenu()
            presenterDropdown.rotation = 180f
        }

        // This must come last, because attachView at once calls onTabSelected and onTabClosed,
        // which use the views bound above.
        presenter.attachView(this)
    }

    override fun onClickPositive(dialog: ConfirmDialog) {
        super.onClickPositive(dialog)
        // Only the erase-all dialog sends tool 3; any other confirmation dialog passes through
        // with no effect.
        if ("erase_all_dialog" == dialog.tag) {
            presenter.removeTabAt(3)
        }
    }

    /**
     * The presenter is created here, not in onViewCreated, so it and its event bus registration
     * last through view recreation until onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init presenter
        val cobrowse = LiveMeetManager.getInstance().coBrowse
        presenter = CobrowsePresenterImpl(cobrowse)
        presenter.initialize(null)
    }

    /**
     * Called when the session asks for a URL. It opens StartCoBrowseFragment with open_url set to
     * true.
     */
    override fun onTabsLoaded() {
        val bundle = Bundle()
        bundle.putBoolean("open_url", true)
        FragmentLauncher.launch(activity, MXStackActivity::class.java, StartCoBrowseFragment::class.java.name, bundle, null)
    }

    /**
     * showNotice is false for the initial state that attachView pushes and true for later
     * controller changes, so the snackbar appears only when control actually changes.
     */
    override fun onTabSelected(controller: SessionRoster, showNotice: Boolean) {
        if (controller.isMyself) {
            // enable controller panel
            tabsButton.isEnabled = true
            // While the local user controls, the tabs button gets the brand filter at full
            // opacity. Otherwise it is disabled, tinted with a common colour and dimmed to 30
            // percent.
            tabsButton.colorFilter = AppSettings.getInstance().enabledColorFilter
            tabsButton.alpha = 1f

            // show own name
            val name = R.string.You
            presenterName.setText(name)
            viewerName.setText(name)
            if (showNotice) {
                SnackbarUtil.show(container, R.string.You_are_controlling_cobrowsing, Snackbar.LENGTH_SHORT)
            }
        } else {
            // disable controller panel
            tabsButton.isEnabled = false
            tabsButton.setColorFilter(AppContext.getColor(R.color.mxCommon3))
            tabsButton.alpha = 0.3f

            // show tab name
            val name = DisplayNames.getDisplayName(controller)
            viewerName.text = name
            presenterName.text = name

            if (showNotice) {
                SnackbarUtil.show(
                    container, getString(R.string.x_is_controlling_cobrowsing, name), Snackbar.LENGTH_SHORT
                )
            }
        }

        // switch between presenter and viewer panels
        if (presenter.isEmpty()) {
            // Which panel is shown depends only on presenter.isEmpty(), not on who is the
            // controller.
            presenterGroup.visibility = View.VISIBLE
            viewerGroup.visibility = View.GONE
        } else {
            presenterGroup.visibility = View.GONE
            viewerGroup.visibility = View.VISIBLE
        }
    }

    /**
     * Maps session tool numbers to buttons: 1 to pen, 2 to arrow, 3 to eraser, and anything else
     * to no button. If the mapped button is already selected, nothing changes. A tool with no
     * button clears the current highlight. Example: pen is selected and tabIndex is 0, so btn is
     * null and selectButton(pen) deselects it. With nothing selected and tabIndex 0, null === null
     * returns early, so the !! below never meets null.
     */
    override fun onTabClosed(tabIndex: Int) {
        val btn = when (tabIndex) {
            1 -> penButton
            2 -> arrowButton
            3 -> eraserButton
            else -> null
        }
        if (selectedButton === btn) {
            return
        }

        if (btn == null) {
            selectButton(selectedButton!!)
        } else {
            selectButton(btn)
        }
    }

    companion object {
        private val helper = ColorFilterHelper()

        /**
         * One filter instance is shared by every button through getDarkFilter, and the helper is
         * likewise shared by all fragment instances.
         */
        private val DARK_FILTER: ColorFilter = LightingColorFilter(-0x1000000, -0x1)

        fun getDarkFilter(): ColorFilter {
            return DARK_FILTER
        }
    }
}
