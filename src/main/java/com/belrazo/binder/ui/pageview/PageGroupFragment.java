/*
 * Shows the pages of one file in a MultiPagesContainer and passes the clicked page on over
 * EventBus. onCreate builds a file holding only the item and object ids from the parcelled "vo"
 * argument, as a SignatureFile or a plain File2, and hands it to a PageGroupPresenterImpl.
 * onViewCreated then attaches this fragment, which makes the presenter push the file's pages into
 * the container. A page click posts a SubscribeEvent and closes the fragment, while the close
 * button only closes it.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.common.base.ActionBarProvider;
import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.common.base.InputHelper;
import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.files.pages.PageSelectListener;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MultiPagesContainer;
import com.belrazo.mepsdk.R;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

import java.util.List;

public class PageGroupFragment extends BaseFragment2 implements
        ActionBarProvider, PageGroupView, PageSelectListener, View.OnClickListener {

    private PageGroupPresenter presenter;
    private MultiPagesContainer pagesContainer;
    private File2 file;

    /**
     * Null when the fragment has no arguments.
     */
    private BinderFileVO getFileVO() {
        if (getArguments() == null)
            return null;

        return Parcels.unwrap(getArguments().getParcelable("vo"));
    }

    @Override
    public InputHelper getActionBarConfig(boolean landscape) {
        return new InputHelper() {

            @Override
            public void configure(ActionBarView actionbar) {
                // file is set in onCreate; configuring the action bar before onCreate has run
                // would fail on null.
                actionbar.setTitle(file.getName());
                actionbar.showBackButton();
                actionbar.setRightButtonText(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View button) {
        FragmentLauncher.close(getBaseActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PageGroupPresenterImpl();
        // Requires the "vo" argument; a null VO fails on the next line.
        BinderFileVO fileVO = getFileVO();
        // The subclass picked here is what the presenter receives and reads pages from.
        if (fileVO.isSignFile()) {
            file = new SignatureFile();
        } else {
            file = new File2();
        }
        file.setItemId(fileVO.getItemId());
        file.setObjectId(fileVO.getObjectId());
        presenter.setFile(file);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_page_group, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pagesContainer = (MultiPagesContainer) view.findViewById(R.id.multi_pages_container);
        pagesContainer.setOnPreviewClickListener(this);
        // Must follow the pagesContainer assignment: attachView calls setListItems right away,
        // which writes into the container.
        presenter.attachView(this);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void setListItems(List<Page> listItems) {
        pagesContainer.setListItems(listItems);
    }

    @Override
    public void onPageClick(Page page) {
        // The page travels with the code 169 on the default EventBus before the fragment closes
        // itself.
        SubscribeEvent subscribeEvent = new SubscribeEvent(page, 169);
        EventBus.getDefault().post(subscribeEvent);
        FragmentLauncher.close(getBaseActivity());
    }

    /**
     * Selection changes are ignored; only onPageClick reacts to a page.
     */
    @Override
    public void onPageSelectChanged(Page page, boolean checked) {

    }
}
