package com.belrazo.binder.model.vo;

/**
 * What a page view presenter tells about the page on screen (PageViewPresenter.getPageInfo).
 * Nothing reads its parts yet, so it has none.
 */
public class PageInfo {
}
